/*
 * Integer status codes shared across the SDK, grouped into general results, permissions,
 * recording, translation, platform authorization and Bluetooth, with 0 meaning success.
 */
package com.valtator.ahlibrary.entity;

/**
 * These are compile-time int constants that get inlined into calling classes, so changing a value
 * means recompiling those callers. RECONGER_RESULT_EMPTY and NINGQU_AUTH_ERROR are negative while
 * the others are positive, so a sign test alone cannot classify an error.
 */
public class ErrorCode {

    /**
     * sdk code
     */
    public final static int SDK_SUCCESS = 0;
    //sdk已经调用方法鉴权,但是鉴权失败
    public final static int SDK_LOGIN_FAIL = 401;
    //sdk服务器错误
    public final static int SDK_SERVER_FAIL = 410;

    //默认的sdk使用失败的错误码
    public final static int  SDK_FAIL = 400;
    //权限未开始
    public final static int PERMISSION_ERROR = 300;
    /**
     * Recorder
     */
    //service服务启动失败
    public final static int RECONGER_SERVICE_FAILED = 30001;
    //录音失败
    public final static int RECONGER_RECORD_FAILED = 30002;
    //识别为空
    public final static int RECONGER_RESULT_EMPTY = -30003;
    /**
     * Trans
     */
    //翻译service启动失败
    public final static int TRANS_SERVICE_FAILED = 30010;
    //翻译失败
    public final static int TRANS_RESULT_FAILED = 30011;

    /**
     * platform
     */
    //未添加到设备的错误码
    public final static int NINGQU_AUTH_ERROR = -20099;

    /**
     * BLE
     */
    //未扫描到蓝牙设备
    public final static int ERR_BLE_NOT_FIND = 100;
    //重复连接
    public final static int ERR_BLE_REPEAT_CONNECT = 151;
    //未连接蓝牙
    public final static int ERR_BLE_NOT_CONNECTED = 152;
    //蓝牙连接异常
    public final static int ERR_BLE_CONNECT_EXCEPTION = 211;



}
