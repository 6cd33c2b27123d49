/*
 * Acts as the one entry point through which an app drives a paired Bluetooth device and a set of
 * speech services: login or signed auth, text translation, speech synthesis, image text
 * recognition, microphone speech recognition and a websocket channel. Device work goes to
 * BluetoothController, socket work to SocketClient and HTTP work to HttpClient. The HTTP callbacks
 * parse a Gson ResponseBean and report through SdkCallBack or a per-call callback. Login state
 * lives in static SdkConfig fields, and isExternal, set by whichever of login or sdkAuth last
 * succeeded, chooses between /app-api and /open-api endpoints. init must run before connecting,
 * recording or copying, since it supplies the context, recorder and clipboard.
 */
package com.valtator.ahlibrary;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valtator.ahlibrary.callback.ASRCallback;
import com.valtator.ahlibrary.callback.NMTCallBack;
import com.valtator.ahlibrary.callback.OcrCallBack;
import com.valtator.ahlibrary.callback.OcrTransCallBack;
import com.valtator.ahlibrary.callback.OperationListener;
import com.valtator.ahlibrary.callback.SdkCallBack;
import com.valtator.ahlibrary.callback.TTSCallBack;
import com.valtator.ahlibrary.callback.WalletCallBack;
import com.valtator.ahlibrary.entity.ConnectState;
import com.valtator.ahlibrary.entity.DictResp;
import com.valtator.ahlibrary.entity.ErrorCode;
import com.valtator.ahlibrary.entity.ImageOcrResp;
import com.valtator.ahlibrary.entity.ImageTransReq;
import com.valtator.ahlibrary.entity.LangVoice;
import com.valtator.ahlibrary.entity.LoginInfoReq;
import com.valtator.ahlibrary.entity.LoginInfoResp;
import com.valtator.ahlibrary.entity.ResponseBean;
import com.valtator.ahlibrary.entity.SdkAuthReq;
import com.valtator.ahlibrary.entity.SocketType;
import com.valtator.ahlibrary.entity.TransReq;
import com.valtator.ahlibrary.entity.TransResp;
import com.valtator.ahlibrary.entity.TtsReq;
import com.valtator.ahlibrary.entity.UrlType;
import com.valtator.ahlibrary.entity.WalletBean;
import com.valtator.ahlibrary.websocket.bean.MessageCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Process-wide singleton: the constructor is private, so callers always go through getInstance and
 * share the fields below.
 */
public class SdkManager {
    private static final String TAG = SdkManager.class.getName();

    private static SdkManager manager;
    /**
     * Application context stored by init; it stays null until then, and connectDevice and the
     * startAsr methods dereference it.
     */
    private Context context;
    /**
     * Receives errors, auth results and dictionary results; it is null until setSdkCallBack, and
     * release sets it back to null, so most paths check it before calling.
     */
    private SdkCallBack sdkCallBack;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Read by getCurrentUrl on every request; it defaults to RELEASE, so apiHost is used until
     * setUrlType or setUrlTypeAndUrls changes it.
     */
    private UrlType urlType = UrlType.RELEASE;
    /**
     * When true, request methods use /open-api/s/v1 paths and getToken returns an empty string; a
     * successful login sets it false and a successful sdkAuth sets it true.
     */
    private boolean isExternal = true;
    /**
     * Scratch field that each request method overwrites before passing it on; it only ever holds
     * the most recently built URL.
     */
    private String requestUrl = "";
    /**
     * 60 * 1000 = 60000 ms, so a recognition session started by a startAsr method is stopped
     * automatically after 60 seconds unless stopped earlier.
     */
    private long asrTimeOut = 60 * 1000;
    /**
     * Shared by getTtsData and both transText overloads, so the elapsed time logged on a response
     * is measured from the most recent of those calls.
     */
    private Long startTime = 0L;
    /**
     * Cached by getWallet on response code 0 and read through getWalletBean; it stays null until
     * then.
     */
    private WalletBean walletBean;
    /**
     * Cached by getDict on response code 0 and cleared by release.
     */
    private DictResp dictResp;
    // 控制是否输出日志
    private boolean isShowLog = false;
    /**
     * Created in init with the listener below; release sets it to null, so init must run again
     * before startAsrAuto or startAsrSingle can record.
     */
    private AudioRecorder audioRecorder;
    /**
     * Current recognition session: recorder audio and sendAsrSingleData both enqueue into it. Each
     * start method replaces it, and releaseAsr and release set it to null.
     */
    private AsrRecordThread recordByteThread;
    /**
     * Makes a second login call fail while one is pending; it is volatile because the HTTP
     * callback clears it.
     */
    private volatile Boolean isLogining = false;
    private ClipboardManager clipboard;
    /**
     * Forwards each recorded chunk to whichever session is current at that moment; with no session
     * the chunk is dropped. onFinishRecord has no effect here.
     */
    private AudioRecorder.AudioRecorderListener listener = new AudioRecorder.AudioRecorderListener() {
        @Override
        public void onRecording(byte[] audioData) {
            if (recordByteThread != null) {
                recordByteThread.enqueueAudio(audioData);
            }
        }

        @Override
        public void onFinishRecord() {

        }
    };

