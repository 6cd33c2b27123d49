/*
 * Connection kinds, each mapped to a fixed string code that is read through the public code field;
 * for example, MEETING maps to "meeting".
 */
package com.valtator.ahlibrary.entity;

public enum SocketType {
    AGORA("agora"),
    AUTO("auto-speech-translation"),
    SINGLE("single-speech-translation"),
    MEETING("meeting");
    public String code;
    SocketType(String code) {
        this.code = code;
    }
}
