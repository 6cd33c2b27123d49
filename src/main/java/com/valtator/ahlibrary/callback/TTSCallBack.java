/*
 * Callback for speech synthesis: success delivers the result as raw bytes, and failure delivers an
 * error code and a message.
 */
package com.valtator.ahlibrary.callback;

public interface TTSCallBack {

    /**
     * 合成结果的回调
     * @param response
     */
    void onSuccess(byte[] response);

    void onFailed(int errorCode, String errorInfo);
}
