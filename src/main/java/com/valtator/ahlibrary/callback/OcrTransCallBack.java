/*
 * Callback for recognizing and translating an image. Success delivers a map from string keys to
 * lists of ImageTransReq.Response, and failure delivers a code and a message.
 */
package com.valtator.ahlibrary.callback;

import com.valtator.ahlibrary.entity.ImageTransReq;

import java.util.ArrayList;
import java.util.HashMap;

public interface OcrTransCallBack {

    /**
     * 将上传的图片转换成文字并翻译
     * @param result
     */
    void onSuccess(HashMap<String, ArrayList<ImageTransReq.Response>> result);

    void onFailed(int errorCode, String errorInfo);
}
