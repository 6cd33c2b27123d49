/*
 * Callback for image text recognition: success delivers an ImageOcrResp, and failure delivers an
 * error code and a message.
 */
package com.valtator.ahlibrary.callback;

import com.valtator.ahlibrary.entity.ImageOcrResp;

public interface OcrCallBack {
    /**
     * 将上传的图片转换成文字
     * @param result
     */
    void onSuccess(ImageOcrResp result);
    void onFailed(int errorCode, String errorInfo);
}
