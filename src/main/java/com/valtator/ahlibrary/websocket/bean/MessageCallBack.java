package com.valtator.ahlibrary.websocket.bean;

/**
 * Events of the speech socket.
 */
public interface MessageCallBack {
    /**
     * The connection opened (true) or failed to open (false); the second value is the time it took
     * in ms.
     */
    void onStart(boolean success, long elapsed);

    void onMessage(SocketMsg socketMsg);

    void onClose();

    void onError(String error);

    /** The account has no speech time left; the server closes the socket. */
    void onConsumedUp();
}
