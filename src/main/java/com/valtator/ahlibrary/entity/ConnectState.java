/*
 * Bluetooth connection states, each with an int code: 0 for disconnected, 1 for connecting and 2
 * for connected.
 */
package com.valtator.ahlibrary.entity;

public enum ConnectState {
    /**
     * 蓝牙连接状态 断开连接
     */
    DISCONNECTED(0),

    /**
     * 正在连接
     */
    CONNECTING(1),

    /**
     * 已连接
     */
    CONNECTED(2);
    private int code;
    ConnectState(int code){
        this.code = code;
    }
}
