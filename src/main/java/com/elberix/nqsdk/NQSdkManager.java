/*
 * Connects a uni-app JavaScript layer to two device SDKs. SdkManager handles server auth, socket
 * speech streaming, recognition, translation, TTS and one family of Bluetooth devices.
 * JTSdkManager handles the other family. The single NQSdkManager instance listens to both SDKs, to
 * MyAudioRecorder and to a Bluetooth broadcast receiver, and turns most events into JSONObjects
 * pushed through stored UniJSCallbacks, mostly mBluetoothCallback with numeric bleState codes.
 * Device name and MAC prefixes decide which SDK connects a device, and the isElbeRixDevice flag,
 * set by whichever SDK last reported a connection, routes later battery, sleep-time, paste and
 * state calls. init must run before the other methods, and a connect method must store a callback
 * before device events reach JavaScript.
 */
package com.elberix.nqsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.valtator.ahlibrary.SdkManager;
import com.valtator.ahlibrary.callback.ASRCallback;
import com.valtator.ahlibrary.callback.NMTCallBack;
import com.valtator.ahlibrary.callback.OperationListener;
import com.valtator.ahlibrary.callback.SdkCallBack;
import com.valtator.ahlibrary.callback.TTSCallBack;
import com.valtator.ahlibrary.entity.ConnectState;
import com.valtator.ahlibrary.entity.DictResp;
import com.valtator.ahlibrary.entity.ErrorType;
import com.valtator.ahlibrary.entity.LangVoice;
import com.valtator.ahlibrary.entity.SocketType;
import com.valtator.ahlibrary.entity.TransResp;
import com.valtator.ahlibrary.entity.UrlType;
import com.valtator.ahlibrary.websocket.bean.MessageCallBack;
import com.valtator.ahlibrary.websocket.bean.SocketMsg;
import com.elberix.nqsdk.jt.JTSdkManager;
import com.welie.blessed.BluetoothPeripheral;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Bluetooth calls such as getBondedDevices, getName and createBond need the app to already hold
 * the Bluetooth runtime permissions. This annotation only silences lint's check; it grants
 * nothing.
 */
@SuppressLint({"MissingPermission"})
public class NQSdkManager implements MyAudioRecorder.AudioRecorderListener, OperationListener, JTSdkManager.BleListener, JTSdkManager.BleConnectStateListener, JTSdkManager.ScanListener {
    private static String TAG = "NQSdkManager";
    // Toggle state for connectSocket: true from the call that opens a socket until closeSocket,
    // onClose or onError clears it.
    private boolean isStartSocket = false;//自己标记socket是否开启
    // Set from the socket's onStart result. onRecording forwards audio only while this is true, so
    // recorder buffers are dropped until the server confirms the connection.
    private boolean isSocketSuccess = false;

    // Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
    // initialization runs once even with concurrent callers.
    private static class SingletonInstance {
        private static final NQSdkManager INSTANCE = new NQSdkManager();
    }

    @SuppressLint("MissingPermission")
    private NQSdkManager() {
        // The recorder reports through onRecording and onFinishRecord on this object. It is
        // created here and started by the socket's onStart callback.
        audioRecorder = new MyAudioRecorder(this);

    }

    private Activity mActivity;
    // Default source and target language ids used by startAutoRecognize until setConfig replaces
    // them. transText picks between them by the detected language.
    private String mFromId = "36";
    private String mToId = "9";
    // mBroadcast makes transText speak each translation through TTS. mShowOnlyTransl drops the
    // original text from what is copied to the clipboard.
    private boolean mBroadcast = false;
    private boolean mShowOnlyTransl = false;
    // Voice passed to every getTtsData call, in both playContent and sdkPlayContent.
    private LangVoice mLangVoice = LangVoice.WOMEN;

    // Held only so other code can read them through the two getters below. setConfig is their only
    // writer here.
    private String notifyTitle;
    private String notifyText;

    public String getNotifyTitle(){
        return notifyTitle;
    }
    public String getNotifyText(){
        return notifyText;
    }

    /**
     * 单例获取NQSdkManager
     */
    public static NQSdkManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * init方法
     */
    private boolean isInit = false;

    public void init(Context context) {
        // mActivity is replaced on every call that passes an Activity, even after the first init.
        // A non-Activity context leaves the previous one in place, or null if there was none.
        if(context  instanceof Activity){
            mActivity = (Activity) context;
        }
        // SDK setup and listener registration run once per process. Later calls only refresh
        // mActivity and the server settings below.
        if (!isInit) {
            isInit = true;
            SdkManager.getInstance().init(context);
            JTSdkManager.INSTANCE.initialize(context.getApplicationContext());
            // Unregistering before registering means this object ends up registered once with
            // JTSdkManager, whatever it held before.
            JTSdkManager.INSTANCE.unregisterBleListener(this);
            JTSdkManager.INSTANCE.unregisterConnectStateListener(this);
            JTSdkManager.INSTANCE.registerBleListener(this);
            JTSdkManager.INSTANCE.registerConnectStateListener(this);
        }
        // The URL type and base URLs are applied on every init call, not only the first, so each
        // init resets them.
        SdkManager.getInstance().setUrlTypeAndUrls(UrlType.RELEASE, "https://sfp.valtator.com","https://aibabel.dstsoft.net");
        SdkManager.getInstance().setSocketBaseUrl("wss://sfp.valtator.com");
    }

