/*
 * Listener for device connection state and device events. Only onConnectStatus must be
 * implemented. Every other method has an empty default body, so an implementer overrides just the
 * events it needs, and any event it does not override is silently dropped.
 */
package com.valtator.ahlibrary.callback;

import com.valtator.ahlibrary.entity.ConnectState;
import com.valtator.ahlibrary.entity.ErrorType;

/**
 * 蓝牙连接成功等事件
 */
public interface OperationListener {
    /**
     * 服务初始化成功
     */
    default void onServiceInitSuccess(){}
    /**
     * 蓝牙连接状态
     */
    void onConnectStatus(ConnectState state);
    default void onSleepTimeResult(Boolean result){}
    default void onReadSleepTime(int sleepTime){}
    /**
     * 按键事件回调
     */
    default void onKeyEvent(int keyCode){}
    /**
     * 电量回调
     */
    default void onElectricityLevel(int electricity){}
    default void onAuth(boolean authResult){}
    /**
     * 在蓝牙操作出现错误时回调，Scan是搜素错误，Data蓝牙出现异常（如蓝牙断开），Parse蓝牙指令解析异常
     */
    default void onReceiveException(ErrorType errorType,int errorCode,String result){}
}
