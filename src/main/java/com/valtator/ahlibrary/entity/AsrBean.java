/*
 * Holds one speech recognition result, the recognized text and its detected language; both stay
 * null until set.
 */
package com.valtator.ahlibrary.entity;

/**
 * 语音识别结果实体
 */
public class AsrBean
{
    private String content;//识别的文字
    private String detect;//识别文字对应的语言
    public String getContent() {
        return this.content;
    }
    public String getDetect() {
        return this.detect;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setDetect(String detect) {
        this.detect = detect;
    }

}
