package com.valtator.ahlibrary.callback;

/**
 * Delivers speech recognition results. Only onSuccess and onFailed must be implemented.
 */
public interface ASRCallback {
    /**
     * 获取识别到的文字
     * @param lang
     * @param content
     */
    void onSuccess(String lang,String content);

    /**
     * 获取识别到的音频能量
     * @param level
     */
    default void onLevel(double level){}
    /**
     * Reports a failed recognition, with a code and a message.
     */
    void onFailed(int errorCode, String errorInfo);
}
