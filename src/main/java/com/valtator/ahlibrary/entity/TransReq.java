package com.valtator.ahlibrary.entity;

/**
 * A text translation request from one language to another; speed asks for the faster engine and
 * is left out when null.
 */
public class TransReq {
    private String text;
    private String from;
    private String to;
    private Boolean speed;

    public TransReq(String text, String from, String to) {
        this.text = text;
        this.from = from;
        this.to = to;
    }

    public TransReq(String text, String from, String to, Boolean speed) {
        this(text, from, to);
        this.speed = speed;
    }
}
