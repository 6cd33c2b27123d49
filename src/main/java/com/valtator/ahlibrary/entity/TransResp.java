/*
 * Result of one translation, held as three strings: detect, the original text and the translated
 * text. The getters and setters apply no checks, so each field is null until set.
 */
package com.valtator.ahlibrary.entity;

public class TransResp {
    private String detect;
    private String originContent;
    private String translation;

    public String getDetect() {
        return this.detect;
    }
    public String getOriginContent() {
        return this.originContent;
    }
    public String getTranslation() {
        return this.translation;
    }
    public void setDetect(String detect) {
        this.detect = detect;
    }
    public void setOriginContent(String originContent) {
        this.originContent = originContent;
    }
    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
