package com.valtator.ahlibrary.entity;

/**
 * A speech synthesis request: the text, its language and the voice (1 male, 0 female).
 */
public class TtsReq {
    private String content;
    private String language;
    private int sex;

    public TtsReq(String content, String language, int sex) {
        this.content = content;
        this.language = language;
        this.sex = sex;
    }
}
