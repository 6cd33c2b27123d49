/*
 * Bridges uni-app JavaScript calls to the singleton NQSdkManager. Each @UniJSMethod reads string
 * fields from its JSONObject options, turns numeric ones into int or boolean, and forwards them
 * together with any UniJSCallback. Methods marked uiThread = true run on the UI thread, the rest
 * off it. initSDK gives the manager the host context, and initBLE registers it with JTSdkManager
 * for BLE and connection-state events. For numeric fields, an absent key takes a default; a
 * malformed value is logged and the forwarding call is skipped.
 */
package com.elberix.nqsdk;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.elberix.nqsdk.jt.JTSdkManager;
import com.elberix.nqsdk.jt.LogUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class NQSDKModule extends UniModule {

    String TAG = "NQSDKModule";

    /**
     * Runs LogUtil's initLog once per module instance that uni-app creates.
     */
    public NQSDKModule() {
        LogUtil.INSTANCE.initLog();
    }

    // 使用 uni.requireNativePlugin("NQSDKModule") 获取对象，然后可调用此方法
    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        // Logs the options and opens the system Bluetooth settings page; the callback is not used
        // here.
        Log.e(TAG, "testAsyncFunc--" + options);
        openSysBluetooth();

    }

    // 必须加注解 @UniJSMethod() ,且必须是 public 的
    //使用 uni.requireNativePlugin("NQSDKModule") 获取对象，然后可调用此方法
    @UniJSMethod(uiThread = true)
    public String testSyncFunc(JSONObject options) {
        Log.i(TAG, "testSyncFunc--" + options);
        // The returned string goes back to JavaScript as the call's synchronous result.
        return "from Native Android";
    }

    //----------------------------------------------
    //初始化SDK
    @UniJSMethod(uiThread = false)
    public void initSDK() {
        LogUtils.i(TAG, "init");
        // Uses the context of the hosting uni-app instance, which UniModule supplies through
        // mUniSDKInstance.
        NQSdkManager.getInstance().init(mUniSDKInstance.getContext());
    }

    //设置回调
    @UniJSMethod(uiThread = true)
    public void setSdkCallBack(UniJSCallback callback) {
        // The manager receives the callback object itself, so later results reach JavaScript
        // through what it keeps.
        NQSdkManager.getInstance().setSdkCallBack(callback);
    }

    //sdk授权
    @UniJSMethod(uiThread = false)
    public void sdkAuth(JSONObject options) {
        // fastjson's getString returns null for absent keys, and these nulls are passed on
        // unchanged.
        String deviceMac = options.getString("deviceMac"); //设备的蓝牙mac地址
        String packageName = options.getString("packageName");  //应用的包名
        String appKey = options.getString("appKey");  //appKey
        String appSecret = options.getString("appSecret");   //appSecret
        NQSdkManager.getInstance().sdkAuth(deviceMac, packageName, appKey, appSecret);
    }

    //连接socket
    @UniJSMethod(uiThread = false)
    public void connectSocket(JSONObject options, UniJSCallback callback) {
        String fromId = options.getString("fromId");   //经常不变的ID（设备码）
        String toId = options.getString("toId"); //出国的目的地
        String socketType = options.getString("socketType"); //0.原始SDK协议（默认）， 1.翻译引擎协议，这个参数传0就行了
        // The callback is given to the manager with the ids, so the connection result arrives
        // asynchronously.
        NQSdkManager.getInstance().connectSocket(fromId, toId, socketType, callback);
    }

    //关闭socket ，同步方法，不会有回调
    @UniJSMethod(uiThread = false)
    public void closeSocket() {
        NQSdkManager.getInstance().closeSocket();
    }

    //释放socket,同步方法，不会有回调
    @UniJSMethod(uiThread = false)
    public void releaseSocket() {
        NQSdkManager.getInstance().releaseSocket();
    }

    //配置Config
    @UniJSMethod(uiThread = false)
    public void setConfig(JSONObject options) {
        String fromId = options.getString("fromId");
        String toId = options.getString("toId");
        String broadcast = options.getString("broadcast");
        String showOnlyTransl = options.getString("showOnlyTransl");
        String langVoice = options.getString("langVoice");
        String notifyTitle = options.getString("notifyTitle"); //通知栏标题，不传默认为Soon
        String notifyText = options.getString("notifyText"); //通知栏内容，不传默认为“Soon正在为您提供翻译服务”
        try {
            // Absent numeric fields default to 0; "1" parses to 1. A value such as "yes" or "1.0"
            // throws, and the whole setConfig call is skipped, notification texts included.
            int broadcastInt = (broadcast != null) ? Integer.parseInt(broadcast) : 0;
            int showOnlyTranslInt = (showOnlyTransl != null) ? Integer.parseInt(showOnlyTransl) : 0;
            int langVoiceInt = (langVoice != null) ? Integer.parseInt(langVoice) : 0;
            NQSdkManager.getInstance().setConfig(fromId, toId, broadcastInt, showOnlyTranslInt, langVoiceInt, notifyTitle, notifyText);
        } catch (NumberFormatException e) {
            // 处理转换错误
            Log.e(TAG, e.toString());
        }
    }

    //连接蓝牙
    @UniJSMethod(uiThread = false)
    public void connectBluetooth(UniJSCallback callback) {
        // Only the callback is passed; the device to connect is chosen by the manager.
        NQSdkManager.getInstance().connectBluetooth(callback);
    }

    //进入系统蓝牙设置页面
    @UniJSMethod(uiThread = false)
    public void openSysBluetooth() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // Launches the settings screen from the uni-app instance's context; nothing is returned to
        // JavaScript.
        mUniSDKInstance.getContext().startActivity(intent);
    }

    //打开前台服务
    @UniJSMethod(uiThread = false)
    public void openPictureInPicture(UniJSCallback callback) {
        // BleService reads its notification title and text from the manager's getters once, in
        // onCreate, so a running service keeps its current text. The callback is not forwarded.
        NQSdkManager.getInstance().startBleService(mUniSDKInstance.getContext());
    }

    //关闭前台服务
    @UniJSMethod(uiThread = false)
    public void closePictureInPicture() {
        // Passes the same instance context used for starting the service.
        NQSdkManager.getInstance().stopBleService(mUniSDKInstance.getContext());
    }

    //获取设备的蓝牙设备
    @UniJSMethod(uiThread = false)
    public void getBleDevices(UniJSCallback callback) {
        // Each of these wrappers forwards only its callback, so results come back asynchronously.
        NQSdkManager.getInstance().getBleDevices(callback);
    }

    //连接指定的ble
    @UniJSMethod(uiThread = false)
    public void connectSpecifiedBle(JSONObject options, UniJSCallback callback) {
        String uuid = options.getString("uuid");
        // A missing uuid is forwarded as null.
        NQSdkManager.getInstance().connectSpecifiedBle(uuid, callback);
    }

    //开始扫描ble设备
    @UniJSMethod(uiThread = false)
    public void startScanBleDevices(UniJSCallback callback) {
        // Scan results are delivered through this callback. stopScanBleDevices takes none, so
        // stopping is not confirmed.
        NQSdkManager.getInstance().startScanBle(callback);
    }

    //停止扫描ble设备
    @UniJSMethod(uiThread = false)
    public void stopScanBleDevices() {
        NQSdkManager.getInstance().stopScanBle();
    }

    //连接扫描出来的蓝牙设备
    @UniJSMethod(uiThread = false)
    public void connectScanBle(JSONObject options, UniJSCallback callback) {
        String uuid = options.getString("uuid");
        NQSdkManager.getInstance().connectScanBle(uuid, callback);
    }

    //获取设备的电量
    @UniJSMethod(uiThread = false)
    public void sdkGetBattery(UniJSCallback callback) {
        NQSdkManager.getInstance().sdkGetBattery(callback);
    }

    //获取设备的灭屏时间
    @UniJSMethod(uiThread = false)
    public void sdkGetSleepTime(UniJSCallback callback) {
        NQSdkManager.getInstance().sdkGetSleepTime(callback);
    }


    //设置设备的灭屏时间
    @UniJSMethod(uiThread = false)
    public void sdkSetSleepTime(JSONObject options) {
        try {
            // "30" sends 30, while absent, "0" or negative values send nothing, and "abc" only
            // logs. No callback is given to the manager, so JavaScript gets no confirmation.
            String timeStr = options.getString("time");
            int time = 0;
            if (timeStr != null) {
                time = Integer.parseInt(timeStr);
            }
            if (time > 0) {
                NQSdkManager.getInstance().sdkSetSleepTime(time, null);
            }
        } catch (NumberFormatException e) {
            // 处理转换错误
            Log.e(TAG, e.toString());
        }
    }

    //开始语音识别
    @UniJSMethod(uiThread = false)
    public void sdkStartAutoRecognize(JSONObject options, UniJSCallback callback) {
        String fromId = options.getString("fromId");
        String toId = options.getString("toId");
        // Recognition results arrive through the callback; sdkEndAutoRecognize takes none.
        NQSdkManager.getInstance().sdkStartAutoRecognize(fromId, toId, callback);
    }

    //结束语音识别
    @UniJSMethod(uiThread = false)
    public void sdkEndAutoRecognize() {
        NQSdkManager.getInstance().sdkEndAutoRecognize();
    }

    //翻译某一句话
    @UniJSMethod(uiThread = false)
    public void sdkTranslate(JSONObject options, UniJSCallback callback) {
        String content = options.getString("content");   //翻译的话的内容
        String fromId = options.getString("fromId");
        String toId = options.getString("toId");
        // The languages are passed per call here, separately from those given to setConfig.
        NQSdkManager.getInstance().sdkTranslate(content, fromId, toId, callback);
    }

    //播放某一个句子
    @UniJSMethod(uiThread = false)
    public void sdkPlayContent(JSONObject options, UniJSCallback callback) {
        String content = options.getString("content");   //需要播放的话的内容
        String fromId = options.getString("fromId");
        NQSdkManager.getInstance().sdkPlayContent(content, fromId, callback);
    }

    //结束当前的语音播放
    @UniJSMethod(uiThread = false)
    public void sdkStopPlayContent() {
        NQSdkManager.getInstance().sdkStopPlayContent();
    }

    //获取连接状态
    @UniJSMethod(uiThread = false)
    public void sdkGetConnectState(UniJSCallback callback) {
        NQSdkManager.getInstance().sdkGetConnectState(callback);
    }

    //发送数据到设备，type 不传默认为2
    @UniJSMethod(uiThread = false)
    public void sendPaste(JSONObject options) {
        try {
            String content = options.getString("content");
            String typeStr = options.getString("type");
            // An empty or non-numeric type fails to parse, so nothing is sent; content may be
            // null.
            int type = (typeStr != null) ? Integer.parseInt(typeStr) : 2;
            NQSdkManager.getInstance().sendPaste(content, type);
        } catch (NumberFormatException e) {
            // 处理转换错误
            Log.e(TAG, e.toString());
        }
    }


    @UniJSMethod(uiThread = false)
    public void initBLE() {
        // The Bluetooth half of initSDK: the pen's central manager and this module's listeners.
        JTSdkManager.INSTANCE.initialize(mUniSDKInstance.getContext().getApplicationContext());
        // JTSdkManager is initialized with the application context before the manager is
        // registered, first as BLE listener and then as connection-state listener.
        JTSdkManager.INSTANCE.registerBleListener(NQSdkManager.getInstance());
        JTSdkManager.INSTANCE.registerConnectStateListener(NQSdkManager.getInstance());
    }


    //获取设备信息
    @UniJSMethod(uiThread = false)
    public void getDeviceInfo(UniJSCallback callback) {
        NQSdkManager.getInstance().getDeviceInfo(callback);
    }

    //获取蓝牙配对状态
    @UniJSMethod(uiThread = false)
    public void getBlePairingState(UniJSCallback callback) {
        NQSdkManager.getInstance().getBlePairingState(callback);
    }

    //获取设备的sn
    @UniJSMethod(uiThread = false)
    public void getSN(UniJSCallback callback) {
        NQSdkManager.getInstance().getSN(callback);
    }

    //Find My 状态
    @UniJSMethod(uiThread = false)
    public void getFindMyState(UniJSCallback callback) {
        NQSdkManager.getInstance().getFindMyState(callback);
    }

    //Find My 开关
    @UniJSMethod(uiThread = false)
    public void setFindMySwitch(JSONObject options, UniJSCallback callback) {
        try {
            String isOpenStr = options.getString("isOpen");   //  1开；0关；
            // Any nonzero value enables Find My, so "2" also turns it on; an absent key means off.
            int isOpen = (isOpenStr != null) ? Integer.parseInt(isOpenStr) : 0;
            NQSdkManager.getInstance().setFindMySwitch(isOpen != 0, callback);
        } catch (NumberFormatException e) {
            // 处理转换错误
            Log.e(TAG, e.toString());
        }
    }

    //设置音频开关
    @UniJSMethod(uiThread = false)
    public void setAudioSwitch(JSONObject options, UniJSCallback callback) {
        try {
            String isPlayStr = options.getString("isPlay");
            int isPlay = (isPlayStr != null) ? Integer.parseInt(isPlayStr) : 0;
            // Only exactly 1 enables audio, so "2" means off here, unlike setFindMySwitch. A parse
            // failure logs and leaves the callback uninvoked.
            NQSdkManager.getInstance().setAudioSwitch(isPlay == 1, callback);
        } catch (NumberFormatException e) {
            // 处理转换错误
            Log.e(TAG, e.toString());
        }
    }

}
