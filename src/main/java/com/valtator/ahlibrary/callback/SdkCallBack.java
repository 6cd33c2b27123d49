/*
 * Reports authorization results, dictionary responses with a code and message, and SDK errors with
 * a grade and tag. Every method here is abstract.
 */
package com.valtator.ahlibrary.callback;

import com.valtator.ahlibrary.entity.DictResp;

public interface SdkCallBack {
    void onAuthResult(boolean success,String msg);
    void onDictResult(int code,String msg,DictResp resp);
    void onSdkError(int grade,String tag,int errorCode);
}
