/*
 * Keeps a single speech WebSocket on the shared instance: connect closes any previous socket,
 * stores the new callback and opens a socket whose listener forwards its events. Before
 * forwarding, each listener method except onClosing checks through callBackOf that its socket is
 * still the current one, so events of a replaced socket are dropped. close clears the socket and
 * fires onClose, whether the caller closes or the server closes the current socket. sendBytes and
 * sendText do nothing while no socket is held.
 */
package com.valtator.ahlibrary;

import com.google.gson.Gson;
import com.valtator.ahlibrary.entity.SocketType;
import com.valtator.ahlibrary.websocket.bean.MessageCallBack;
import com.valtator.ahlibrary.websocket.bean.SocketMsg;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The speech socket: one WebSocket at a time, audio out as binary frames or text, and JSON
 * SocketMsg frames in. A socket that is closed or replaced reports its close at once and nothing
 * more. Code 402 in a message means the speech time is used up.
 */
class SocketClient {
    private static final SocketClient instance = new SocketClient();
    private static final int CODE_CONSUMED_UP = 402;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private WebSocket webSocket;
    private volatile MessageCallBack callBack;

    static SocketClient getInstance() {
        return instance;
    }

    synchronized void connect(String url, SocketType socketType, MessageCallBack messageCallBack) {
        // The previous callback gets its onClose here, because callBack is replaced only on the
        // next line.
        close();
        callBack = messageCallBack;
        // The start of the elapsed time given to onStart; opening 120 ms later gives onStart(true,
        // 120).
        long start = System.currentTimeMillis();
        // A one-element array, so the listener can record that onOpen happened; onFailure uses it
        // to decide whether to report a failed start.
        boolean[] opened = {false};
        Logger.instance.logEvent("socket " + socketType.code, url);
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                opened[0] = true;
                MessageCallBack cb = callBackOf(socket);
                if (cb != null) cb.onStart(true, System.currentTimeMillis() - start);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                MessageCallBack cb = callBackOf(socket);
                if (cb == null) return;
                SocketMsg msg = gson.fromJson(text, SocketMsg.class);
                // Code 402 goes to onConsumedUp instead of onMessage.
                if (msg.getCode() == CODE_CONSUMED_UP) {
                    cb.onConsumedUp();
                } else {
                    cb.onMessage(msg);
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the server's close with the normal closure code 1000, so onClosed
                // follows.
                socket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                // The check and close run under the same lock as connect, so a socket replaced in
                // the meantime closes without touching the new one.
                synchronized (SocketClient.this) {
                    if (socket == webSocket) close();
                }
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                MessageCallBack cb = callBackOf(socket);
                if (cb == null) return;
                // A failure before onOpen is reported as onStart(false, elapsed) and then onError;
                // after onOpen, only onError is reported.
                if (!opened[0]) {
                    cb.onStart(false, System.currentTimeMillis() - start);
                }
                cb.onError(t.getMessage());
            }
        });
    }

    synchronized void sendBytes(byte[] data) {
        if (webSocket != null) webSocket.send(ByteString.of(data));
    }

    synchronized void sendText(String text) {
        if (webSocket != null) webSocket.send(text);
    }

    synchronized void close() {
        if (webSocket != null) {
            webSocket.close(1000, "close");
            // Cleared before onClose, so a second close call does nothing.
            webSocket = null;
            if (callBack != null) callBack.onClose();
        }
    }

    /** A socket's events reach the callback only while it is the open socket. */
    private synchronized MessageCallBack callBackOf(WebSocket socket) {
        return socket == webSocket ? callBack : null;
    }

    /**
     * Events and a later close then reach no callback, while the socket stays open.
     */
    void removeCallback() {
        callBack = null;
    }
}
