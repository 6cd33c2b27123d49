package com.valtator.ahlibrary.entity;

/**
 * The service's answer: code 0 means success, msg explains any other code, data is the result.
 */
public class ResponseBean<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
