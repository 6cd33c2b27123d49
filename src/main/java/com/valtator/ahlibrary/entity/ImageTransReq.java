package com.valtator.ahlibrary.entity;

import java.util.List;

/**
 * Translates the text lines recognized in an image; the answer maps the target language to one
 * Response per line.
 */
public class ImageTransReq {
    private String from;
    private String to;
    private List<String> texts;

    public ImageTransReq(String from, String to, List<String> texts) {
        this.from = from;
        this.to = to;
        this.texts = texts;
    }

    public static class Response {
        private String originContent;
        private String translation;

        public String getOriginContent() {
            return originContent;
        }

        public String getTranslation() {
            return translation;
        }
    }
}
