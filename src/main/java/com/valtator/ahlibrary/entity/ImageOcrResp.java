package com.valtator.ahlibrary.entity;

/**
 * The text recognized in an uploaded image and its detected language.
 */
public class ImageOcrResp {
    private String content;
    private String detect;

    public String getContent() {
        return content;
    }

    public String getDetect() {
        return detect;
    }
}
