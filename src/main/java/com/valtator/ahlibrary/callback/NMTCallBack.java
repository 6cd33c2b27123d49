/*
 * Callback for a translation request: success delivers a TransResp, and failure delivers an error
 * code and a message.
 */
package com.valtator.ahlibrary.callback;

import com.valtator.ahlibrary.entity.TransResp;

public interface NMTCallBack {
    /**
     * 将上传的nmt转换成指定语言
     * @param result
     */
    void onSuccess(TransResp result);

    void onFailed(int errorCode, String errorInfo);
}
