package com.valtator.ahlibrary.callback;

/**
 * Delivers speech recognition results. Only onSuccess and onFailed must be implemented.
 */
public interface ASRCallback {
    /**
     * 获取识别到的文字
     * @param content
     * @param lang
     */
    void onSuccess(String content,String lang);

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