    /**
     * 设置回调
     */
    public void setSdkCallBack(UniJSCallback callback) {
        // Installs a new SdkCallBack each time, and each one closes over the given callback. Auth
        // and SDK error results reach only the most recent JavaScript callback.
        SdkManager.getInstance().setSdkCallBack(new SdkCallBack() {
            @Override
            public void onAuthResult(boolean success, String msg) {
                Log.i("TAG", "授权回调 onAuthResult success = " + (success ? "成功" : "失败") + " +msg = " + msg);
                JSONObject object = new JSONObject();
                try {
                    // authState 1 means success and 0 failure; msg goes back as authStateCode.
                    // onSdkError reuses the same keys with authState 2.
                    object.put("authState", success ? 1 : 0);
                    object.put("authStateCode", msg);
                    callback.invokeAndKeepAlive(object);
                } catch (Exception e) {
                    // Any failure while building or sending the JSON is rethrown unchecked on the
                    // SDK's callback thread rather than swallowed.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onDictResult(int code, String msg, DictResp dictResp) {
                // Dictionary results are only logged and never reach JavaScript.
                Log.i(TAG, "onDictResult  code=" + code + " msg =" + msg);

            }

            /**
             * sdk 自己无法处理的异常信息
             * @param code error code 异常code
             * @param err error msg 异常code 对应的信息
             * @param detailCode 详细code
             */
            @Override
            public void onSdkError(int code, String err, int detailCode) {
                Log.e(TAG, "onSdkError code = " + code +" msg = "+ err + " detailCode = " + detailCode);
                JSONObject object = new JSONObject();
                try {
                    // authState 2 marks an SDK error. Here authStateCode holds the numeric code
                    // and authStateMessage the text, unlike onAuthResult, where authStateCode
                    // carries the message.
                    object.put("authState", 2);
                    object.put("authStateMessage", err);
                    object.put("authStateCode", code);
                    callback.invokeAndKeepAlive(object);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * 授权方法
     */
    public void sdkAuth(String sdkId, String sdkKey, String sdkSecret, String sdkToken) {
        SdkManager.getInstance().sdkAuth(sdkId, sdkKey, sdkSecret, sdkToken);
    }

    private MyAudioRecorder audioRecorder;

    /**
     * 连接socket
     */
    public void connectSocket(String fromId, String toId, String socketType, UniJSCallback callback) {
        boolean started = isStartSocket;
        // A socket is already marked as started, so this call only stops recording and closes the
        // socket. fromId, toId, socketType and callback are ignored on this path.
        if (started) {
            audioRecorder.finishRecord();
            SdkManager.getInstance().closeSocket();
        } else {
            // SocketType子类
            SocketType type = getSocketType(socketType);

            // getSocketType has already run at this point. An unknown or null socketType makes
            // Enum.valueOf throw there, before isStartSocket flips, so the toggle stays in its
            // closed state.
            SdkManager.getInstance().connectSocket(fromId, toId, type, new MessageCallBack() {

                /**
                 * 连接回调
                 * @param success true 连接成功，false 不成功
                 * @param elapsed
                 */
                @Override
                public void onStart(boolean success, long elapsed) {
                    // Storing the result first opens or closes the gate in onRecording before the
                    // recorder produces its first buffer.
                    isSocketSuccess = success;
                    // Recording starts even when success is false. Audio only reaches the socket while
                    // isSocketSuccess is true, and that is set just above.
                    audioRecorder.startRecord();
                    Log.i(TAG, "connectSocketonStart success=" + success + " elapsed = " + elapsed);
                    JSONObject object = new JSONObject();
                    try {
                        // connState codes sent through this callback: 1 or 0 for the connect
                        // result, 2 for each message, 3 on close, 4 on error.
                        object.put("connState", success ? 1 : 0);
                        callback.invokeAndKeepAlive(object);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                /**
                 * 语言消息回调
                 * @param socketMsg text 语言转文字， Translation 语言翻译
                 */
                @Override
                public void onMessage(SocketMsg socketMsg) {
                    Log.i(TAG, "onMessage text=" + socketMsg.getText() + " Translation = "+socketMsg.getTranslation());
                    JSONObject object = new JSONObject();
                    try {
                        // Every recognized or translated chunk is pushed with its end flag and
                        // direction, so JavaScript receives partial and final results through the
                        // same keep-alive callback.
                        object.put("connState", 2);
                        object.put("text", socketMsg.getText());
                        object.put("translation", socketMsg.getTranslation());
                        object.put("end", socketMsg.isEnd());
                        object.put("direction", socketMsg.getDirection());
                        callback.invokeAndKeepAlive(object);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onClose() {
                    Log.i(TAG, "onClose");
                    // Clearing both flags stops audio forwarding and lets the next connectSocket
                    // call open a new socket instead of closing.
                    isSocketSuccess = false;
                    isStartSocket = false;
                    JSONObject object = new JSONObject();
                    try {
                        object.put("connState", 3);
                        callback.invokeAndKeepAlive(object);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                /**
                 * socket异常
                 * @param error 返回异常原因
                 */
                @Override
                public void onError(String error) {
                    Log.e(TAG, "onError");
                    // Same reset as onClose, so after a socket error the next connectSocket call
                    // opens again. The error text is passed on as errMsg.
                    isSocketSuccess = false;
                    isStartSocket = false;
                    JSONObject object = new JSONObject();
                    try {
                        object.put("connState", 4);
                        object.put("errMsg", error);
                        callback.invokeAndKeepAlive(object);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                /**
                 * 流量耗尽了
                 */
                @Override
                public void onConsumedUp() {
                    // Running out of quota is only logged. JavaScript gets no connState for it.
                    Log.e(TAG, "onConsumedUp");
                }
            });
        }
        // connectSocket works as a toggle. The first call opens the socket and the next call
        // closes it, whatever arguments it gets. closeSocket(), and a socket that closes or fails
        // by itself, reset the flag, so the call after that opens again.
        isStartSocket = !started;

    }

    /**
     * socketType赋值
     */
    private SocketType getSocketType(String socketType) {
        // SocketType是枚举
        SocketType type = SocketType.valueOf(socketType);
        return type;
    }

    /**
     * 断开socket连接
     */
    public void closeSocket() {
        // Stops recording before closing so no more buffers are sent to a closing socket.
        if(audioRecorder != null)
            audioRecorder.finishRecord();
        SdkManager.getInstance().closeSocket();
        // Resetting here, without waiting for onClose, makes the very next connectSocket call open
        // a fresh socket.
        isSocketSuccess = false;
        isStartSocket = false;
    }

    /**
     * 销毁socket
     */
    public void releaseSocket() {
        // Unlike closeSocket, this neither stops the recorder nor resets isStartSocket or
        // isSocketSuccess.
        SdkManager.getInstance().releaseSocket();
    }


    @Override
    public void onFinishRecord() {

    }

    @Override
    public void onRecording(byte[] buffer) {
        // onRecording receives every recorder buffer, and buffers that arrive while the socket is
        // not confirmed are discarded, not queued.
        if (isSocketSuccess) {
            //直接传递recoder录音信息
            SdkManager.getInstance().sendSocketData(buffer);
        }
    }

    /**
     * 自定义开启服务
     */
    public void startBleService(Context context) {
        Intent intent = new Intent(context, BleService.class);

        // Android 8.0 及以上使用前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on a started service must be a foreground service, and the platform
            // expects BleService to call startForeground soon after it starts.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }


    }

    /**
     * 自定义停止服务
     */
    public void stopBleService(Context context) {
        // Stops BleService whichever way it was started.
        Intent intent = new Intent(context, BleService.class);
        context.stopService(intent);
    }

    /**
     * 自定义参数设置
     */
    public void setConfig(String fromId, String toId, int broadcast, int showOnlyTransl, int langVoice, String notifyTitle, String notifyText) {
        // The ids are stored as given and used by startAutoRecognize and its translation step;
        // sdkStartAutoRecognize takes its own ids.
        mFromId = fromId;
        mToId = toId;
        // Only the value 1 turns a flag on. For example, setConfig("36", "9", 1, 0, 2, t, n)
        // enables TTS playback, copies translation plus original, and picks LangVoice.WOMEN,
        // because 2 is not 1.
        mBroadcast = broadcast == 1;
        mShowOnlyTransl = showOnlyTransl == 1;
        mLangVoice = langVoice == 1 ? LangVoice.MAN : LangVoice.WOMEN;
        this.notifyTitle = notifyTitle;
        this.notifyText = notifyText;
    }

    // A do-nothing default, so listener events that arrive before any connect method stores a real
    // callback have somewhere to go.
    private UniJSCallback mBluetoothCallback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {

        }

        @Override
        public void invokeAndKeepAlive(Object data) {

        }
    };

    /**
     * 蓝牙连接
     */
    public void connectBluetooth(UniJSCallback callback) {
        // The callback replaces mBluetoothCallback, so all later device events from either SDK go
        // to this caller until another connect method replaces it.
        mBluetoothCallback = callback;
        setBluetoothListener();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //判断设备是否有蓝牙适配器
        if (bluetoothAdapter != null) {

            // Two filters apply: getBondedDevices keeps name and address matches from
            // isUsableDevice, then getBondDevice keeps those JTSdkManager.isMatch accepts.
            List<BluetoothDevice> onlineBondDeviceList = getBondDevice(getBondedDevices());//在线设备（已经配对的设备）
            BluetoothDevice onlineBondDevice = null;
            if (!onlineBondDeviceList.isEmpty()) {
                // Only the first matching bonded device is tried; any others are ignored.
                onlineBondDevice = onlineBondDeviceList.get(0);
            }

            Log.i(TAG, "connectBluetooth onlineBondDeviceList = " + onlineBondDeviceList.size() + " onlineBondDevice = " + onlineBondDevice);
            if (null != onlineBondDevice) {
                //如果已经配对，直接连接蓝牙

                autoChooseConnectBluetooth(onlineBondDevice);
                // bleState 1 is sent as soon as the connection attempt is started. The outcome
                // comes later as bleState 2 or 4 from onConnectStatus or onBleConnectStateChanged.
                JSONObject object = new JSONObject();
                object.put("bleState", 1);
                callback.invokeAndKeepAlive(object);
            } else {
                //没有设备
                Log.i(TAG, "connectBluetooth 没有找到设备");
                // bleState 0 covers both cases: no matching bonded device, and no Bluetooth
                // adapter.
                JSONObject object = new JSONObject();
                object.put("bleState", 0);
                callback.invokeAndKeepAlive(object);
            }
        } else {
            Log.i(TAG, "connectBluetooth 设备没有蓝牙适配器或蓝牙适配器未启用");
            JSONObject object = new JSONObject();
            object.put("bleState", 0);
            callback.invokeAndKeepAlive(object);
        }

        // The receiver is registered whatever the outcome above, so later ACL and bond broadcasts
        // can still connect a device. It needs mActivity from init.
        registerReceiver();
    }

    // Keeps only devices JTSdkManager.isMatch accepts, in the order given. An empty input gives an
    // empty list.
    private List<BluetoothDevice> getBondDevice(List<BluetoothDevice> bondedDevices) {
        List<BluetoothDevice> bondDeviceList = new ArrayList<>();
        for (BluetoothDevice device : bondedDevices) {
            if (JTSdkManager.INSTANCE.isMatch(device)) {
                bondDeviceList.add(device);
            }
        }
        return bondDeviceList;
    }

    private void setBluetoothListener() {
        //蓝牙回调，可以处理连接蓝牙状态和键盘事件
        SdkManager.getInstance().removeOperationListener(this);
        SdkManager.getInstance().addOperationListener(this);
    }

    /**
     * 蓝牙连接回调
     */
    @Override
    public void onConnectStatus(ConnectState connectState) {
        // Handles connection changes from the SdkManager side only; JTSdkManager changes arrive in
        // onBleConnectStateChanged. States other than CONNECTED and DISCONNECTED are only logged.
        Log.i(TAG, "setBluetoothListener onConnectStatus connectState = " + connectState.name());
        if (ConnectState.CONNECTED.equals(connectState)) {
            //-----返回客户端蓝牙连接已成功
            Log.i(TAG, "setBluetoothListener onConnectStatus connectState = 连接成功");
            // A SdkManager connection clears the flag, so battery, sleep-time, paste and state
            // calls go through SdkManager from now on.
            isElbeRixDevice = false;
            JSONObject object = new JSONObject();
            object.put("bleState", 2);
            object.put("deviceType", 2);
            // The same MAC is sent under both mac and uuid, matching the uuid key used by
            // getBleDevices and scan results.
            object.put("mac",SdkManager.getInstance().getConnectMac());
            object.put("uuid",SdkManager.getInstance().getConnectMac());
            mBluetoothCallback.invokeAndKeepAlive(object);
        } else if (ConnectState.DISCONNECTED.equals(connectState)) {
            Log.i(TAG, "setBluetoothListener onConnectStatus connectState = 连接断开");
            //-----返回客户端蓝牙连接已断开
            JSONObject object = new JSONObject();
            object.put("bleState", 4);
            object.put("deviceType", 2);
            mBluetoothCallback.invokeAndKeepAlive(object);
        }
    }

    /**
     * 按键回调
     */
    @Override
    public void onKeyEvent(int keyCode) {
        // SdkManager key events: keyCode 1 is reported as bleState 10 and 0 as bleState 11. Other
        // codes are only logged.
        OperationListener.super.onKeyEvent(keyCode);
        Log.i(TAG, "onKeyEvent keyCode = " + keyCode);
        if (keyCode == 1) {
            JSONObject object = new JSONObject();
            object.put("bleState", 10);
            mBluetoothCallback.invokeAndKeepAlive(object);
        } else if (keyCode == 0) {
            JSONObject object = new JSONObject();
            object.put("bleState", 11);
            mBluetoothCallback.invokeAndKeepAlive(object);
        }
    }

    /**
     * 异常回调
     */
    @Override
    public void onReceiveException(ErrorType errorType, int code, String message) {
        // Every SdkManager exception is reported as bleState 0 with its code and message.
        // errorType is only logged.
        OperationListener.super.onReceiveException(errorType, code, message);
        Log.i(TAG, "setBluetoothListener onReceiveException errorType = " + errorType.name() + " code = " + code + " s = " + message);
        JSONObject object = new JSONObject();
        object.put("bleState", 0);
        object.put("code", code);
        object.put("msg", message);
        mBluetoothCallback.invokeAndKeepAlive(object);
    }

    /**
     * 电量回调
     */
    private UniJSCallback mBatteryCallback;

    @Override
    public void onElectricityLevel(int electricity) {
        Log.i(TAG, "onElectricityLevel 电量为" + electricity + "%");
        // One-shot reply: the stored callback is invoked once with invoke and cleared, so a level
        // report with no pending sdkGetBattery request is dropped. Both SDKs answer through this
        // method.
        if (mBatteryCallback != null) {
            JSONObject object = new JSONObject();
            object.put("state", 1);
            object.put("battery", electricity);
            mBatteryCallback.invoke(object);
            mBatteryCallback = null;
        }
    }

    /**
     * 鉴权回调
     * @param authResult true或false
     */
    @Override
    public void onAuth(boolean authResult) {
        OperationListener.super.onAuth(authResult);
        Log.i(TAG, "setBluetoothListener onAuth authResult = " + authResult);
    }

    /**
     * 设置休眠时间回调
     */
    private UniJSCallback mSetSleepTimeCallback;

    @Override
    public void onSleepTimeResult(Boolean result) {
        // A null result would fail when it is unboxed here; the primitive overload below always
        // passes a non-null value.
        Log.i(TAG, "onSleepTimeResult 休眠时间设置" + (result ? "成功" : "失败"));
        // One-shot like the battery reply. state is 1 for success and 0 for failure, and the
        // callback is cleared after use.
        if (mSetSleepTimeCallback != null) {
            JSONObject object = new JSONObject();
            object.put("state", result ? 1 : 0);
            mSetSleepTimeCallback.invoke(object);
            mSetSleepTimeCallback = null;
        }
    }

    @Override
    public void onSleepTimeResult(boolean result) {
        // Forwards the primitive overload, which comes from the other listener interface, to the
        // boxed handler, so both SDKs share one reply path.
        onSleepTimeResult(Boolean.valueOf(result));
    }

    /**
     * 获取休眠时间回调
     */
    private UniJSCallback mGetSleepTimeCallback;

    @Override
    public void onReadSleepTime(int sleepTime) {
        Log.i(TAG, "onReadSleepTime 休眠时间为" + sleepTime + "分钟");
        // The sleep time is passed through as received; the log treats it as minutes. Without a
        // pending sdkGetSleepTime request, the value is dropped.
        if (mGetSleepTimeCallback != null) {
            JSONObject object = new JSONObject();
            object.put("state", 1);
            object.put("time", sleepTime);
            mGetSleepTimeCallback.invoke(object);
            mGetSleepTimeCallback = null;
        }
    }

    /**
     * 服务连接
     */
    @Override
    public void onServiceInitSuccess() {
        // Only the interface default runs, and nothing is reported to JavaScript.
        OperationListener.super.onServiceInitSuccess();
    }


    // Shared press state for handleTouchDown and handleTouchUp. lastTapTime is the time of the
    // latest press, isStart marks a recognition started by a press and not yet ended, and
    // isDoubleClick marks a press that came within doubleClickDuration of the one before.
    private long lastTapTime = 0;
    private boolean isDoubleClick = false;
    private boolean isStart = false;
    // Window in milliseconds within which a second press counts as a double click. It also sets
    // how long handleTouchUp waits before ending recognition.
    private final long doubleClickDuration = 500;

    /**
     * 双击
     */
    public void handleTouchDown() {
        // A press more than 500 ms after the last press, or the first ever, starts recognition. A
        // press within 500 ms only marks a double click and leaves the running recognition alone.
        // For example, presses at 1000 and 1300 give a gap of 300 < 500, so the second one sets
        // isDoubleClick.
        long currentTimeMillis = System.currentTimeMillis();
        if ((lastTapTime > 0) && (currentTimeMillis - lastTapTime < doubleClickDuration)) {
            //双击
            isDoubleClick = true;
        } else {
            isDoubleClick = false;
            isStart = true;
            // 启动自动识别
            startAutoRecognize();
        }
        // Updated on every press, so the next press and handleTouchUp both measure from the latest
        // press.
        lastTapTime = currentTimeMillis;
    }

    /**
     * 双击后释放
     */
    public void handleTouchUp() {
        // Release waits until 500 ms after the latest press before ending recognition, so a second
        // press can still cancel the stop. Example: press 0, release 100 gives delay 400; press
        // again at 200 sets isDoubleClick, the delayed stop at 500 returns early, and recognition
        // keeps running. If the second press is held to 900, delay is max(500 - 700, 0) = 0 and
        // recognition ends at once.
        long currentTimeMillis = System.currentTimeMillis();
        long pressTime = lastTapTime <= 0 ? currentTimeMillis : lastTapTime;
        long delayTime = Math.max(doubleClickDuration - (currentTimeMillis - pressTime), 0);
        if (!isDoubleClick || delayTime > 0) {
            // new Handler() binds to the calling thread's Looper, so this method must be called on
            // a thread that has one, such as the main thread.
            Handler handler = new Handler();
            Runnable delayedEnd = () -> {
                // Checked when the delay expires, not at release, so a press that arrives during
                // the wait still counts.
                if (isDoubleClick) {
                    return;
                }
                if (isStart) {
                    isStart = false;
                    endAutoRecognize();
                }
            };
            handler.postDelayed(delayedEnd, delayTime);
        } else {
            // Reached only for a double click released 500 ms or more after its second press, so
            // recognition ends right away.
            if (isStart) {
                isStart = false;
                endAutoRecognize();
            }
        }

    }

    /**
     * 开始语音识别
     */
    public void startAutoRecognize() {
        // Stops any TTS playback before listening starts.
        mAudioPlayerAli.stop();
        Log.i(TAG, "startAutoRecognize");
        // Uses the ids stored by setConfig. Each result is posted as bleState 21 and then
        // translated by transText.
        SdkManager.getInstance().startAsrAuto(mFromId, mToId, new ASRCallback() {
            // success的回调两个值分别为语音识别结果和检测到的语言标识
            @Override
            public void onSuccess(String content, String lang) {
                Log.i(TAG, "startAutoRecognize startAsrAuto onSuccess content = " + content + " lang = " + lang);
                if (mBluetoothCallback != null) {
                    JSONObject object = new JSONObject();
                    object.put("bleState", 21);
                    object.put("detect", lang);
                    object.put("content", content);
                    mBluetoothCallback.invokeAndKeepAlive(object);
                }

                // Translates away from the detected language. With mFromId "36" and mToId "9", a
                // result detected as "9" goes to "36", and one detected as "36" or any other id
                // goes to "9".
                String targetId = lang.equals(mToId) ? mFromId : mToId;
                //翻译后
                transText(content, lang, targetId);
            }

            // 语音识别失败，会推送错误code和msg
            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "startAutoRecognize startAsrAuto onFailed code = " + code + " msg = " + msg);
                JSONObject object = new JSONObject();
                // Failures are reported as bleState 20 with the SDK's code and message.
                object.put("bleState", 20);
                object.put("code", code);
                object.put("msg", msg);
                mBluetoothCallback.invokeAndKeepAlive(object);
            }
        });
    }

    /**
     * 结束语音识别
     */
    public void endAutoRecognize() {
        Log.i(TAG, "endAutoRecognize");
        // stopAsrAuto runs 300 ms after this call on the calling thread's Looper; the method
        // itself returns at once. sdkEndAutoRecognize stops without this delay.
        Handler handler = new Handler();
        Runnable stopAsr = () -> {
            SdkManager.getInstance().stopAsrAuto();
        };
        handler.postDelayed(stopAsr, 300);
    }

    private void transText(String content, String source, String target) {
        // Step after startAutoRecognize: reports the translation as bleState 31, copies it to the
        // clipboard, signals the device, and speaks it if mBroadcast is set.
        SdkManager.getInstance().transText(content, source, target, new NMTCallBack() {
            @Override
            public void onSuccess(TransResp transResp) {
                Log.i(TAG, "transText onSuccess Translation = " + transResp.getTranslation() +" OriginContent = "+ transResp.getOriginContent() );
                if (mBluetoothCallback != null) {
                    JSONObject object = new JSONObject();
                    object.put("bleState", 31);
                    object.put("translation", transResp.getTranslation());
                    object.put("originContent", transResp.getOriginContent());
                    mBluetoothCallback.invokeAndKeepAlive(object);
                }

                // Without an Activity the clipboard copy and sendResult are skipped; the bleState
                // 31 report and TTS still happen. The copy runs on the UI thread.
                if (mActivity != null) {
                    mActivity.runOnUiThread(() -> {
                        try {
                            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // With mShowOnlyTransl off, translation "Hello" and original "你好" are
                            // copied as "Hello(你好)". With it on, only "Hello" is copied.
                            ClipData clip = ClipData.newPlainText(null, (mShowOnlyTransl ? transResp.getTranslation() : transResp.getTranslation() + "(" + transResp.getOriginContent() + ")"));
                            clipboard.setPrimaryClip(clip);
                            // Runs only after the clipboard write succeeds. Any exception in this
                            // block, clipboard or sendResult, is reported as bleState 30.
                            SdkManager.getInstance().sendResult();
                        } catch (Exception e) {
                            JSONObject object = new JSONObject();
                            object.put("bleState", 30);
                            object.put("msg", "翻译结果设置到剪贴板报错：" + e);
                            mBluetoothCallback.invokeAndKeepAlive(object);
                        }
                    });
                }

                // Speaks the translation in the language the SDK reports as detected for the
                // result, using mLangVoice.
                if(mBroadcast)
                    playContent(transResp.getTranslation(), transResp.getDetect());
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "transText onFailed code = " + code + " msg = " + msg);
                JSONObject object = new JSONObject();
                object.put("bleState", 30);
                object.put("code", code);
                object.put("msg", msg);
                mBluetoothCallback.invokeAndKeepAlive(object);
            }
        });
    }

    // Shared player for automatic broadcast and sdkPlayContent. A new setAudioData replaces what
    // was loaded, and the player is stopped once playback finishes.
    private AudioPlayerAli mAudioPlayerAli = new AudioPlayerAli(new AudioPlayerAli.AudioPlayerCallback() {
        @Override
        public void playStart() {

        }

        @Override
        public void playOver() {
            // The player stops itself when playback ends.
            mAudioPlayerAli.stop();
        }
    });

    private void playContent(String text, String detect) {
        // TTS failures are only logged here; sdkPlayContent reports them to JavaScript instead.
        SdkManager.getInstance().getTtsData(text, detect, mLangVoice, new TTSCallBack() {
            //返回tts
            @Override
            public void onSuccess(byte[] bytes) {
                Log.i(TAG, "playContent getTtsData onSuccess bytes = " + bytes.length);
                mAudioPlayerAli.setAudioData(bytes);
                mAudioPlayerAli.play();
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "playContent getTtsData onFailed code = " + code + " msg = " + msg);
            }
        });
    }

    // Turns system Bluetooth broadcasts into bleState reports on mBluetoothCallback and starts
    // connections for matching devices. Each branch reads the device from the intent's
    // EXTRA_DEVICE.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        /**
         * Handle BT broadcast events
         *
         * @param context the Context
         * @param intent  the Intent
         */
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "BroadcastReceiver onReceive action = " + action);
            Log.i(TAG, "BroadcastReceiver onReceive action getConnectState = " + SdkManager.getInstance().getConnectState());
            // A link to a device came up. Only devices that pass isUsableDevice are handled, and
            // their family decides which SDK connects.
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice device = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                } else {
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                }
                // isDevice returns false when the intent has no device, so the null device above
                // is never used past this check.
                if (isDevice(intent)) {
                    Log.i(TAG, "broadcastReceiver onReceive 开始连接");
                    // Devices from the isElbeRixBleDevice family connect through JTSdkManager by
                    // MAC without a bond check.
                    if (isElbeRixBleDevice(device)) {
                        JSONObject object = new JSONObject();
                        object.put("bleState", 1);
                        mBluetoothCallback.invokeAndKeepAlive(object);
                        JTSdkManager.INSTANCE.connectBleWithMac(device.getAddress());
                    } else {
                        int bondState = device.getBondState();
                        Timber.i("准备调用凝趣SDK连接蓝牙（ACTION_ACL_CONNECTED）bondState = %d", bondState);
                        // Other devices connect through SdkManager only when already bonded. An
                        // unbonded one is logged and nothing is reported.
                        if (bondState == BluetoothDevice.BOND_BONDED) {
                            JSONObject object = new JSONObject();
                            object.put("bleState", 1);
                            mBluetoothCallback.invokeAndKeepAlive(object);
                            SdkManager.getInstance().connectDevice(device, true);
                        }
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // When the intent carries a usable device, a disconnect is reported. SdkManager is
                // told to disconnect only if that device's address equals the connected MAC and
                // the state is CONNECTED.
                if (isDevice(intent)) {
                    Log.i(TAG, "broadcastReceiver onReceive 蓝牙断开");
                    JSONObject object = new JSONObject();
                    object.put("bleState", 4);
                    mBluetoothCallback.invokeAndKeepAlive(object);
                    String connectMac = SdkManager.getInstance().getConnectMac();
                    BluetoothDevice bluetoothDevice = getBluetoothDevice(intent);
                    // All three conditions are needed: a null connectMac, another device's
                    // address, or a non-CONNECTED state leaves the SdkManager connection alone.
                    if (connectMac != null && connectMac.equals(bluetoothDevice.getAddress()) && SdkManager.getInstance().getConnectState() == ConnectState.CONNECTED) {
                        SdkManager.getInstance().disConnectDevice();
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Log.i(TAG, "broadcastReceiver onReceive ACTION_ACL_DISCONNECTED");
                // Same handling as the adapter state branch: report bleState 4, then disconnect
                // SdkManager only from its own connected device.
                if (isDevice(intent)) {
                    Log.i(TAG, "broadcastReceiver onReceive 蓝牙断开");
                    JSONObject object = new JSONObject();
                    object.put("bleState", 4);
                    mBluetoothCallback.invokeAndKeepAlive(object);
                    String connectMac = SdkManager.getInstance().getConnectMac();
                    BluetoothDevice bluetoothDevice = getBluetoothDevice(intent);
                    if (connectMac != null && connectMac.equals(bluetoothDevice.getAddress()) && SdkManager.getInstance().getConnectState() == ConnectState.CONNECTED) {
                        SdkManager.getInstance().disConnectDevice();
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    // The state comes from the adapter by reflection; on failure it is -1, which
                    // matches neither state below, and nothing is reported. This branch does not
                    // filter by isUsableDevice.
                    int state = getAdapterConnectionState(bluetoothAdapter);
                    // Connected reports bleState 2 with the address as uuid when the intent has a
                    // device; disconnected reports bleState 4.
                    if (state == BluetoothA2dp.STATE_CONNECTED) {
                        BluetoothDevice bluetoothDevice = getBluetoothDevice(intent);
                        JSONObject object = new JSONObject();
                        object.put("bleState", 2);
                        if (bluetoothDevice != null) {
                            object.put("uuid", bluetoothDevice.getAddress());
                        }
                        mBluetoothCallback.invokeAndKeepAlive(object);
                    } else if (state == BluetoothA2dp.STATE_DISCONNECTED) {
                        JSONObject object = new JSONObject();
                        object.put("bleState", 4);
                        mBluetoothCallback.invokeAndKeepAlive(object);
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // Bond changes are acted on only while nqDeviceCreateBond has a bond in progress.
                // Other bonding in the system is ignored.
                if (NQSdkManager.getInstance().nqDeviceBonding) {
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                    Log.i(TAG, "broadcastReceiver ACTION_BOND_STATE_CHANGED bondState = " + bondState + "previousBondState = " + previousBondState);
                    // 配对状态改变
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        // The flag is cleared before connecting, so later bond broadcasts are
                        // ignored until nqDeviceCreateBond starts another bond.
                        NQSdkManager.getInstance().nqDeviceBonding = false;
                        Log.i(TAG, "已经配对，准备开始连接蓝牙 broadcastReceiver ACTION_BOND_STATE_CHANGED bondState = " + bondState);
                        BluetoothDevice device = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                        } else {
                            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        }
                        JSONObject object = new JSONObject();
                        object.put("bleState", 1);
                        mBluetoothCallback.invokeAndKeepAlive(object);
                        Timber.i("发现有配对设备，准备使用凝趣SDK进行连接");
                        // Bonding finished, so the device is connected through SdkManager the same
                        // way ACL_CONNECTED does for bonded devices.
                        SdkManager.getInstance().connectDevice(device, true);
                    } else if (bondState == BluetoothDevice.BOND_NONE) {
                        // A bond that ends in BOND_NONE counts as failed and is reported as
                        // bleState 7, the same code onBleConnectStateChanged uses for
                        // BondingFailed. The intermediate BOND_BONDING state keeps the flag set.
                        NQSdkManager.getInstance().nqDeviceBonding = false;
                        JSONObject object = new JSONObject();
                        object.put("bleState", 7);
                        mBluetoothCallback.invokeAndKeepAlive(object);
                    }
                }
            }
        }
    };

    // Set by nqDeviceCreateBond just before createBond, and cleared by the receiver on BOND_BONDED
    // or BOND_NONE.
    private boolean nqDeviceBonding = false;

    // The Activity the receiver was last registered on. registerReceiver compares against it to
    // skip repeat registrations.
    private Activity receiverActivity;

    // The receiver is registered once on each stored Activity. Without an Activity, no broadcasts
    // are received at all.
    private void registerReceiver() {
        if (mActivity == null || receiverActivity == mActivity)
            return;
        receiverActivity = mActivity;
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mActivity.registerReceiver(broadcastReceiver, filter);
    }

    // True only for an intent that carries a device passing isUsableDevice.
    private boolean isDevice(Intent intent) {
        BluetoothDevice bluetoothDevice = getBluetoothDevice(intent);
        return bluetoothDevice != null && isUsableDevice(bluetoothDevice);
    }

    // API 33 adds the typed getParcelableExtra; older releases use the untyped form. Either
    // returns null when the extra is absent.
    private BluetoothDevice getBluetoothDevice(Intent intent) {
        final BluetoothDevice bluetoothDevice;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
        } else {
            bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        }
        return bluetoothDevice;
    }

    /**
     * 有效设备
     */
    private boolean isUsableDevice(BluetoothDevice device) {
        // Accepts both families. For example, "Ai-Pro" at an address starting "02" passes the
        // first check, while "Ai-Pro" at "AA:…" fails it but passes isElbeRixBleDevice through its
        // "Ai" prefix. "Speak Freely" at "AA:…" fails both.
        String deviceName = device.getName();
        String deviceAddress = device.getAddress();
        if (deviceName != null && !TextUtils.isEmpty(deviceName)) {
            if (deviceName.startsWith("Aicard") || deviceName.startsWith("Ai card") || deviceName.startsWith("Ai-") || deviceName.startsWith("Speak Freely")) {
                // Devices with a matching name and an address that starts with "02" or "03" count
                // as SdkManager devices. The same name prefixes with any other address are left to
                // the isElbeRixBleDevice check below.
                if (deviceAddress != null && (deviceAddress.startsWith("02") || deviceAddress.startsWith("03"))) {
                    return true;
                }
            }
        }
        // The two checks need opposite address prefixes, so a device matches at most one of them.
        // autoChooseConnectBluetooth and the receiver use the same split to pick an SDK.
        if (isElbeRixBleDevice(device)) {
            return true;
        }
        return false;
    }

    private boolean isElbeRixBleDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        String deviceName = device.getName();
        String deviceAddress = device.getAddress();
        boolean elbeRixBleDevice = isElbeRixBleDevice(deviceName, deviceAddress);
        Timber.i("deviceName(%s) address(%s) elbeRixBleDevice(%s)", deviceName, deviceAddress, elbeRixBleDevice);
        return elbeRixBleDevice;
    }

    private boolean isElbeRixBleDevice(String deviceName, String deviceAddress) {
        // A missing name or address is never treated as this family, so such devices fall to
        // SdkManager in autoChooseConnectBluetooth.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceAddress)) {
            return false;
        }
        // The prefix checks are case-sensitive apart from the explicit VST and vst pair. "Ai" also
        // covers "Aicard", "Ai card" and "Ai-" names, so the address prefix alone separates those
        // from the SdkManager group.
        if (deviceName.startsWith("VST") || deviceName.startsWith("vst") || deviceName.startsWith("Soon") || deviceName.startsWith("Ai")) {
            if (!deviceAddress.startsWith("02") && !deviceAddress.startsWith("03")) {
                return true;
            }
        }
        return false;
    }

    private int getAdapterConnectionState(BluetoothAdapter bluetoothAdapter) {
        int state;
        try {
            // getConnectionState is looked up by reflection on the adapter's runtime class and
            // forced accessible. Any lookup or call failure is printed and falls through to -1.
            Method method = bluetoothAdapter.getClass().getDeclaredMethod("getConnectionState", null);
            method.setAccessible(true);
            state = (int) method.invoke(bluetoothAdapter, null);
            Log.i(TAG, "broadcastReceiver onReceive 蓝牙状态改变 CONNECTION_STATE_CHANGED state = " + state);
            return state;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 is the failure value; the receiver compares it with the A2DP connected and
        // disconnected constants, and it matches neither.
        return -1;
    }

    /**
     * 针对已经配对的蓝牙设备
     * 嘉推设备通过JTSdkManager连接，其他设备使用凝趣SDK连接
     *
     * @param onlineBondDevice
     */
    private void autoChooseConnectBluetooth(BluetoothDevice onlineBondDevice) {
        // Routes a bonded device to its SDK: isElbeRixBleDevice devices connect through
        // JTSdkManager by MAC, and all others through SdkManager with false as the second
        // argument, where the receiver and bonding paths pass true.
        if (isElbeRixBleDevice(onlineBondDevice)) {
            JTSdkManager.INSTANCE.connectBleWithMac(onlineBondDevice.getAddress());
        } else {
            Timber.i("准备调用凝趣SDK连接蓝牙（autoChooseConnectBluetooth）");
            SdkManager.getInstance().connectDevice(onlineBondDevice, false);
        }
    }

    // Lists the same devices connectBluetooth would consider, bonded and filtered by
    // isUsableDevice and isMatch, without connecting to any of them.
    public void getBleDevices(UniJSCallback callback) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //判断设备是否有蓝牙适配器
        if (bluetoothAdapter != null) {

            List<BluetoothDevice> onlineBondDeviceList = getBondDevice(getBondedDevices());//在线设备（已经配对的设备）
            // Each entry carries the device name and its MAC address under uuid. That uuid is what
            // connectSpecifiedBle expects back.
            List<JSONObject> devices = new ArrayList<>(onlineBondDeviceList.size());
            for (BluetoothDevice device : onlineBondDeviceList){
                JSONObject deviceObject = new JSONObject();
                deviceObject.put("name",device.getName());
                deviceObject.put("uuid",device.getAddress());
                devices.add(deviceObject);
                Log.i(TAG, "name = " + device.getName() + " uuid = " + device.getAddress());
            }
            JSONObject object = new JSONObject();
            // code 1 is sent even for an empty list. code 0 only means no Bluetooth adapter was
            // found.
            object.put("code", 1);
            object.put("devices", devices);
            callback.invokeAndKeepAlive(object);
        } else {
            Log.i(TAG, "connectBluetooth 设备没有蓝牙适配器或蓝牙适配器未启用");
            JSONObject object = new JSONObject();
            object.put("code", 0);
            object.put("msg", "设备没有蓝牙适配器或蓝牙适配器未启用");
            callback.invokeAndKeepAlive(object);
        }
    }

    // Returns bonded devices that pass isUsableDevice. Without an adapter the list is empty.
    private List<BluetoothDevice> getBondedDevices() {
        List<BluetoothDevice> bleDevices = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //判断设备是否有蓝牙适配器
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

            for (Iterator i = bondedDevices.iterator(); i.hasNext(); ) {
                BluetoothDevice bd = (BluetoothDevice) i.next();
                // Both device families pass this check; it is the same test the broadcast receiver
                // applies.
                if (isUsableDevice(bd)) {
                    bleDevices.add(bd);
                }
            }
        }
        return bleDevices;
    }

    // Connects one bonded device chosen by address. Unlike connectBluetooth, it skips the isMatch
    // filter.
    public void connectSpecifiedBle(String uuid, UniJSCallback callback) {
        mBluetoothCallback = callback;
        setBluetoothListener();
        // Registering before connecting lets ACL and bond broadcasts from this attempt reach the
        // receiver, when init stored an Activity.
        registerReceiver();
        List<BluetoothDevice> bondedDevices = getBondedDevices();
        BluetoothDevice foundBluetoothDevice = null;
        if (uuid != null) {
            for (BluetoothDevice bluetoothDevice : bondedDevices) {
                // The address must match exactly, case included. A null uuid skips the search and
                // is reported as not found.
                if (uuid.equals(bluetoothDevice.getAddress())) {
                    foundBluetoothDevice = bluetoothDevice;
                    break;
                }
            }
        }
        if (foundBluetoothDevice != null) {
            JSONObject object = new JSONObject();
            object.put("bleState", 1);
            // bleState 1 is sent before the connection starts, and the outcome arrives later
            // through the connection listeners.
            callback.invokeAndKeepAlive(object);
            autoChooseConnectBluetooth(foundBluetoothDevice);
        } else {
            JSONObject object = new JSONObject();
            object.put("bleState", 0);
            object.put("msg", "没有找到设备");
            callback.invokeAndKeepAlive(object);
        }
    }

    /**
     * 获取电量
     * 回调中state为1表示操作成功，battery表示电量
     */
    private boolean isElbeRixDevice = false;
    // Routed by isElbeRixDevice, which the last connection report set. The reply comes through
    // onElectricityLevel for either SDK, and a second call before it replaces the first callback,
    // which then gets no answer.
    public void sdkGetBattery(UniJSCallback callback) {
        mBatteryCallback = callback;
        if (isElbeRixDevice) {
            JTSdkManager.INSTANCE.queryElectricityLevel();
        } else {
            SdkManager.getInstance().queryElectricityLevel();
        }
    }

    /**
     * 获取息屏时间
     * 回调中state为1表示操作成功，time表示息屏时间
     */

    public void sdkGetSleepTime(UniJSCallback callback) {
        // Same routing and one-pending-callback rule as sdkGetBattery. The reply arrives in
        // onReadSleepTime.
        mGetSleepTimeCallback = callback;
        if (isElbeRixDevice) {
            JTSdkManager.INSTANCE.getSleepTime();
        } else {
            SdkManager.getInstance().getSleepTime();
        }
    }

    /**
     * 设置息屏时间
     * 回调中state为1表示操作成功，0表示操作失败
     */
    public void sdkSetSleepTime(int screenTime, UniJSCallback callback) {
        // The value goes to the device unchanged. Either SDK answers through an onSleepTimeResult
        // overload, which invokes and clears this callback.
        mSetSleepTimeCallback = callback;
        if (isElbeRixDevice) {
            JTSdkManager.INSTANCE.setSleepTime(screenTime);
        } else {
            SdkManager.getInstance().setSleepTime(screenTime);
        }
    }

    /**
     * 开始语音识别
     *
     * 回调中state为1表示识别成功，detect表示语种标识，content表示语音识别内容；0表示识别失败，code错误码，msg错误信息
     */
    public void sdkStartAutoRecognize(String fromId, String toId, UniJSCallback callback) {
        // Stand-alone recognition with caller-given ids. Results go only to this callback with
        // state 1 or 0; nothing is translated, copied or spoken, unlike startAutoRecognize.
        Log.i(TAG, "sdkStartAutoRecognize");
        SdkManager.getInstance().startAsrAuto(fromId, toId, new ASRCallback() {
            // success的回调两个值分别为语音识别结果和检测到的语言标识
            @Override
            public void onSuccess(String content, String lang) {
                Log.i(TAG, "sdkStartAutoRecognize startAsrAuto onSuccess content = " + content + " lang = " + lang);
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("state", 1);
                    object.put("detect", lang);
                    object.put("content", content);
                    callback.invokeAndKeepAlive(object);
                }
            }

            // 语音识别失败，会推送错误code和msg
            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "startAutoRecognize startAsrAuto onFailed code = " + code + " msg = " + msg);
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("state", 0);
                    object.put("code", code);
                    object.put("msg", msg);
                    callback.invokeAndKeepAlive(object);
                }
            }
        });
    }

    /**
     * 结束语音识别(结束sdkStartAutoRecognize自动识别方法)
     */
    public void sdkEndAutoRecognize() {
        Log.i(TAG, "sdkEndAutoRecognize");
        // Stops at once, without the 300 ms delay endAutoRecognize uses.
        SdkManager.getInstance().stopAsrAuto();
    }

    /**
     * 翻译内容
     */
    public void sdkTranslate(String content, String source, String target,UniJSCallback callback) {
        Log.i(TAG, "sdkTranslate");
        // Plain translation: the result goes to this callback only, with no clipboard copy, device
        // signal or TTS, unlike transText.
        SdkManager.getInstance().transText(content, source, target, new NMTCallBack() {
            @Override
            public void onSuccess(TransResp transResp) {
                Log.i(TAG, "sdkTranslate onSuccess Translation = " + transResp.getTranslation() +" OriginContent = "+ transResp.getOriginContent() );
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("state", 1);
                    object.put("translation", transResp.getTranslation());
                    object.put("originContent", transResp.getOriginContent());
                    callback.invokeAndKeepAlive(object);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "sdkTranslate onFailed code = " + code + " msg = " + msg);
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("state", 0);
                    object.put("code", code);
                    object.put("msg", msg);
                    callback.invokeAndKeepAlive(object);
                }
            }
        });
    }

    /**
     * 停止播放数据
     */
    public void sdkStopPlayContent() {
        if(mAudioPlayerAli != null)
            mAudioPlayerAli.stop();
    }

    /**
     * 播放数据
     * 回调中state为1表示操作成功，0表示操作失败
     */
    public void sdkPlayContent(String text, String detect, UniJSCallback callback) {
        Log.i(TAG, "sdkPlayContent");
        // Uses the voice from setConfig. The audio replaces whatever the shared player had loaded,
        // including an automatic broadcast.
        SdkManager.getInstance().getTtsData(text, detect, mLangVoice, new TTSCallBack() {
            //返回tts
            @Override
            public void onSuccess(byte[] bytes) {
                Log.i(TAG, "sdkPlayContent getTtsData onSuccess bytes = " + bytes.length);
                mAudioPlayerAli.setAudioData(bytes);
                mAudioPlayerAli.play();
                // state 1 is sent after play() has been called, not when playback ends.
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("state", 1);
                    callback.invokeAndKeepAlive(object);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "sdkPlayContent getTtsData onFailed code = " + code + " msg = " + msg);
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("state", 0);
                    object.put("code", code);
                    object.put("msg", msg);
                    callback.invokeAndKeepAlive(object);
                }
            }
        });
    }

    /**
     * 查询连接状态
     * 回调中state为1表示已连接，2表示连接中，0表示未连接
     */
    public void sdkGetConnectState(UniJSCallback callback) {
        // Asks whichever SDK isElbeRixDevice points to. Both map to the same codes: for example, a
        // JTSdkManager state of Connecting gives 2, and any state other than connected or
        // connecting gives 0.
        if (isElbeRixDevice) {
            JTSdkManager.BleConnectState connectState = JTSdkManager.INSTANCE.getBleConnectState();
            Log.e(TAG, "sdkGetConnectState connectState = " + connectState);
            if (callback != null) {
                JSONObject object = new JSONObject();
                object.put("state", connectState == JTSdkManager.BleConnectState.Connected ? 1 : connectState == JTSdkManager.BleConnectState.Connecting ? 2 : 0);
                // Answered with invoke rather than invokeAndKeepAlive, so it is a single reply.
                callback.invoke(object);
            }

        } else {
            ConnectState connectState = SdkManager.getInstance().getConnectState();
            Log.e(TAG, "sdkGetConnectState connectState = " + connectState);
            if (callback != null) {
                JSONObject object = new JSONObject();
                object.put("state", connectState == ConnectState.CONNECTED ? 1 : connectState == ConnectState.CONNECTING ? 2 : 0);
                callback.invoke(object);
            }
        }

    }
    // Copies content to the clipboard, then signals the connected device.
    public void sendPaste(String content, int type) {
        try {
            // A null mActivity or any clipboard or device error raises an exception inside this
            // try, and it is reported as bleState 30 instead of propagating.
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, content);
            clipboard.setPrimaryClip(clip);
            // JTSdkManager gets the paste type, while SdkManager.sendResult() takes none, so
            // type only matters for JTSdkManager devices.
            if (isElbeRixDevice) {
                JTSdkManager.INSTANCE.sendPasteCmd(type);
            } else {
                SdkManager.getInstance().sendResult();
            }
        } catch (Exception e) {
            JSONObject object = new JSONObject();
            object.put("bleState", 30);
            object.put("msg", "翻译结果设置到剪贴板报错：" + e);
            mBluetoothCallback.invokeAndKeepAlive(object);
        }
    }

    @Override
    public void onBleConnectStateChanged(JTSdkManager.BleConnectState state) {
        Timber.i("onBleConnectStateChanged = %s", state);
        if (state == JTSdkManager.BleConnectState.Connected) {
            // A JTSdkManager connection sets the flag, so the query and paste methods route
            // through JTSdkManager until a disconnect, a failure or a SdkManager connection clears
            // it.
            isElbeRixDevice = true;
            JSONObject object = new JSONObject();
            object.put("bleState", 2);
            object.put("deviceType", 1);
            object.put("mac",JTSdkManager.INSTANCE.getBleDeviceMac());
            object.put("uuid",JTSdkManager.INSTANCE.getBleDeviceMac());
            mBluetoothCallback.invokeAndKeepAlive(object);
        } else if (state == JTSdkManager.BleConnectState.Disconnected || state == JTSdkManager.BleConnectState.ConnectionFailed) {
            // Disconnect and failed connection both report bleState 4 with deviceType 1, matching
            // the SdkManager disconnect report except for deviceType.
            isElbeRixDevice = false;
            JSONObject object = new JSONObject();
            object.put("bleState", 4);
            object.put("deviceType", 1);
            mBluetoothCallback.invokeAndKeepAlive(object);
        } else if (state == JTSdkManager.BleConnectState.BondingFailed) {
            isElbeRixDevice = false;
            JSONObject object = new JSONObject();
            // Bonding failure reports bleState 7 without deviceType, the same code the receiver
            // sends when a SdkManager bond ends in BOND_NONE. Other states are only logged.
            object.put("bleState", 7);
            mBluetoothCallback.invokeAndKeepAlive(object);

        }
    }

    private UniJSCallback mDeviceInfoCallback;
    public void getDeviceInfo(UniJSCallback callback) {
        // Always sent to JTSdkManager, whatever isElbeRixDevice says. The reply arrives in
        // onDeviceInfo.
        mDeviceInfoCallback = callback;
        JTSdkManager.INSTANCE.getDeviceInfo();
    }

    @Override
    public void onDeviceInfo(String mac, String pid, String ver) {
        // One-shot: invoked once with mac, pid and version as received, then cleared. A reply with
        // no pending request is dropped.
        if (mDeviceInfoCallback != null) {
            JSONObject object = new JSONObject();
            object.put("mac", mac);
            object.put("pid", pid);
            object.put("ver", ver);
            mDeviceInfoCallback.invoke(object);
            mDeviceInfoCallback = null;
        }

    }

    private UniJSCallback mBlePairingStateCallback;
    public void getBlePairingState(UniJSCallback callback) {
        // Pairing state is asked of JTSdkManager only. onBlePairingStatus sends isPaired as 1 or 0
        // once and clears the callback.
        mBlePairingStateCallback = callback;
        JTSdkManager.INSTANCE.getBlePairingStatus();
    }

    @Override
    public void onBlePairingStatus(boolean paired) {
        if (mBlePairingStateCallback != null) {
            JSONObject object = new JSONObject();
            object.put("isPaired", paired ? 1 : 0);
            mBlePairingStateCallback.invoke(object);
            mBlePairingStateCallback = null;
        }

    }

    private UniJSCallback mSnCodeCallback;
    public void getSN(UniJSCallback callback) {
        // The serial number comes from JTSdkManager and is handed to onSNCode, which invokes this
        // callback once.
        mSnCodeCallback = callback;
        JTSdkManager.INSTANCE.getSN();
    }

    @Override
    public void onSNCode(String sn) {
        if (mSnCodeCallback != null) {
            JSONObject object = new JSONObject();
            object.put("sn", sn);
            mSnCodeCallback.invoke(object);
            mSnCodeCallback = null;
        }
    }

    private UniJSCallback mFindMySwitchStateCallback;
    public void getFindMyState(UniJSCallback callback) {
        // The reply arrives in onFindMyStatus as isOpen 1 or 0.
        mFindMySwitchStateCallback = callback;
        JTSdkManager.INSTANCE.getFindMyState();
    }

    @Override
    public void onFindMyStatus(boolean isOpen) {
        if (mFindMySwitchStateCallback != null) {
            JSONObject object = new JSONObject();
            object.put("isOpen", isOpen ? 1 : 0);
            mFindMySwitchStateCallback.invoke(object);
            mFindMySwitchStateCallback = null;
        }
    }

    public void setFindMySwitch(boolean enable, UniJSCallback callback) {
        // Shares the callback field with getFindMyState, so the answer to this switch command is
        // the next onFindMyStatus report. A pending getFindMyState callback is replaced.
        mFindMySwitchStateCallback = callback;
        JTSdkManager.INSTANCE.setFindMySwitch(enable);
    }

    private UniJSCallback mAudioStopCallback;
    public void setAudioSwitch(boolean enable, UniJSCallback callback) {
        // The callback is answered by onAudioStop with isStop 1, once, and then cleared.
        mAudioStopCallback = callback;
        JTSdkManager.INSTANCE.setAudioSwitch(enable);
    }

    /**
     * 按键回调
     */
    @Override
    public void onKeyboardEvent(int key) {
        Log.i(TAG, "onKeyboardEvent key = " + key);
        // JTSdkManager keys use the opposite mapping to onKeyEvent: key 0 gives bleState 10 and
        // key 1 gives bleState 11. Other keys are only logged.
        if (key == 0) {
            JSONObject object = new JSONObject();
            object.put("bleState", 10);
            mBluetoothCallback.invokeAndKeepAlive(object);
        } else if (key == 1) {
            JSONObject object = new JSONObject();
            object.put("bleState", 11);
            mBluetoothCallback.invokeAndKeepAlive(object);
        }
    }

    @Override
    public void onAudioStop() {
        // Fires only if setAudioSwitch left a callback. A stop with no pending request is dropped.
        if (mAudioStopCallback != null) {
            JSONObject object = new JSONObject();
            object.put("isStop", 1);
            mAudioStopCallback.invoke(object);
            mAudioStopCallback = null;
        }

    }

    private UniJSCallback mBluetoothScanCallback;
    public void startScanBle(UniJSCallback callback) {
        mBluetoothScanCallback = callback;
        // Scans through JTSdkManager with this object as ScanListener. Each result reaches
        // onScanResult and is kept alive on this callback until stopScanBle.
        JTSdkManager.INSTANCE.startScanning(this);
    }

    @Override
    public void onScanResult(BluetoothPeripheral bluetoothPeripheral) {
        Log.i(TAG, "onScanResult name = " + bluetoothPeripheral.getName() + " uuid = " + bluetoothPeripheral.getAddress());
        // Each peripheral is reported on its own with name and MAC as uuid; that uuid is what
        // connectScanBle takes.
        if (mBluetoothScanCallback != null) {
            JSONObject deviceObject = new JSONObject();
            deviceObject.put("name", bluetoothPeripheral.getName());
            deviceObject.put("uuid", bluetoothPeripheral.getAddress());
            mBluetoothScanCallback.invokeAndKeepAlive(deviceObject);
        }
    }

    public void stopScanBle() {
        // The callback is cleared before the scan stops, so results arriving late are dropped.
        mBluetoothScanCallback = null;
        JTSdkManager.INSTANCE.stopScan();
    }

    public void connectScanBle(String uuid, UniJSCallback callback) {
        mBluetoothCallback = callback;
        setBluetoothListener();
        // Registered before connecting because SdkManager devices found by scan may need bonding,
        // and the receiver's bond branch performs their connection.
        registerReceiver();
        Timber.i("connectScanBle = %s", uuid);
        BluetoothPeripheral foundBluetoothDevice = null;
        if (uuid != null) {
            // The peripheral is looked up by MAC through JTSdkManager; a null uuid or an unknown
            // address is reported as bleState 0.
            foundBluetoothDevice= JTSdkManager.INSTANCE.findPeripheralWithMac(uuid);
        }
        if (foundBluetoothDevice != null) {
            JSONObject object = new JSONObject();
            object.put("bleState", 1);
            callback.invokeAndKeepAlive(object);
            // The peripheral's own isElbeRixDevice() picks the path: JTSdkManager connects
            // directly, and other devices are bonded first and then connected by SdkManager.
            if (foundBluetoothDevice.isElbeRixDevice()) {
                JTSdkManager.INSTANCE.connect(foundBluetoothDevice);
            } else {
                nqDeviceCreateBond(foundBluetoothDevice);
            }
        } else {
            JSONObject object = new JSONObject();
            object.put("bleState", 0);
            object.put("msg", "没有找到设备");
            callback.invokeAndKeepAlive(object);
        }
    }

    private void nqDeviceCreateBond(BluetoothPeripheral onlineBondDevice) {
        // An already bonded device gets no bond broadcast, so it is connected here as the receiver
        // would after bonding.
        if (onlineBondDevice.device.getBondState() == BluetoothDevice.BOND_BONDED) {
            SdkManager.getInstance().connectDevice(onlineBondDevice.device, true);
            return;
        }
        // The flag is set before createBond so the receiver acts on the bond broadcasts that
        // follow and connects the device on BOND_BONDED.
        nqDeviceBonding = true;
        onlineBondDevice.device.createBond();
    }
}
