package com.valtator.ahlibrary.websocket.bean;

/**
 * One message of the speech socket: the recognized text, its translation, whether the utterance
 * ended, and which side spoke (0 the device's user, 1 the other side).
 */
public class SocketMsg {
    private int code;
    private String text;
    private String translation;
    private boolean end;
    private int direction;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getTranslation() {
        return translation;
    }

    public boolean isEnd() {
        return end;
    }

    public int getDirection() {
        return direction;
    }
}