    /**
     * Bound to the main looper, so the ASR timeouts run their stop methods on the main thread
     * whichever thread started the session.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by startAsrAuto as its timeout. stopAsrAuto and release remove it, so an old timeout
     * cannot stop a later session early.
     */
    private Runnable asrAutoTimeout = () -> stopAsrAuto();
    /**
     * Timeout for the single-recognition sessions, posted by both startAsrSingle variants and
     * removed by stopAsrSingle and release.
     */
    private Runnable asrSingleTimeout = () -> stopAsrSingle();

    /**
     * Logger's enabled state follows isShowLog, which starts false.
     */
    private SdkManager() {
        Logger logger = Logger.instance;
        // 设置为 true 开启日志显示，默认 false
        logger.setEnabled(isShowLog);
        logger.debug("can not initialize me...");
    }

    /**
     * Writes to the Android log only when isShowLog is true; the HTTP callbacks use it to echo raw
     * response bodies.
     */
    private void LogI(String log){
        if (isShowLog)Log.i(TAG,log);
    }

    /**
     * Makes a second sdkAuth call fail while one is pending, mirroring isLogining for login.
     */
    private volatile boolean isAuthing = false;

    /**
     * 根据 UrlType 动态获取当前环境使用的 API base URL。
     */
    private String getCurrentUrl() {
        // DEBUG selects SdkConfig.testHost, and RELEASE or any other value selects
        // SdkConfig.apiHost. The host is read at call time, so setUrlTypeAndUrls takes effect from
        // the next request.
        return urlType == UrlType.DEBUG ? SdkConfig.testHost : SdkConfig.apiHost;
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static SdkManager getInstance() {
        if (manager == null) {
            synchronized (SdkManager.class) {
                if (manager == null) {
                    manager = new SdkManager();
                }
            }
        }
        return manager;
    }

    /**
     * 设置操作回调
     *
     * @param iOperation 接口
     */
    public void addOperationListener(OperationListener iOperation) {
        // Listeners are held by BluetoothController; pair each add with removeOperationListener to
        // stop callbacks.
        BluetoothController.getInstance().addListener(iOperation);
    }

    /**
     * 取消上传图片文件
     */
    public void cancelFileCall(){
        // Cancels whatever call HttpClient holds as current, and is skipped when that is null;
        // imageOcr clears it when its upload ends.
        if (HttpClient.getCurrentCall()!=null)HttpClient.getCurrentCall().cancel();
    }

    /**
     * 关闭 socket 连接
     */
    public void closeSocket() {
        SocketClient.getInstance().close();
    }

    /**
     * Looks up the default adapter if init has not done so yet, and reports an error through
     * onSdkError instead of connecting when there is no adapter or Bluetooth is switched off.
     */
    public void connectDevice(BluetoothDevice device,
                              boolean autoConnectWhenBluetoothOpen) {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            if (sdkCallBack != null) {
                sdkCallBack.onSdkError(100, "未打开蓝牙！", 0);
            }
        } else {
            // On API 31 and above, Bluetooth connection rights are the BLUETOOTH_CONNECT runtime
            // permission; on API 30 and below, fine location is checked instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (context.checkSelfPermission(
                        Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (sdkCallBack != null) {
                        sdkCallBack.onSdkError(ErrorCode.PERMISSION_ERROR, "未检测到连接权限！", 0);
                    }
                    return;
                }
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                if (context.checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (sdkCallBack != null) {
                        sdkCallBack.onSdkError(ErrorCode.PERMISSION_ERROR, "未检测到低版本所需的定位权限！", 0);
                    }
                    return;
                }
            }
            BluetoothController.getInstance().connect(device,
                    autoConnectWhenBluetoothOpen);
        }
    }

    /**
     * 打开 socket 连接
     */
    public void connectSocket(String deviceId, String userId, SocketType socketType, MessageCallBack callBack) {
        // Builds <wsHost>/ws-speech?type=<socketType.code>&token=<authToken>&from=<deviceId>. The
        // token is read at call time, and string concatenation turns a null token, as before any
        // login, into the text "null".
        String url = SdkConfig.wsHost + "/ws-speech?type=" + socketType.code + "&token=" + SdkConfig.authToken + "&from=" + deviceId;
        // The to parameter is appended only for a non-empty userId; both null and "" leave it out.
        if (!TextUtils.isEmpty(userId)) {
            url = url + "&to=" + userId;
        }
        SocketClient.getInstance().connect(url, socketType, callBack);
    }

    /**
     * 复制内容到剪贴板
     */
    public void copy(String orderNo) {
        try {
            ClipData clip = ClipData.newPlainText(null, orderNo);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            if (sdkCallBack != null) {
                sdkCallBack.onSdkError(ErrorCode.SDK_FAIL, e.getMessage(), 0);
            }
            e.printStackTrace();
        }
    }

    public void disConnectDevice() {
        BluetoothController.getInstance().disconnect();
    }

    public long getAsrTimeOut() {
        return asrTimeOut;
    }

    /**
     * Mirrors SdkConfig.loggedIn. It reads false while login or sdkAuth is pending, because both
     * clear the flag before sending.
     */
    public boolean getAuthStatus() {
        return SdkConfig.loggedIn;
    }

    public String getConnectMac() {
        return BluetoothController.getInstance().fetchDeviceAddress();
    }

    public ConnectState getConnectState() {
        return BluetoothController.getInstance().getConnectState();
    }

    public BluetoothDevice getConnectedDevice() {
        return BluetoothController.getInstance().getConnectedDevice();
    }

    /**
     * Posts an empty body to get-dict, with auth optional. Code 0 caches dictResp and calls
     * onDictResult; any other code goes to onSdkError with the server code as the third argument.
     */
    public void getDict() {
        HttpClient.postJsonOptionalAuth(getCurrentUrl() + "/app-api/system/get-dict", "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (sdkCallBack != null) {
                    sdkCallBack.onSdkError(ErrorCode.SDK_FAIL, e.getMessage(), 0);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogI(res);
                Gson gson = new Gson();
                ResponseBean<DictResp> responseBean = gson.fromJson(
                        res, new TypeToken<ResponseBean<DictResp>>() {
                        }.getType());
                // Caching happens inside this check, so with no sdkCallBack set the dictionary is
                // neither reported nor stored.
                if (sdkCallBack != null) {
                    if (responseBean.getCode() == 0) {
                        dictResp = responseBean.getData();
                        sdkCallBack.onDictResult(0, "请求成功！", responseBean.getData());
                    } else {
                        sdkCallBack.onSdkError(ErrorCode.SDK_FAIL, responseBean.getMsg(),
                                responseBean.getCode());
                    }
                }
            }
        });
    }

    public DictResp getDictResp() {
        return dictResp;
    }

    public String getLastDeviceMac() {
        return BluetoothController.getInstance().getDeviceAddress();
    }

    /**
     * 获取登录过期时间
     */
    public long getLoginExpiresTime() {
        return SdkConfig.tokenExpireTime;
    }

    /**
     * 查询正式地址
     */
    public String getReleaseUlr() {
        return SdkConfig.apiHost;
    }

    public boolean getServiceInit() {
        return BluetoothController.getInstance().isServiceBound();
    }

    /**
     * 查询休眠时间
     */
    public void getSleepTime() {
        BluetoothController.getInstance().sendVersionQuery();
    }

    /**
     * 查询测试地址
     */
    public String getTestUlr() {
        return SdkConfig.testHost;
    }

    /**
     * 获取token
     */
    public String getToken() {
        // In open-api mode (isExternal true) this returns an empty string whatever token is held;
        // after a successful login it returns the access token.
        return isExternal ? "" : SdkConfig.authToken;
    }

    /**
     * Synthesizes speech and hands the whole response body to ttsCallBack as raw bytes. The
     * endpoint is synthesis-pcm in open-api mode and b-synthesis otherwise.
     */
    public void getTtsData(String text, String type, LangVoice soundType, TTSCallBack ttsCallBack) {
        // LangVoice.MAN maps to 1; any other value, including null, maps to 0.
        int ttsSex = (soundType == LangVoice.MAN) ? 1 : 0;
        TtsReq req = new TtsReq(text, type, ttsSex);
        if (isExternal) {
            requestUrl = getCurrentUrl() + "/open-api/s/v1/synthesis-pcm";
        } else {
            requestUrl = getCurrentUrl() + "/app-api/speech/b-synthesis";
        }
        startTime = System.currentTimeMillis();
        HttpClient.postJson(requestUrl, new Gson().toJson(req), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (ttsCallBack != null) {
                    ttsCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.instance.info("耗时：" + (System.currentTimeMillis() - startTime));
                // A non-2xx status is reported with the HTTP reason phrase, and the body is not
                // read.
                if (!response.isSuccessful()) {
                    response.close();
                    ttsCallBack.onFailed(ErrorCode.SDK_FAIL, response.message());
                    return;
                }
                try {
                    // The body is copied in 2048-byte reads until read returns -1. For example, a
                    // 5000-byte body arrives as 2048, 2048 and 904 bytes.
                    byte[] buffer = new byte[2048];
                    int len;
                    InputStream inputStream = response.body().byteStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    ttsCallBack.onSuccess(out.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                    ttsCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * 获取当前设备用户的钱包接口
     */
    public void getWallet(WalletCallBack walletCallBack) {
        // GET with a bearer token. The path is always the app-api wallet path, whatever isExternal
        // says.
        requestUrl = getCurrentUrl() + "/app-api/pay/wallet/get";
        HttpClient.getWithBearer(requestUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (walletCallBack != null) {
                    walletCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogI(res);
                try {
                    Gson gson = new Gson();
                    ResponseBean<WalletBean> responseBean = gson.fromJson(
                            res, new TypeToken<ResponseBean<WalletBean>>() {
                            }.getType());
                    // With a null walletCallBack the response is parsed but walletBean is not
                    // cached.
                    if (walletCallBack != null) {
                        if (responseBean.getCode() == 0) {
                            walletBean = responseBean.getData();
                            walletCallBack.onSuccess();
                        } else {
                            walletCallBack.onFailed(ErrorCode.SDK_FAIL, responseBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    if (walletCallBack != null) {
                        walletCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                    }
                }
            }
        });
    }

    public WalletBean getWalletBean() {
        return walletBean;
    }

    /**
     * 图片上传解析文本
     */
    public void imageOcr(String filePath, OcrCallBack ocrCallBack) {
        // The file at filePath is uploaded; open-api mode posts to image-analysis under
        // /open-api/s/v1.
        if (isExternal) {
            requestUrl = getCurrentUrl() + "/open-api/s/v1/image-analysis";
        } else {
            requestUrl = getCurrentUrl() + "/app-api/speech/image-analysis";
        }
        HttpClient.uploadFile(requestUrl, filePath, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Clearing the current call on failure means a later cancelFileCall finds nothing
                // from this upload.
                HttpClient.setCurrentCall(null);
                if (ocrCallBack != null) {
                    ocrCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogI(res);
                try {
                    Gson gson = new Gson();
                    ResponseBean<ImageOcrResp> responseBean = gson.fromJson(
                            res, new TypeToken<ResponseBean<ImageOcrResp>>() {
                            }.getType());

                    if (responseBean.getCode() == 0) {
                        if (ocrCallBack != null) {
                            ocrCallBack.onSuccess(responseBean.getData());
                        }
                    } else {
                        if (ocrCallBack != null) {
                            ocrCallBack.onFailed(ErrorCode.SDK_FAIL, responseBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ocrCallBack != null) {
                        ocrCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                    }
                }finally {
                    // Runs on every parsed or failed response, so the finished upload no longer
                    // counts as current.
                    HttpClient.setCurrentCall(null);
                }
            }
        });
    }

    /**
     * 初始化sdk
     */
    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so a passed Activity is not
        // held by the singleton.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context.getApplicationContext();
        BluetoothController.getInstance().initialize(this.context);
        audioRecorder = new AudioRecorder(listener);
        // Without this, copy and sendResult(String) fail and report through onSdkError.
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * 登录
     */
    public void login(String appId, String appSecret, String signature) {
        // The hash check runs locally before any network use; on failure it reports an error and
        // returns with state unchanged.
        if (!Sha256Hex.verifyHash(appId, appSecret, signature)) {
            if (sdkCallBack != null) {
                sdkCallBack.onSdkError(ErrorCode.SDK_FAIL, "请调用下面sdkAuth...", 0);
            }
            return;
        }
        // Only appId is sent; appSecret and signature are used solely in the local check above.
        LoginInfoReq req = new LoginInfoReq(appId);
        // A call made while another login is pending is rejected, and the pending one continues.
        if (isLogining) {
            if (sdkCallBack != null) {
                sdkCallBack.onSdkError(ErrorCode.SDK_FAIL, "正在认证...", 0);
            }
            return;
        }
        Logger.instance.logEvent("login", appId);
        isLogining = true;
        // Both are cleared before sending, so getAuthStatus reads false during the request and
        // stays false if it fails.
        SdkConfig.loggedIn = false;
        SdkConfig.authToken = null;
        HttpClient.postJson(getCurrentUrl() + "/app-api/member/auth/device-login", new Gson().toJson(req), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A network failure resets the guard, reports auth failure and disconnects the
                // device; the report and the disconnect happen only when sdkCallBack is set.
                isLogining = false;
                if (sdkCallBack != null) {
                    sdkCallBack.onAuthResult(false, e.getMessage());
                    disConnectDevice();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogI(res);
                try {
                    Gson gson = new Gson();
                    ResponseBean<LoginInfoResp> responseBean = gson.fromJson(
                            res, new TypeToken<ResponseBean<LoginInfoResp>>() {
                            }.getType());

                    if (responseBean.getCode() == 0) {
                        SdkConfig.loggedIn = true;
                        SdkConfig.authToken = responseBean.getData().getAccessToken();
                        SdkConfig.refreshToken = responseBean.getData().getRefreshToken();
                        SdkConfig.tokenExpireTime = responseBean.getData().getExpiresTime();
                        // From now on, request methods use /app-api paths until a later sdkAuth
                        // succeeds.
                        isExternal = false;
                        if (sdkCallBack != null) {
                            sdkCallBack.onAuthResult(true, String.valueOf(responseBean.getData().getUserId()));
                        }
                        Logger.instance.debug("token updated");
                    } else {
                        Logger.instance.debug("msg=" + responseBean.getMsg());
                        if (sdkCallBack != null) {
                            sdkCallBack.onAuthResult(false, responseBean.getMsg());
                        }
                    }
                    // The guard is reset on both the success and the error-code branch, and in the
                    // catch below.
                    isLogining = false;
                } catch (Exception e) {
                    isLogining = false;
                    e.printStackTrace();
                    if (sdkCallBack != null) sdkCallBack.onAuthResult(false, e.getMessage());
                }
            }

        });
    }

    /**
     * Plays synthesized audio by URL rather than by download. TtsPlayer gets
     * requestUrl?content=<content>&language=<lang>&sex=<0|1>&token=<authToken>; for example
     * content "hi", lang "en" and MAN give content=hi&language=en&sex=1.
     */
    public void playWithMediaPlay(String content, String lang, LangVoice voiceSoundType) {
        int ttsSex = (voiceSoundType == LangVoice.MAN) ? 1 : 0;
        if (isExternal) {
            requestUrl = getCurrentUrl() + "/open-api/s/v1/synthesis-mp3";
        } else {
            requestUrl = getCurrentUrl() + "/app-api/speech/p-synthesis";
        }
        String query = requestUrl + "?content=" + Uri.encode(content) + "&language=" + lang + "&sex=" + ttsSex;
        // The logged query stops before the token parameter.
        Logger.instance.print("test", query);
        TtsPlayer.getInstance().play(query + "&token=" + SdkConfig.authToken);
    }

    /**
     * 查询电量
     */
    public void queryElectricityLevel() {
        BluetoothController.getInstance().sendStatusQuery();
    }

    /**
     * 刷新token
     */
    public void refreshLogin() {
        // Needs a refresh token stored by an earlier login or sdkAuth. The request posts it as a
        // form field, and isExternal is left as it was, so the endpoint family does not change.
        if (TextUtils.isEmpty(SdkConfig.refreshToken)) {
            if (sdkCallBack != null) sdkCallBack.onSdkError(ErrorCode.SDK_FAIL, "refreshToken=null", 0);
            return;
        }
        Map<String, String> params = new HashMap();
        params.put("refreshToken", SdkConfig.refreshToken);
        HttpClient.postForm(getCurrentUrl() + "/app-api/member/auth/refresh-token", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (sdkCallBack!=null)sdkCallBack.onAuthResult(false, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogI(res);
                try {
                    Gson gson = new Gson();
                    ResponseBean<LoginInfoResp> responseBean = gson.fromJson(
                            res, new TypeToken<ResponseBean<LoginInfoResp>>() {
                            }.getType());

                    if (responseBean.getCode() == 0) {
                        // onAuthResult(true) fires before the new token is stored, so a listener
                        // that reads getToken or getAuthStatus inside it still sees the previous
                        // values.
                        if (sdkCallBack!=null)sdkCallBack.onAuthResult(true, String.valueOf(responseBean.getData().getUserId()));
                        SdkConfig.loggedIn = true;
                        SdkConfig.authToken = responseBean.getData().getAccessToken();
                        SdkConfig.refreshToken = responseBean.getData().getRefreshToken();
                        SdkConfig.tokenExpireTime = responseBean.getData().getExpiresTime();
                        Logger.instance.debug("token updated");
                    } else {
                        if (sdkCallBack!=null)sdkCallBack.onAuthResult(false, responseBean.getMsg());
                        // A non-zero code marks the session logged out but leaves the old token
                        // and refresh token in place.
                        SdkConfig.loggedIn = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sdkCallBack != null) sdkCallBack.onAuthResult(false, e.getMessage());
                }
            }
        });
    }

    /**
     * 释放sdk
     */
    public void release() {
        // Tears down in order: Bluetooth, then the recorder and its listener, the callback, the
        // recognition session, TTS, pending timeouts, the cached dictionary and the socket. init
        // must run again before recording.
        BluetoothController.getInstance().release();
        if (audioRecorder != null) {
            audioRecorder.clearListener();
            audioRecorder.finishRecord();
            audioRecorder = null;
        }
        if (sdkCallBack != null) {
            sdkCallBack = null;
        }
        if (recordByteThread != null) {
            recordByteThread.stopRecording();
            recordByteThread.clearCallback();
            recordByteThread = null;
        }
        TtsPlayer.getInstance().destroy();
        // Removing both timeouts keeps a stop method from firing after release.
        handler.removeCallbacks(asrAutoTimeout);
        handler.removeCallbacks(asrSingleTimeout);
        dictResp = null;
        SocketClient.getInstance().close();
        // The socket is closed first, then its callback is removed.
        SocketClient.getInstance().removeCallback();
    }

    /**
     * 释放sdk的asr连接
     */
    public void releaseAsr() {
        // Stops and drops the session but neither finishes the recorder nor removes a pending
        // timeout; when that timeout fires, its stop method finds no session and only finishes the
        // recorder.
        if (recordByteThread != null) {
            recordByteThread.stopRecording();
            recordByteThread.clearCallback();
            recordByteThread = null;
        }
    }


    public void releaseSocket() {
        // Removes the message callback but leaves the connection open; closeSocket is what closes
        // it.
        SocketClient.getInstance().removeCallback();
    }

    /**
     * 移除操作回调
     *
     * @param iOperation 接口
     */
    public void removeOperationListener(OperationListener iOperation) {
        BluetoothController.getInstance().removeListener(iOperation);
    }

    /**
     * Signed auth: sdkId and sdkSecret go both in the JSON body and to postSigned, along with the
     * caller's sign and ts, the current time in ms and HttpClient.generateRandomHex(10). Success
     * sets isExternal to true, so open-api paths are used from then on.
     */
    public void sdkAuth(String sdkId, String sdkSecret, String sign, String ts) {
        SdkAuthReq req = new SdkAuthReq(sdkId, sdkSecret);
        if (isAuthing) {
            if (sdkCallBack != null) sdkCallBack.onSdkError(ErrorCode.SDK_FAIL, "正在认证...", 0);
            return;
        }
        Logger.instance.logEvent("SdkAuth", sdkId);
        isAuthing = true;
        SdkConfig.loggedIn = false;
        // As in login, state is cleared before sending, so a failed auth leaves the SDK logged
        // out.
        SdkConfig.authToken = null;
        HttpClient.postSigned(getCurrentUrl() + "/open-api/a/v1/auth-token", new Gson().toJson(req), sign, ts, String.valueOf(System.currentTimeMillis()), HttpClient.generateRandomHex(10), sdkId, sdkSecret, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Both guards are reset on a network failure.
                isLogining = false;
                isAuthing = false;
                if (sdkCallBack != null) {
                    sdkCallBack.onAuthResult(false, e.getMessage());
                    disConnectDevice();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    Gson gson = new Gson();
                    ResponseBean<LoginInfoResp> responseBean = gson.fromJson(res, new TypeToken<ResponseBean<LoginInfoResp>>() {
                    }.getType());

                    if (responseBean.getCode() == 0) {
                        // Success stores the same token fields as login.
                        isExternal = true;
                        SdkConfig.loggedIn = true;
                        SdkConfig.authToken = responseBean.getData().getAccessToken();
                        SdkConfig.refreshToken = responseBean.getData().getRefreshToken();
                        SdkConfig.tokenExpireTime = responseBean.getData().getExpiresTime();
                        if (sdkCallBack != null) {
                            sdkCallBack.onAuthResult(true, String.valueOf(responseBean.getData().getUserId()));
                        }
                        Logger.instance.debug("token updated");
                    } else {
                        Logger.instance.debug("msg=" + responseBean.getMsg());
                        if (sdkCallBack != null) {
                            sdkCallBack.onAuthResult(false, responseBean.getMsg());
                        }
                    }
                    isAuthing = false;
                } catch (Exception e) {
                    isAuthing = false;
                    e.printStackTrace();
                    if (sdkCallBack != null) sdkCallBack.onAuthResult(false, e.getMessage());
                }
            }
        });
    }

    /**
     * 向当前ASR任务发送音频数据
     */
    public void sendAsrSingleData(byte[] data) {
        // Feeds caller-supplied bytes to the current session and drops them when there is none; it
        // pairs with startAsrSingle2, which does not record.
        if (recordByteThread != null) {
            recordByteThread.enqueueAudio(data);
        }
    }

    /**
     * 操作时发送结果
     */
    public void sendResult() {
        // Takes no input and sends only BluetoothController's power query.
        BluetoothController.getInstance().sendPowerQuery();
    }

    /**
     * 发送 socket 数据
     */
    public void sendSocketData(byte[] data) {
        SocketClient.getInstance().sendBytes(data);
    }

    /**
     * 设置操作回调
     *
     * @param sdkCallBack 接口
     */
    public void setSdkCallBack(SdkCallBack sdkCallBack) {
        this.sdkCallBack = sdkCallBack;
    }

    /**
     * 设置休眠时间
     */
    public void setSleepTime(int time) {
        BluetoothController.getInstance().setSleepTime(time);
    }

    /**
     * 动态设置socket服务器地址
     */
    public void setSocketBaseUrl(String baseWsUrl) {
        // connectSocket reads this at call time, so the new host applies from the next connect.
        SdkConfig.wsHost = baseWsUrl;
    }

    /**
     * 选择sdk使用的环境
     */
    public void setUrlType(UrlType urlType) {
        this.urlType = urlType;
    }

    /**
     * 动态配置调试和正式环境接口地址
     */
    public void setUrlTypeAndUrls(UrlType urlType, String releaseUrl, String testUrl) {
        // The hosts are static SdkConfig fields shared with getReleaseUlr and getTestUlr, and
        // getCurrentUrl reads them on the next request.
        this.urlType = urlType;
        SdkConfig.apiHost = releaseUrl;
        SdkConfig.testHost = testUrl;
    }

    public void initLogFile(String logDir) {
        Logger.instance.setLogDir(logDir);
    }

    /**
     * 开始自动语音识别翻译
     */
    public void startAsrAuto(String from, String to, ASRCallback asrCallback) {
        // Stops any previous session and cancels its timeout before building a new one.
        stopAsrAuto();
        // Stops TTS playback before the microphone starts.
        TtsPlayer.getInstance().stop();
        int result = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED) {
            if (isExternal) {
                requestUrl = getCurrentUrl() + "/open-api/s/v1/auto-recognize";
            } else {
                requestUrl = getCurrentUrl() + "/app-api/speech/auto-recognize";
            }
            // from and to go into the session, which posts to auto-recognize.
            recordByteThread = new AsrRecordThread(requestUrl, from, to, asrCallback);
            // The session is created and submitted before startRecord, so the listener has a
            // target from the first chunk.
            SharedInstances.getLargePool().execute(recordByteThread);
            audioRecorder.startRecord();
            // Schedules stopAsrAuto after asrTimeOut ms, that is 60 s by default.
            handler.postDelayed(asrAutoTimeout, asrTimeOut);
        } else {
            // When mic permission is denied, no session is created and asrCallback gets code 300.
            asrCallback.onFailed(ErrorCode.PERMISSION_ERROR, "请检查录音 mic权限");
        }
    }

    /**
     * 开始单一语音识别 单一翻译
     */
    public void startAsrSingle(String lang, ASRCallback asrCallback) {
        // Stops any previous session and cancels its timeout, as startAsrAuto does.
        stopAsrSingle();
        TtsPlayer.getInstance().stop();
        int result = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED) {
            if (isExternal) {
                requestUrl = getCurrentUrl() + "/open-api/s/v1/single-recognize";
            } else {
                requestUrl = getCurrentUrl() + "/app-api/speech/single-recognize";
            }
            // Single recognition passes only lang, with an empty target language.
            recordByteThread = new AsrRecordThread(requestUrl, lang, "", asrCallback);
            SharedInstances.getLargePool().execute(recordByteThread);
            audioRecorder.startRecord();
            handler.postDelayed(asrSingleTimeout, asrTimeOut);
        } else {
            asrCallback.onFailed(ErrorCode.PERMISSION_ERROR, "请检查录音 mic权限");
        }
    }

    /**
     * 启动单次ASR识别（不开启录音），启动后调用 sendAsrSingleData() 进行数据传输
     */
    public void startAsrSingle2(String lang, ASRCallback asrCallback) {
        // Checks mic permission and sets a timeout even though it never records; the caller
        // supplies audio with sendAsrSingleData. TTS is not stopped here.
        int result = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED) {
            if (isExternal) {
                requestUrl = getCurrentUrl() + "/open-api/s/v1/single-recognize";
            } else {
                requestUrl = getCurrentUrl() + "/app-api/speech/single-recognize";
            }
            recordByteThread = new AsrRecordThread(requestUrl, lang, "", asrCallback);
            SharedInstances.getLargePool().execute(recordByteThread);
            // When it fires, stopAsrSingle also calls audioRecorder.finishRecord, though this mode
            // never started the recorder.
            handler.postDelayed(asrSingleTimeout, asrTimeOut);
        } else {
            asrCallback.onFailed(ErrorCode.PERMISSION_ERROR, "请检查录音 mic权限");
        }
    }

    public void startAuthSpe() {
        // Sends BluetoothController's time-sync command.
        BluetoothController.getInstance().sendTimeSync();
    }

    /**
     * 停止ASR自动
     */
    public void stopAsrAuto() {
        // Each step is null-checked, so this can run with no session or before init, as
        // startAsrAuto does on every start.
        if (recordByteThread != null) {
            // The session reference is kept after stopping, so sendAsrSingleData and the recorder
            // listener still enqueue into it until the next start or releaseAsr.
            recordByteThread.stopRecording();
        }
        if (audioRecorder != null) {
            audioRecorder.finishRecord();
        }
        handler.removeCallbacks(asrAutoTimeout);
    }

    /**
     * 停止ASR单一
     */
    public void stopAsrSingle() {
        if (recordByteThread != null) {
            recordByteThread.stopRecording();
        }
        if (audioRecorder != null) {
            audioRecorder.finishRecord();
        }
        handler.removeCallbacks(asrSingleTimeout);
    }


    /**
     * Serializes imageTransReq as the body, with auth optional; on code 0 the callback receives a
     * map from string keys to lists of ImageTransReq.Response.
     */
    public void transOcrText(ImageTransReq imageTransReq, OcrTransCallBack ocrCallBack) {
        if (isExternal) {
            requestUrl = getCurrentUrl() + "/open-api/s/v1/batch-translate";
        } else {
            requestUrl = getCurrentUrl() + "/app-api/speech/batch-translate";
        }

        HttpClient.postJsonOptionalAuth(requestUrl, new Gson().toJson(imageTransReq), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (ocrCallBack != null) {
                    ocrCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogI(res);
                try {
                    Gson gson = new Gson();
                    ResponseBean<HashMap<String, ArrayList<ImageTransReq.Response>>> responseBean = gson.fromJson(
                            res, new TypeToken<ResponseBean<HashMap<String, ArrayList<ImageTransReq.Response>>>>() {
                            }.getType());
                    if (responseBean.getCode() == 0) {
                        if (ocrCallBack != null) {
                            ocrCallBack.onSuccess(responseBean.getData());
                        }
                    } else {
                        if (ocrCallBack != null) {
                            ocrCallBack.onFailed(ErrorCode.SDK_FAIL, responseBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ocrCallBack != null) {
                        ocrCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 根据文本进行 translated
     */
    @Deprecated
    public void transText(String text, String from, String to, NMTCallBack nmtCallBack) {
        // Builds the request without a speed flag; otherwise it follows the same path as the
        // overload that takes speed.
        TransReq req = new TransReq(text, from, to);

        if (isExternal) {
            requestUrl = getCurrentUrl() + "/open-api/s/v1/translate";
        } else {
            requestUrl = getCurrentUrl() + "/app-api/speech/translate";
        }
        startTime = System.currentTimeMillis();
        HttpClient.postJson(requestUrl, new Gson().toJson(req), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (nmtCallBack != null) {
                    nmtCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogI(res);
                Logger.instance.info("耗时：" + (System.currentTimeMillis() - startTime));
                try {
                    Gson gson = new Gson();
                    ResponseBean<TransResp> responseBean = gson.fromJson(
                            res, new TypeToken<ResponseBean<TransResp>>() {
                            }.getType());

                    if (responseBean.getCode() == 0) {
                        if (nmtCallBack != null) {
                            nmtCallBack.onSuccess(responseBean.getData());
                        }
                    } else {
                        if (nmtCallBack != null) {
                            nmtCallBack.onFailed(ErrorCode.SDK_FAIL, responseBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (nmtCallBack != null) {
                        nmtCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                    }
                }
            }

        });
    }



    /**
     * Copies text to the clipboard, then sends the power query; a clipboard exception skips the
     * query and goes to onSdkError.
     */
    public void sendResult(String text) {
        try {
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
            sendResult();
        } catch (Exception e) {
            if (sdkCallBack != null) {
                sdkCallBack.onSdkError(ErrorCode.SDK_FAIL, e.getMessage(), 0);
            }
            e.printStackTrace();
        }
    }

    /**
     * 发送 socket 数据
     */
    public void sendSocketData(String data) {
        // Text counterpart of the byte[] overload, sent through the same SocketClient connection.
        SocketClient.getInstance().sendText(data);
    }

    /**
     * 根据文本进行 translated
     */
    public void transText(String text, String from, String to, Boolean speed, NMTCallBack nmtCallBack) {
        // speed is a boxed Boolean handed to TransReq as given, so null passes through unchanged.
        TransReq req = new TransReq(text, from, to, speed);

        if (isExternal) {
            requestUrl = getCurrentUrl() + "/open-api/s/v1/translate";
        } else {
            requestUrl = getCurrentUrl() + "/app-api/speech/translate";
        }
        startTime = System.currentTimeMillis();
        HttpClient.postJson(requestUrl, new Gson().toJson(req), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (nmtCallBack != null) {
                    nmtCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogI(res);
                // Elapsed time is measured from the shared startTime set just before the request.
                Logger.instance.info("耗时：" + (System.currentTimeMillis() - startTime));
                try {
                    Gson gson = new Gson();
                    ResponseBean<TransResp> responseBean = gson.fromJson(
                            res, new TypeToken<ResponseBean<TransResp>>() {
                            }.getType());

                    if (responseBean.getCode() == 0) {
                        if (nmtCallBack != null) {
                            nmtCallBack.onSuccess(responseBean.getData());
                        }
                    } else {
                        if (nmtCallBack != null) {
                            nmtCallBack.onFailed(ErrorCode.SDK_FAIL, responseBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (nmtCallBack != null) {
                        nmtCallBack.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
                    }
                }
            }

        });
    }
}
