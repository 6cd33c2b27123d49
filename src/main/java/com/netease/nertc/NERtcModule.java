/*
 * Bridges a uni-app JavaScript page to the NERtc real-time audio and video SDK. Each @UniJSMethod
 * reads a fastjson JSONObject or a primitive from JS and calls the NERtcEx singleton. Results go
 * back either as a direct return value (the uiThread = false getters) or as a global event sent
 * through sendEvent. SDK callbacks arrive on iNERtcCallbackEx and statsObserver, which flatten SDK
 * objects into maps and lists and forward them through the same sendEvent path. Video views are
 * not created here: they are looked up in the shared NERtcVideoViewStore, styled, then bound to
 * the engine. Screen sharing and loopback recording need media-projection consent, so they either
 * reuse a cached consent Intent or start the system dialog and finish in onActivityResult.
 */
package com.netease.nertc;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.netease.lava.nertc.sdk.LastmileProbeResult;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.stats.NERtcAudioLayerRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioLayerSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoLayerRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoLayerSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcTextureView;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine is reached through NERtcEx.getInstance() on every call rather than held in a field.
 * The only per-module state is the cached projection consent, the pending screen config and the
 * init flag below. Callback events reach JS only after setupEngineWithContext, because that is
 * where iNERtcCallbackEx is handed to the engine.
 */
public class NERtcModule<T> extends UniModule {
    /**
     * Tag for every log line written by this class, including lines from the anonymous callback
     * objects and from the static createScreenCaptureIntent.
     */
    static String TAG = "NERtcModule";

    /**
     * The two request codes let onActivityResult tell which flow a consent answer belongs to: 1000
     * resumes screen capture and 1001 resumes loopback recording. A result with any other request
     * code is logged and otherwise ignored.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 1000;
    private static final int LOOP_BACK_START_CODE = 1001;

    /**
     * Consent Intent returned by the media-projection dialog. It is stored only after a granted
     * screen-capture request, and later startScreenCapture or enableLoopbackRecording(true) calls
     * reuse it to skip the dialog. destroyEngine and leaveChannel reset it to null, which forces a
     * fresh consent next time.
     */
    private Intent mediaProjectionIntent = null;

    /**
     * Set true only when init returned without throwing, and set false when setupEngineWithContext
     * catches an exception. destroyEngine leaves it unchanged.
     */
    private boolean mIsInited = false;

    /**
     * Encoder settings for the pending or current screen capture. startScreenCapture fills it
     * before consent is requested, and startScreenCaptureInter reads it once consent is available,
     * which may be later in onActivityResult. stopScreenCapture sets it back to null.
     */
    private NERtcScreenConfig screenConfig;

    /**
     * NERtc uniapp 前缀
     */
    @UniJSMethod(uiThread = false)
    public String prefix() {
        // With uiThread = false the string goes back to JS synchronously. sendEvent also puts it
        // in front of every event name with no separator.
        return "com.netease.nertc";
    }

    /**
     * Packs the varargs into a list under the key "data" and fires a global event named prefix()
     * followed directly by eventName. For example, sendEvent("onApiCallExecuted", "joinChannel",
     * 0) delivers {"data": ["joinChannel", 0]}. A call with no extra arguments delivers an empty
     * list.
     */
    public void sendEvent(String eventName, Object... args) {
        List params = Arrays.asList(args);
        Map map = new HashMap();
        map.put("data", params);
        // The event is skipped, not queued, when the page instance is already destroyed. Anything
        // raised after teardown, including SDK callbacks and stats, is therefore lost.
        if (!mWXSDKInstance.isDestroy()) {
            mWXSDKInstance.fireGlobalEventCallback(prefix() + eventName, map);
        }
    }

    @UniJSMethod(uiThread = true)
    public void nertcPrint(String logContent) {
        try {
            // Lets JS write into the same native log as this module under the same tag. A failure
            // is only printed as a stack trace; nothing goes back to JS.
            NERtcLogger.i(TAG, logContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void isServiceEnable(String serviceType) {
        try {
            // Only "FOREGROUND_SERVICE" is recognised. Any other serviceType sends no event at
            // all, so an onServiceEnable listener would never fire. A null serviceType throws in
            // equals and is swallowed by the catch.
            if (serviceType.equals("FOREGROUND_SERVICE")) {
                // The answer goes back asynchronously as onServiceEnable with data
                // ["FOREGROUND_SERVICE", true] or ["FOREGROUND_SERVICE", false], not as a return
                // value.
                int result = ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.FOREGROUND_SERVICE);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    sendEvent("onServiceEnable","FOREGROUND_SERVICE", true);
                } else {
                    sendEvent("onServiceEnable","FOREGROUND_SERVICE", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void setParameters(JSONObject paramsStr) {
        try {
            NERtcLogger.i(TAG, "[uniapp] setParameters params= " + paramsStr.toString());

            // Each call applies at most one of three groups, checked in order: "internal" wins
            // over "keyVideoLocalPreviewMirror", which wins over "keyAudioAINSEnable". If none of
            // the three keys is present, an empty NERtcParameters is still passed to the engine.
            NERtcParameters params = new NERtcParameters();
            // "internal" only acts as a switch; its value is never read. Boolean keys may be
            // missing and are then passed on as null. video_sendonpub_type and record_type are
            // unboxed to int, so if either is missing the unboxing throws, the catch logs it, and
            // nothing reaches the engine.
            if (paramsStr.containsKey("internal")) {
                Boolean videoPreferHwEncoder = paramsStr.getBoolean("video_prefer_hw_encoder");
                Boolean videoPreferHwDecoder = paramsStr.getBoolean("video_prefer_hw_decoder");
                int videoSendonpubType = paramsStr.getInteger("video_sendonpub_type");
                Boolean autoSubscribeAudio = paramsStr.getBoolean("auto_subscribe_audio");
                Boolean recordHostEnable = paramsStr.getBoolean("record_host_enabled");
                Boolean recordAudioEnable = paramsStr.getBoolean("record_audio_enabled");
                Boolean recordVideoEnable = paramsStr.getBoolean("record_video_enabled");
                int recordType = paramsStr.getInteger("record_type");
                Boolean publishSelfStreamEnable = paramsStr.getBoolean("publish_self_stream_enabled");
                Boolean audioProcessingAecEnable = paramsStr.getBoolean("audio_processing_aec_enable");
                Boolean audioProcessingAgcEnable = paramsStr.getBoolean("audio_processing_agc_enable");
                Boolean audioProcessingNsEnable = paramsStr.getBoolean("audio_processing_ns_enable");
                Boolean audioProcessingExternalAudiomixEnable = paramsStr.getBoolean("audio_processing_external_audiomix_enable");
                Boolean audioProcessingEarphone = paramsStr.getBoolean("audio_processing_earphone");
                String mediaUrl = paramsStr.getString("media_url");
                String quicUrl = paramsStr.getString("quic_url");
                Boolean test1v1 = paramsStr.getBoolean("test_1v1");
                Boolean isDebugServer = paramsStr.getBoolean("is_debug_server");
                Boolean keyTestServerUri = paramsStr.getBoolean("key_test_server_uri");
                Boolean keyAutoSubscribeVideo = paramsStr.getBoolean("auto_subscribe_video");
                Boolean keyDropBandwidthEnable = paramsStr.getBoolean("drop_bandwidth_enabled");
                Boolean keyEncryptingAndCompressingLog = paramsStr.getBoolean("enable_encrypting_and_compressing_log");
                // Most JS key names are passed through unchanged as specialized keys. Two are not:
                // auto_subscribe_audio goes to the engine as key_auto_subscribe_audio, and
                // auto_subscribe_video as key_auto_subscribe_video.
                params.set(NERtcParameters.Key.createSpecializedKey("video_prefer_hw_encoder"), videoPreferHwEncoder);
                params.set(NERtcParameters.Key.createSpecializedKey("video_prefer_hw_decoder"), videoPreferHwDecoder);
                params.set(NERtcParameters.Key.createSpecializedKey("video_sendonpub_type"), videoSendonpubType);
                params.set(NERtcParameters.Key.createSpecializedKey("key_auto_subscribe_audio"), autoSubscribeAudio);
                params.set(NERtcParameters.Key.createSpecializedKey("record_host_enabled"), recordHostEnable);
                params.set(NERtcParameters.Key.createSpecializedKey("record_audio_enabled"), recordAudioEnable);
                params.set(NERtcParameters.Key.createSpecializedKey("record_video_enabled"), recordVideoEnable);
                params.set(NERtcParameters.Key.createSpecializedKey("record_type"), recordType);
                params.set(NERtcParameters.Key.createSpecializedKey("publish_self_stream_enabled"), publishSelfStreamEnable);
                params.set(NERtcParameters.Key.createSpecializedKey("audio_processing_aec_enable"), audioProcessingAecEnable);
                params.set(NERtcParameters.Key.createSpecializedKey("audio_processing_agc_enable"), audioProcessingAgcEnable);
                params.set(NERtcParameters.Key.createSpecializedKey("audio_processing_ns_enable"), audioProcessingNsEnable);
                params.set(NERtcParameters.Key.createSpecializedKey("audio_processing_external_audiomix_enable"), audioProcessingExternalAudiomixEnable);
                params.set(NERtcParameters.Key.createSpecializedKey("audio_processing_earphone"), audioProcessingEarphone);
                params.set(NERtcParameters.Key.createSpecializedKey("media_url"), mediaUrl);
                params.set(NERtcParameters.Key.createSpecializedKey("quic_url"), quicUrl);
                params.set(NERtcParameters.Key.createSpecializedKey("test_1v1"), test1v1);
                params.set(NERtcParameters.Key.createSpecializedKey("is_debug_server"), isDebugServer);
                params.set(NERtcParameters.Key.createSpecializedKey("key_test_server_uri"), keyTestServerUri);
                params.set(NERtcParameters.Key.createSpecializedKey("key_auto_subscribe_video"), keyAutoSubscribeVideo);
                params.set(NERtcParameters.Key.createSpecializedKey("drop_bandwidth_enabled"), keyDropBandwidthEnable);
                params.set(NERtcParameters.Key.createSpecializedKey("enable_encrypting_and_compressing_log"), keyEncryptingAndCompressingLog);
            } else if (paramsStr.containsKey("keyVideoLocalPreviewMirror")) {
                Boolean aBoolean = paramsStr.getBoolean("keyVideoLocalPreviewMirror");
                params.set(NERtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR, aBoolean);
            } else if (paramsStr.containsKey("keyAudioAINSEnable")) {
                Boolean aBoolean = paramsStr.getBoolean("keyAudioAINSEnable");
                params.set(NERtcParameters.KEY_AUDIO_AI_NS_ENABLE, aBoolean);
            }
            // Runs for every branch that did not throw, including the case where no recognised key
            // was found and params is still empty.
            NERtcEx.getInstance().setParameters(params);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] setParameters error: " + e);
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void setupEngineWithContext(JSONObject paramsStr) {
        // A null argument is reported as onError with data [1, message], and the engine stays
        // uninitialised.
        if (paramsStr == null) {
            sendEvent("onError", 1, "[uniapp] setupEngineWithContext: param invalid");
            return;
        }
        try {
            NERtcLogger.i(TAG, "[uniapp] setupEngineWithContext params= " + paramsStr.toString());
            String appKey = paramsStr.getString("appKey");
            String logPath = paramsStr.getString("logDir");
            // getIntValue returns 0 for a missing logLevel instead of throwing, unlike the
            // getInteger-based reads elsewhere in this class. appKey and logDir may come through
            // as null.
            Integer logLevel = paramsStr.getIntValue("logLevel");
            NERtcOption option = new NERtcOption();
            option.logDir = logPath;
            option.logLevel = logLevel;
            Context ctx = mWXSDKInstance.getContext();
            // iNERtcCallbackEx is registered here. Every SDK event this module forwards, from
            // onJoinChannel to onRecvSEIMsg, depends on this call having succeeded. The context is
            // the uni-app page's own context.
            NERtcEx.getInstance().init(ctx, appKey, iNERtcCallbackEx, option);
            mIsInited = true;
            // 设置业务场景
            NERtcParameters param2 = new NERtcParameters();
            // The scenario value 12 is applied through a specialized key in a separate
            // setParameters call right after init. It sits in the same try block, so if init
            // throws, this step is skipped as well.
            param2.set(NERtcParameters.Key.createSpecializedKey("sdk.business.scenario.type"), 12);
            NERtcEx.getInstance().setParameters(param2);
        } catch (Exception ex) {
            NERtcLogger.e(TAG, "[uniapp] setupEngineWithContext error: " + ex);
            ex.printStackTrace();
            mIsInited = false;
        }
    }

    @UniJSMethod(uiThread = true)
    public void destroyEngine() {
        NERtcLogger.i(TAG, "[uniapp] destroyEngine()");
        // Dropping the cached consent Intent means screen capture or loopback recording on a later
        // engine asks the user again.
        mediaProjectionIntent = null;
        NERtcEx.getInstance().release();
        // Always reports 0. No result from release() is read, so this event does not tell JS
        // whether release succeeded.
        sendEvent("onApiCallExecuted", "destroyEngine", 0);
    }

    @UniJSMethod(uiThread = true)
    public void setStatsObserver(boolean isOpen) {
        NERtcLogger.i(TAG, "[uniapp] setStatsObserver() enable: " + isOpen);
        // true hands the engine statsObserver, whose methods are the only source of the
        // onRtcStats, onLocalAudioStats, onRemoteAudioStats, onLocalVideoStats, onRemoteVideoStats
        // and onNetworkQuality events. false passes null instead.
        if (isOpen) {
            NERtcEx.getInstance().setStatsObserver(statsObserver);
        } else {
            NERtcEx.getInstance().setStatsObserver(null);
        }
    }

    /**
     * 上传应用层信息方法
     */
    @UniJSMethod(uiThread = true)
    public void uploadSdkInfo() {
        try {
            NERtcLogger.i(TAG, "[uniapp] uploadSdkInfo()");
            // Any exception is only printed; no event is sent either way.
            NERtcEx.getInstance().uploadSdkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取引擎当前的连接状态
     */
    @UniJSMethod(uiThread = false)
    public int getConnectionState() {
        try {
            // Runs with uiThread = false, so the state is returned synchronously. If the engine
            // call throws, 0 is returned, which JS cannot tell apart from a real state of 0.
            int ret = NERtcEx.getInstance().getConnectionState();
            NERtcLogger.i(TAG, "[uniapp] getConnectionState() connectState: " + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @UniJSMethod(uiThread = true)
    public void setChannelProfile(int profile) {
        try {
            NERtcLogger.i(TAG, "[uniapp] setChannelProfile channelProfile=" + profile);
            // The int is passed through unchanged, and the engine's return code is echoed as
            // onApiCallExecuted ["setChannelProfile", ret]. An exception is only logged.
            int ret = NERtcEx.getInstance().setChannelProfile(profile);
            NERtcLogger.i(TAG, "[uniapp] setChannelProfile result= " + ret);
            sendEvent("onApiCallExecuted", "setChannelProfile", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] setChannelProfile error: " + e);
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void setClientRole(int role) {
        try {
            NERtcLogger.i(TAG, "[uniapp] setClientRole role=" + role);
            // Same pattern as setChannelProfile: the role int is passed through unchanged, the
            // return code is echoed, and an exception is only logged.
            int ret = NERtcEx.getInstance().setClientRole(role);
            NERtcLogger.i(TAG, "[uniapp] setClientRole result= " + ret);
            sendEvent("onApiCallExecuted", "setClientRole", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] setClientRole error: " + e);
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void joinChannel(JSONObject paramsStr) {
        try {
            NERtcLogger.i(TAG, "[uniapp] joinChannel 加入房间 params = " + paramsStr.toString());
            // token and channelName may be null. myUid is unboxed from getLong, so if it is
            // missing the call throws before any join, and only the log records it; no event is
            // sent.
            String token = paramsStr.getString("token");
            String channelName = paramsStr.getString("channelName");
            long uid = paramsStr.getLong("myUid");

            // A non-empty myStringUid overrides myUid after being parsed as a decimal long. For
            // example, myUid 1 with myStringUid "9007199254740993" joins as 9007199254740993, a
            // value a JS number cannot hold exactly. A non-numeric string throws
            // NumberFormatException, the catch logs it, and no join happens. An empty string keeps
            // myUid.
            if (paramsStr.containsKey("myStringUid") ) {
                String myStringUid =  paramsStr.getString("myStringUid");
                if (!myStringUid.isEmpty()) {
                    NERtcLogger.i(TAG, "[uniapp] joinChannel 使用字符串的userID= " + myStringUid);
                    uid = Long.parseLong(myStringUid);
                }
            }
            NERtcLogger.i(TAG, "[uniapp] joinChannel 最终的 uid= " + uid);

            // ret is only the synchronous return code. The engine reports the join itself later
            // through iNERtcCallbackEx.onJoinChannel, which JS receives as the onJoinChannel
            // event.
            int ret = NERtcEx.getInstance().joinChannel(token, channelName, uid);
            NERtcLogger.i(TAG, "[uniapp] joinChannel result= " + ret);
            sendEvent("onApiCallExecuted", "joinChannel", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] joinChannel error: " + e);
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void leaveChannel() {
        try {
            NERtcLogger.i(TAG, "[uniapp] 离开房间 leaveChannel");
            // Clearing the cached projection consent on leave means each channel session asks for
            // capture consent again.
            mediaProjectionIntent = null;
            int ret = NERtcEx.getInstance().leaveChannel();
            NERtcLogger.i(TAG, "leaveChannel 离开房间 result= " + ret);
            sendEvent("onApiCallExecuted", "leaveChannel", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] leaveChannel error: " + e);
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void setupLocalVideoCanvas(JSONObject paramStr) {
        // Every failure path here reports code -1, except a missing view, which is reported
        // through onVideoCanvas rather than as an error.
        int error = -1;
        if (paramStr == null) {
            sendEvent("onError", error, "setupLocalVideoCanvas: param invalid");
            return;
        }
        try {
            NERtcLogger.i(TAG, "[uniapp] setupLocalVideoCanvas: " + paramStr.toString());
            // isMediaOverlay, mirrorMode and renderMode are unboxed to primitives, so all three
            // keys must be present. A missing one throws and ends in the catch as onError [-1,
            // message].
            boolean isMediaOverlay = paramStr.getBoolean("isMediaOverlay");
            int mirrorMode = paramStr.getInteger("mirrorMode");
            int scalingMode = paramStr.getInteger("renderMode");
            // The view is not created here; it must already be registered in NERtcVideoViewStore.
            // If it is absent, JS gets onVideoCanvas ["local", "video", ""] and the engine is not
            // touched.
            NERtcTextureView videoCanvas = NERtcVideoViewStore.shareInstance().findLocalView();
            if (videoCanvas == null) {
                NERtcLogger.w(TAG, "[uniapp] setupLocalVideoCanvas videoView is null");
                sendEvent("onVideoCanvas", "local", "video", "");
                return;
            }
            if (videoCanvas != null) {
                // The view is set to fill its FrameLayout parent and is centred. Its image is then
                // cleared before mirroring and scaling are applied.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                videoCanvas.setLayoutParams(lp);

                videoCanvas.clearImage();
                // setMirrorMode acts only on 1 and 2. With mirrorMode 0 the view keeps whatever
                // mirroring it already had.
                setMirrorMode(videoCanvas, mirrorMode);
                // renderMode is handed to setScalingType as-is, with no mapping.
                videoCanvas.setScalingType(scalingMode);
                NERtcLogger.i(TAG, "[uniapp] setupLocalVideoCanvas() videoView设置各种参数, videoView: " + videoCanvas);
            }

            // The store is queried a second time instead of reusing videoCanvas, so whatever the
            // store holds at this moment is what gets bound.
            int ret = NERtcEx.getInstance().setupLocalVideoCanvas(NERtcVideoViewStore.shareInstance().findLocalView());
            NERtcLogger.i(TAG, "[uniapp] setupLocalVideoCanvas() ret= " + ret);
            sendEvent("onApiCallExecuted", "setupLocalVideoCanvas", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] setupLocalVideoCanvas error: " + e.getMessage());
            sendEvent("onError", error, "setupLocalVideoCanvas: " + e.getMessage());
        }


    }

    @UniJSMethod(uiThread = true)
    public void destroyLocalVideoCanvas() {
        int error = -1;
        try {
            // Unbinds the local view by passing a null canvas. The engine's return code goes out
            // as onApiCallExecuted ["destroyLocalVideoCanvas", ret].
            sendEvent("onApiCallExecuted",
                    "destroyLocalVideoCanvas",
                    NERtcEx.getInstance().setupLocalVideoCanvas(null));
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] destroyLocalVideoCanvas error: " + e.getMessage());
            sendEvent("onError", error, "destroyLocalVideoCanvas:" + e.getMessage());
        }

    }

    @UniJSMethod(uiThread = true)
    public void setupRemoteVideoCanvas(JSONObject paramStr) {
        int error = -1;
        try {
            if (paramStr == null) {
                sendEvent("onError", error, "setupRemoteVideoCanvas: param invalid");
                return;
            }
            NERtcLogger.i(TAG, "[uniapp] setupRemoteVideoCanvas params: " + paramStr.toString());
            // userID is read as a string, and a non-empty userStringID replaces it. The string is
            // used as-is for the store lookup but parsed to a long for the engine. So userStringID
            // "0042" finds the view registered under "0042" but binds user 42.
            String userId = paramStr.getString("userID");

            if (paramStr.containsKey("userStringID") ) {
                String userStringID =  paramStr.getString("userStringID");
                if (!userStringID.isEmpty()) {
                    NERtcLogger.i(TAG, "[uniapp] setupRemoteVideoCanvas 使用字符串的userID= " + userStringID);
                    userId = userStringID;
                }
            }

            // These two keys are unboxed, so a missing one throws before the id check runs. It is
            // reported as onError -1, not -3319.
            int mirrorMode = paramStr.getInteger("mirrorMode");
            int scalingMode = paramStr.getInteger("renderMode");

            // A null or empty id is reported with code -3319 instead of -1, and nothing is bound.
            if (TextUtils.isEmpty(userId)) {
                sendEvent("onError", -3319, "setupRemoteVideoCanvas: userId invalid");
                return;
            }

            NERtcLogger.i(TAG, "[uniapp] setupRemoteVideoCanvas userID: " + userId);

            NERtcTextureView videoCanvas = NERtcVideoViewStore.shareInstance().findRemoteView(userId);
            // If no view is registered for this id, JS gets onVideoCanvas ["remote", "video",
            // userId] and the engine is not called.
            if (videoCanvas == null) {
                NERtcLogger.i(TAG, "[uniapp] setupRemoteVideoCanvas 找不到远端userID 对应的view，出现了异常");
                sendEvent("onVideoCanvas", "remote", "video", userId);
                return;
            }
            NERtcLogger.i(TAG, "[uniapp] setupRemoteVideoCanvas videoView: " + videoCanvas);
            // Unlike the local path, no layout params and no clearImage are applied here; only
            // mirroring and scaling are set.
            setMirrorMode(videoCanvas, mirrorMode);

            videoCanvas.setScalingType(scalingMode);

            NERtcLogger.i(TAG, "[uniapp] setupRemoteVideoCanvas userId : " + userId);
            // Long.valueOf throws NumberFormatException for a non-numeric id, and the catch turns
            // it into onError -1.
            int ret = NERtcEx.getInstance().setupRemoteVideoCanvas(videoCanvas, Long.valueOf(userId));
            NERtcLogger.i(TAG, "[uniapp] setupRemoteVideoCanvas 结果 ret : " + ret);
            sendEvent("onApiCallExecuted", "setupRemoteVideoCanvas", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] setupRemoteVideoCanvas error: " + e.getMessage());
            sendEvent("onError", error, "setupRemoteVideoCanvas: " + e.getMessage());
        }

    }

    @UniJSMethod(uiThread = true)
    public void destroyRemoteVideoCanvas(JSONObject paramStr) {
        int error = -1;
        try {
            // There is no null check here. A null paramStr logs "params : null", then throws at
            // getString, which the catch reports as onError -1.
            NERtcLogger.i(TAG, "[uniapp] destroyRemoteVideoCanvas() params : " + paramStr);
            String userId = paramStr.getString("userID");

            if (paramStr.containsKey("userStringID") ) {
                String userStringID =  paramStr.getString("userStringID");
                if (!userStringID.isEmpty()) {
                    NERtcLogger.i(TAG, "[uniapp] destroyRemoteVideoCanvas 使用字符串的userID= " + userStringID);
                    userId = userStringID;
                }
            }


            // Unbinds the user's remote canvas by passing null. The return code is only logged, so
            // success sends no event; only failures reach JS, as onError -1.
            int ret = NERtcEx.getInstance().setupRemoteVideoCanvas(null, Long.valueOf(userId));

            NERtcLogger.i(TAG, "[uniapp] destroyRemoteVideoCanvas() ret : " + ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] destroyRemoteVideoCanvas error: " + e.getMessage());
            sendEvent("onError", error, "destroyRemoteVideoCanvas: " + e.getMessage());
        }

    }

    /**
     * 等效于destroy 远端 + setupLocalVideoCanvas(destroy) + setupRemoteVideoCanvas(setup local)
     */
    @UniJSMethod(uiThread = true)
    public void changeVideoCanvas(JSONObject paramStr) {
        try {
            NERtcLogger.i(TAG, "[uniapp] changeVideoCanvas() params : " + paramStr);
            // Both configs are required. If either key is missing, JS gets onError [-1,
            // "changeVideoCanvas: param invalid"].
            if (paramStr.containsKey("localVideoCanvasConfig") && paramStr.containsKey("remoteVideoCanvasConfig")) {
                JSONObject localSettings = paramStr.getJSONObject("localVideoCanvasConfig");
                JSONObject remoteSettings = paramStr.getJSONObject("remoteVideoCanvasConfig");

                NERtcTextureView localVideoView = NERtcVideoViewStore.shareInstance().findLocalView();
                // Both view lookups come before any engine call. If either view is missing, the
                // method logs and returns with no event and with every binding unchanged.
                if (localVideoView == null) {
                    NERtcLogger.e(TAG, "[uniapp] changeVideoCanvas localVideoView is null");
                    return;
                }

                String remoteUserId = remoteSettings.getString("userID");

                // Same override rule as the other methods: a non-empty userStringID replaces
                // userID for both the store lookup and the parsed engine id.
                if (remoteSettings.containsKey("userStringID")) {
                    String userStringID = remoteSettings.getString("userStringID");
                    if (!userStringID.isEmpty()) {
                        NERtcLogger.i(TAG, "[uniapp] changeVideoCanvas 使用字符串的userID= " + userStringID);
                        remoteUserId = userStringID;
                    }
                }

                NERtcTextureView remoteVideoView = NERtcVideoViewStore.shareInstance().findRemoteView(remoteUserId);
                if (remoteVideoView == null) {
                    NERtcLogger.e(TAG, "[uniapp] changeVideoCanvas 找不到远端userID 对应的remoteVideoView，出现了异常");
                    return;
                }
                // Both existing bindings are removed before any rebinding, so at no point is one
                // view bound as local and remote at once. A non-numeric id throws here after the
                // local binding has already been removed.
                NERtcEx.getInstance().setupLocalVideoCanvas(null);
                NERtcEx.getInstance().setupRemoteVideoCanvas(null, Long.valueOf(remoteUserId));

                // The former remote view takes the local role, styled with localVideoCanvasConfig.
                // Like setupLocalVideoCanvas, it gets full-size centred layout params and a
                // cleared image.
                int localMirrorMode = localSettings.getInteger("mirrorMode");
                int localScalingMode = localSettings.getInteger("renderMode");

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                remoteVideoView.setLayoutParams(lp);

                remoteVideoView.clearImage();
                setMirrorMode(remoteVideoView, localMirrorMode);

                remoteVideoView.setScalingType(localScalingMode);
                NERtcLogger.i(TAG, "[uniapp] changeVideoCanvas() 本端视图View: " + remoteVideoView);

                // The return codes of both rebindings are only logged. This method never sends
                // onApiCallExecuted; JS learns only of failures, through onError -1.
                int ret = NERtcEx.getInstance().setupLocalVideoCanvas(remoteVideoView);
                NERtcLogger.i(TAG, "[uniapp] changeVideoCanvas 重新绘制本端视图 ret : " + ret);


                // The former local view takes the remote role, styled with
                // remoteVideoCanvasConfig. Its layout params and current image are left as they
                // are.
                int remoteMirrorMode = remoteSettings.getInteger("mirrorMode");
                int remoteScalingMode = remoteSettings.getInteger("renderMode");

                setMirrorMode(localVideoView, remoteMirrorMode);

                localVideoView.setScalingType(remoteScalingMode);
                NERtcLogger.i(TAG, "[uniapp] changeVideoCanvas 远端视图View: " + localVideoView);

                int ret2 = NERtcEx.getInstance().setupRemoteVideoCanvas(localVideoView, Long.valueOf(remoteUserId));
                NERtcLogger.i(TAG, "[uniapp] changeVideoCanvas 重新绘制远端视图 ret : " + ret2);


                // The store is rewritten to match the swap, so later findLocalView and
                // findRemoteView(remoteUserId) calls return the swapped views. Calling
                // changeVideoCanvas again with the same user swaps them back.
                NERtcVideoViewStore.shareInstance().addLocalView(remoteVideoView);
                NERtcVideoViewStore.shareInstance().removeRemoteView(remoteUserId);
                NERtcVideoViewStore.shareInstance().addRemoteView(remoteUserId, localVideoView);

            } else {
                sendEvent("onError", -1, "changeVideoCanvas: param invalid");
            }
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] changeVideoCanvas error: " + e.getMessage());
            sendEvent("onError", -1, "changeVideoCanvas: " + e.getMessage());
        }
    }

    @UniJSMethod
    public void setAudioProfile(JSONObject paramStr) {
        try {
            NERtcLogger.i(TAG, "[uniapp] setAudioProfile() params: " + paramStr.toString());
            // profile and scenario are both unboxed to int and must be present. Otherwise the call
            // throws and JS gets onError -1.
            int profile = paramStr.getInteger("profile");
            int scenario = paramStr.getInteger("scenario");

            int ret = NERtcEx.getInstance().setAudioProfile(profile, scenario);
            NERtcLogger.i(TAG, "setAudioProfile 结果: " + ret);

            sendEvent("onApiCallExecuted", "setAudioProfile", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] destroyRemoteVideoCanvas error: " + e.getMessage());
            sendEvent("onError", -1, "setAudioProfile: " + e.getMessage());
        }
    }

    @UniJSMethod
    public void setLocalVideoConfig(JSONObject paramStr) {
        try {
            NERtcLogger.i(TAG, "[uniapp] setLocalVideoConfig " + paramStr);
            // Starts from a fresh NERtcVideoConfig, and only keys present in paramStr overwrite
            // its fields. Omitted settings therefore take the defaults of a new config, not values
            // from an earlier call. A key present with a null value throws on unboxing and ends as
            // onError -1.
            NERtcVideoConfig config = new NERtcVideoConfig();
            if (paramStr.containsKey("maxProfile"))  config.videoProfile = paramStr.getInteger("maxProfile");
            // frameRate is mapped to the enum: 24 gives FRAME_RATE_FPS_24, while an unsupported
            // value such as 20 falls back to FRAME_RATE_FPS_DEFAULT. minFrameRate is passed on as
            // a raw int.
            if (paramStr.containsKey("frameRate"))  config.frameRate = getNERtcVideoFrameRate(paramStr.getInteger("frameRate"));
            if (paramStr.containsKey("minFrameRate"))  config.minFramerate = paramStr.getInteger("minFrameRate");
            if (paramStr.containsKey("bitrate"))  config.bitrate = paramStr.getInteger("bitrate");
            if (paramStr.containsKey("minBitrate"))  config.minBitrate = paramStr.getInteger("minBitrate");
            if (paramStr.containsKey("width"))  config.width = paramStr.getInteger("width");
            if (paramStr.containsKey("height"))  config.height = paramStr.getInteger("height");
            if (paramStr.containsKey("cropMode"))  config.videoCropMode = paramStr.getInteger("cropMode");
            // These three are mapped by the helpers further down, and each falls back to its first
            // value (DEFAULT, AUTO, ADAPTATIVE) for unknown input. Here mirrorMode 0 means the
            // engine's auto mode; in the canvas methods a mirrorMode of 0 leaves the view
            // unchanged.
            if (paramStr.containsKey("degradationPreference"))  config.degradationPrefer = getNERtcDegradationPreference(paramStr.getInteger("degradationPreference"));
            if (paramStr.containsKey("mirrorMode"))  config.mirrorMode = getNERtcVideoMirrorMode(paramStr.getInteger("mirrorMode"));
            if (paramStr.containsKey("orientationMode"))  config.orientationMode = getNERtcVideoOrientationMode(paramStr.getInteger("orientationMode"));
            // The return code is echoed as onApiCallExecuted ["setLocalVideoConfig", ret]. The
            // exception path both prints a stack trace and sends onError -1.
            int ret = NERtcEx.getInstance().setLocalVideoConfig(config);
            NERtcLogger.i(TAG, "[uniapp] setLocalVideoConfig() ret= " + ret);
            sendEvent("onApiCallExecuted", "setLocalVideoConfig", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] setLocalVideoConfig error: " + e.getMessage());
            e.printStackTrace();
            sendEvent("onError", -1, "setLocalVideoConfig: " + e.getMessage());
        }
    }

    @UniJSMethod()
    public void startPreview(NERtcVideoStreamType nertcStreamType) {
        NERtcLogger.i(TAG, "[uniapp] startPreview() streamType: " + nertcStreamType);
        // The stream type arrives as the SDK enum itself. There is no try block, so an exception
        // propagates out of the method instead of becoming an onError event.
        int ret = NERtcEx.getInstance().startVideoPreview(nertcStreamType);
        NERtcLogger.i(TAG, "[uniapp] startPreview 结果: " + ret);
        sendEvent("onApiCallExecuted", "startPreview", ret);
    }

    @UniJSMethod()
    public void stopPreview(NERtcVideoStreamType nertcStreamType) {
        NERtcLogger.i(TAG, "[uniapp] stopPreview() streamType: " + nertcStreamType);
        // Counterpart of startPreview, with the same enum argument and the same lack of exception
        // handling.
        int ret = NERtcEx.getInstance().stopVideoPreview(nertcStreamType);
        NERtcLogger.i(TAG, "[uniapp] stopPreview 结果: " + ret);
        sendEvent("onApiCallExecuted", "stopPreview", ret);
    }

    @UniJSMethod()
    public void enableLocalVideo(JSONObject param) {
        NERtcLogger.i(TAG, "[uniapp] enableLocalVideo: " + param.toString());
        Boolean enable = param.getBoolean("enable");
        int videoStreamType = param.getInteger("videoStreamType");
        // videoStreamType 1 selects the sub stream; every other value, including 0, selects the
        // main stream. Both keys must be present because they are unboxed, and with no try block a
        // missing key throws out of the method.
        if (videoStreamType == 1) {
            int ret = NERtcEx.getInstance().enableLocalVideo(NERtcVideoStreamType.kNERtcVideoStreamTypeSub, enable);
            NERtcLogger.i(TAG, "[uniapp] enableLocalVideo 结果: " + ret);
            sendEvent("onApiCallExecuted", "enableLocalVideo", ret);
        } else {
            int ret = NERtcEx.getInstance().enableLocalVideo(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, enable);
            NERtcLogger.i(TAG, "[uniapp] enableLocalVideo 结果: " + ret);
            sendEvent("onApiCallExecuted", "enableLocalVideo", ret);
        }
    }

    @UniJSMethod()
    public void enableEarback(JSONObject param) {
        NERtcLogger.i(TAG, "[uniapp] enableEarback() enable: " + param.toString());
        // volume is unboxed to int and enable to boolean, so both keys must be present.
        int ret = NERtcEx.getInstance().enableEarback(param.getBoolean("enable"), param.getInteger("volume"));
        NERtcLogger.i(TAG, "[uniapp] enableEarback() 结果: " + ret);
        sendEvent("onApiCallExecuted", "enableEarback", ret);
    }

    @UniJSMethod()
    public void setEarbackVolume(int volume) {
        NERtcLogger.i(TAG, "[uniapp] setEarbackVolume() enable: " + volume);
        // Adjusts the earback volume alone, without touching the enable state set by
        // enableEarback.
        int ret = NERtcEx.getInstance().setEarbackVolume(volume);
        NERtcLogger.i(TAG, "[uniapp] enableEarback() 结果: " + ret);
        sendEvent("onApiCallExecuted", "setEarbackVolume", ret);
    }

    @UniJSMethod()
    public void setSpeakerphoneOn(boolean enable) {
        NERtcLogger.i(TAG, "[uniapp] setSpeakerphoneOn() enable: " + enable);
        int ret = NERtcEx.getInstance().setSpeakerphoneOn(enable);
        NERtcLogger.i(TAG, "[uniapp] setSpeakerphoneOn() 结果: " + ret);
        sendEvent("onApiCallExecuted", "setSpeakerphoneOn", ret);
    }

    /**
     * 开关推流
     */
    @UniJSMethod()
    public void enableMediaPub(boolean enable) {
        NERtcLogger.i(TAG, "[uniapp] enableMediaPub() enable: " + enable);
        // The first argument is fixed at 0, so JS controls only the enable flag.
        int ret = NERtcEx.getInstance().enableMediaPub(0, enable);
        NERtcLogger.i(TAG, "[uniapp] enableMediaPub() 结果: " + ret);
        sendEvent("onApiCallExecuted", "enableMediaPub", ret);
    }

    @UniJSMethod()
    public void setRecordDeviceMute(boolean enable) {
        NERtcLogger.i(TAG, "[uniapp] setRecordDeviceMute() enable: " + enable);
        // The boolean is passed straight through as the engine's mute flag; the result is echoed
        // as onApiCallExecuted.
        int ret = NERtcEx.getInstance().setRecordDeviceMute(enable);
        NERtcLogger.i(TAG, "[uniapp] setRecordDeviceMute() 结果: " + ret);
        sendEvent("onApiCallExecuted", "setRecordDeviceMute", ret);
    }

    @UniJSMethod()
    public void adjustRecordingSignalVolume(int volume) {
        NERtcLogger.i(TAG, "[uniapp] adjustRecordingSignalVolume() volume: " + volume);
        // The volume is forwarded unchanged; no range check happens here.
        int ret = NERtcEx.getInstance().adjustRecordingSignalVolume(volume);
        NERtcLogger.i(TAG, "[uniapp] adjustRecordingSignalVolume() 结果: " + ret);
        sendEvent("onApiCallExecuted", "adjustRecordingSignalVolume", ret);
    }

    @UniJSMethod()
    public void adjustChannelPlaybackSignalVolume(int volume) {
        NERtcLogger.i(TAG, "[uniapp] adjustChannelPlaybackSignalVolume() enable: " + volume);
        // Same pattern as adjustRecordingSignalVolume, applied to channel playback instead of
        // recording.
        int ret = NERtcEx.getInstance().adjustChannelPlaybackSignalVolume(volume);
        NERtcLogger.i(TAG, "[uniapp] adjustChannelPlaybackSignalVolume() 结果: " + ret);
        sendEvent("onApiCallExecuted", "adjustChannelPlaybackSignalVolume", ret);
    }

    @UniJSMethod()
    public void enableAudioVolumeIndication(JSONObject param) {
        NERtcLogger.i(TAG, "[uniapp] enableAudioVolumeIndication: " + param.toString());
        // enable, interval and enableVad are all unboxed and must be present. The resulting levels
        // reach JS through the onLocalAudioVolumeIndication and onRemoteAudioVolumeIndication
        // callbacks further down.
        boolean enable = param.getBoolean("enable");
        int interval = param.getInteger("interval");
        boolean enableVad = param.getBoolean("enableVad");

        int ret = NERtcEx.getInstance().enableAudioVolumeIndication(enable, interval, enableVad);
        NERtcLogger.i(TAG, "[uniapp] enableAudioVolumeIndication 结果: " + ret);
        sendEvent("onApiCallExecuted", "enableAudioVolumeIndication", ret);
    }

    @UniJSMethod()
    public void adjustUserPlaybackSignalVolume(JSONObject param) {
        NERtcLogger.i(TAG, "[uniapp] adjustUserPlaybackSignalVolume: " + param.toString());
        // userID is unboxed to long, and a non-empty userStringID overrides it after decimal
        // parsing. With no try block, a missing id or a non-numeric string throws out of the
        // method.
        long userId = param.getLong("userID");

        if (param.containsKey("userStringID")) {
            String userStringID = param.getString("userStringID");
            if (!userStringID.isEmpty()) {
                NERtcLogger.i(TAG, "[uniapp] adjustUserPlaybackSignalVolume 使用字符串的userID= " + userStringID);
                userId = Long.parseLong(userStringID);
            }
        }
        // volume must be present; it is unboxed when the engine call is built.
        int ret = NERtcEx.getInstance().adjustUserPlaybackSignalVolume(userId, param.getInteger("volume"));
        NERtcLogger.i(TAG, "[uniapp] adjustUserPlaybackSignalVolume 结果: " + ret);
        sendEvent("onApiCallExecuted", "adjustUserPlaybackSignalVolume", ret);
    }

    @UniJSMethod()
    public void startAudioMixing(JSONObject param) {
        try {
            NERtcLogger.i(TAG, "[uniapp] startAudioMixing params: " + param.toString());
            NERtcCreateAudioMixingOption option = new NERtcCreateAudioMixingOption();
            // path is the only required key; if it is missing, JS gets onError -1 and the engine
            // is not called. Every other option field is overwritten only when its key is present,
            // so omitted ones keep the values of a new NERtcCreateAudioMixingOption.
            if (param.containsKey("path")) {
                option.path = param.getString("path");
            } else {
                sendEvent("onError", -1, "startAudioMixing: param invalid");
                return;
            }

            if (param.containsKey("playbackEnabled")) {
                option.playbackEnabled = param.getBoolean("playbackEnabled");
            }
            if (param.containsKey("playbackVolume")) {
                option.playbackVolume = param.getInteger("playbackVolume");
            }
            if (param.containsKey("sendEnabled")) {
                option.sendEnabled = param.getBoolean("sendEnabled");
            }
            if (param.containsKey("sendVolume")) {
                option.sendVolume = param.getInteger("sendVolume");
            }
            if (param.containsKey("loopCount")) {
                option.loopCount = param.getInteger("loopCount");
            }
            if (param.containsKey("startTimeStamp")) {
                option.startTimeStamp = param.getInteger("startTimeStamp");
            }
            if (param.containsKey("progressInterval")) {
                option.progressInterval = param.getInteger("progressInterval");
            }

            // A return of 0 is logged as the mixing task having been created. Later playback state
            // and progress arrive through the onAudioMixingStateChanged and
            // onAudioMixingTimestampUpdate events.
            int ret = NERtcEx.getInstance().startAudioMixing(option);

            NERtcLogger.i(TAG, "[uniapp] startAudioMixing() 结果: " + ret);
            sendEvent("onApiCallExecuted", "startAudioMixing", ret);
            if (ret == 0) {
                NERtcLogger.i(TAG, "[uniapp] startAudioMixing() 创建伴音任务成功: ");
            } else {
                NERtcLogger.i(TAG, "[uniapp] startAudioMixing() 创建伴音任务失败");
            }
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] startAudioMixing() error: " + e);
            e.printStackTrace();
            sendEvent("onError", -1, "startAudioMixing: " + e);
        }
    }

    @UniJSMethod()
    public void stopAudioMixing() {
        NERtcLogger.i(TAG, "[uniapp] stopAudioMixing");
        // Stop, pause and resume take no arguments. Each only echoes the engine's return code and
        // has no exception handling.
        int ret = NERtcEx.getInstance().stopAudioMixing();
        NERtcLogger.i(TAG, "[uniapp] stopAudioMixing() 结果: " + ret);
        sendEvent("onApiCallExecuted", "stopAudioMixing", ret);
    }

    @UniJSMethod()
    public void pauseAudioMixing() {
        NERtcLogger.i(TAG, "[uniapp] pauseAudioMixing");
        int ret = NERtcEx.getInstance().pauseAudioMixing();
        NERtcLogger.i(TAG, "[uniapp] pauseAudioMixing() 结果: " + ret);
        sendEvent("onApiCallExecuted", "pauseAudioMixing", ret);
    }

    @UniJSMethod()
    public void resumeAudioMixing() {
        NERtcLogger.i(TAG, "[uniapp] resumeAudioMixing");
        int ret = NERtcEx.getInstance().resumeAudioMixing();
        NERtcLogger.i(TAG, "[uniapp] resumeAudioMixing() 结果: " + ret);
        sendEvent("onApiCallExecuted", "resumeAudioMixing", ret);
    }

    @UniJSMethod(uiThread = false)
    public int getAudioMixingPlaybackVolume() {
        NERtcLogger.i(TAG, "[uniapp] getAudioMixingPlaybackVolume");
        // The getAudioMixing* getters run with uiThread = false, so JS receives the engine value
        // as a synchronous return. They have no try block and send no event.
        int ret = NERtcEx.getInstance().getAudioMixingPlaybackVolume();
        NERtcLogger.i(TAG, "[uniapp] getAudioMixingPlaybackVolume() volume: " + ret);
        return ret;
    }

    @UniJSMethod()
    public void setAudioMixingPlaybackVolume(int volume) {
        NERtcLogger.i(TAG, "[uniapp] setAudioMixingPlaybackVolume volume: " + volume);
        int ret = NERtcEx.getInstance().setAudioMixingPlaybackVolume(volume);
        NERtcLogger.i(TAG, "[uniapp] setAudioMixingPlaybackVolume() 结果: " + ret);
        sendEvent("onApiCallExecuted", "setAudioMixingPlaybackVolume", ret);
    }

    @UniJSMethod(uiThread = false)
    public int getAudioMixingSendVolume() {
        NERtcLogger.i(TAG, "[uniapp] getAudioMixingSendVolume");
        int ret = NERtcEx.getInstance().getAudioMixingSendVolume();
        NERtcLogger.i(TAG, "[uniapp] getAudioMixingSendVolume() volume: " + ret);
        return ret;
    }

    @UniJSMethod()
    public void setAudioMixingSendVolume(int volume) {
        NERtcLogger.i(TAG, "[uniapp] setAudioMixingSendVolume volume: " + volume);
        int ret = NERtcEx.getInstance().setAudioMixingSendVolume(volume);
        NERtcLogger.i(TAG, "[uniapp] setAudioMixingSendVolume() 结果: " + ret);
        sendEvent("onApiCallExecuted", "setAudioMixingSendVolume", ret);
    }

    @UniJSMethod(uiThread = false)
    public long getAudioMixingDuration() {
        NERtcLogger.i(TAG, "[uniapp] getAudioMixingDuration");
        // Duration and position are returned as longs, while the volume and pitch getters return
        // ints.
        long ret = NERtcEx.getInstance().getAudioMixingDuration();
        NERtcLogger.i(TAG, "[uniapp] getAudioMixingDuration() duration: " + ret);
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public long getAudioMixingCurrentPosition() {
        NERtcLogger.i(TAG, "[uniapp] getAudioMixingCurrentPosition");
        long ret = NERtcEx.getInstance().getAudioMixingCurrentPosition();
        NERtcLogger.i(TAG, "[uniapp] getAudioMixingCurrentPosition() position: " + ret);
        return ret;
    }

    @UniJSMethod()
    public void setAudioMixingPosition(long position) {
        NERtcLogger.i(TAG, "[uniapp] setAudioMixingPosition position: " + position);
        // position is forwarded as a long; the result is echoed as onApiCallExecuted
        // ["setAudioMixingPosition", ret].
        int ret = NERtcEx.getInstance().setAudioMixingPosition(position);
        NERtcLogger.i(TAG, "[uniapp] setAudioMixingPosition() 结果: " + ret);
        sendEvent("onApiCallExecuted", "setAudioMixingPosition", ret);
    }

    @UniJSMethod(uiThread = false)
    public int getAudioMixingPitch() {
        NERtcLogger.i(TAG, "[uniapp] getAudioMixingPitch");
        int ret = NERtcEx.getInstance().getAudioMixingPitch();
        NERtcLogger.i(TAG, "[uniapp] getAudioMixingPitch() pitch: " + ret);
        return ret;
    }

    @UniJSMethod()
    public void setAudioMixingPitch(int pitch) {
        NERtcLogger.i(TAG, "[uniapp] setAudioMixingPitch pitch: " + pitch);
        // Pitch is passed unchanged, with no range check here.
        int ret = NERtcEx.getInstance().setAudioMixingPitch(pitch);
        NERtcLogger.i(TAG, "[uniapp] setAudioMixingPitch() 结果: " + ret);
        sendEvent("onApiCallExecuted", "setAudioMixingPitch", ret);
    }

    @UniJSMethod()
    public void enableLocalAudio(boolean enable) {
        NERtcLogger.i(TAG, "[uniapp] enableLocalAudio " + enable);
        // Forwarded to enableLocalAudio, a different engine call from muteLocalAudioStream used by
        // muteLocalAudio below.
        int ret = NERtcEx.getInstance().enableLocalAudio(enable);
        NERtcLogger.i(TAG, "[uniapp] enableLocalAudio() 结果: " + ret);
        sendEvent("onApiCallExecuted", "enableLocalAudio", ret);
    }

    @UniJSMethod()
    public void muteLocalAudio(boolean enable) {
        NERtcLogger.i(TAG, "[uniapp] muteLocalAudio " + enable);
        // The JS argument named enable is passed as the engine's mute argument for the local audio
        // stream.
        int ret = NERtcEx.getInstance().muteLocalAudioStream(enable);
        NERtcLogger.i(TAG, "[uniapp] muteLocalAudio() 结果: " + ret);
        sendEvent("onApiCallExecuted", "muteLocalAudio", ret);
    }

    @UniJSMethod()
    public void muteLocalVideo(boolean enable) {
        NERtcLogger.i(TAG, "[uniapp] muteLocalVideo " + enable);
        // As with muteLocalAudio, the boolean is handed to muteLocalVideoStream as its mute
        // argument.
        int ret = NERtcEx.getInstance().muteLocalVideoStream(enable);
        NERtcLogger.i(TAG, "[uniapp] muteLocalVideo() 结果: " + ret);
        sendEvent("onApiCallExecuted", "muteLocalVideo", ret);
    }

    @UniJSMethod()
    public void switchCamera() {
        NERtcLogger.i(TAG, "[uniapp] switchCamera");
        // Takes no arguments; only the engine's return code reaches JS.
        int ret = NERtcEx.getInstance().switchCamera();
        NERtcLogger.i(TAG, "[uniapp] switchCamera() 结果: " + ret);
        sendEvent("onApiCallExecuted", "switchCamera", ret);
    }

    /**
     * 设置本地视频辅流显示画布
     */
    @UniJSMethod()
    public void setupLocalSubStreamVideoCanvas(JSONObject paramStr) {
        int error = -1;
        if (paramStr == null) {
            sendEvent("onError", error, "setupLocalSubStreamVideoCanvas: param invalid");
            return;
        }
        try {
            NERtcLogger.i(TAG, "[uniapp] setupLocalSubStreamVideoCanvas params: " + paramStr.toString());
            // Follows setupLocalVideoCanvas but uses the store's sub-stream view, and the three
            // unboxed keys must be present here too. A missing view is reported as onVideoCanvas
            // ["local", "subStreamVideo", ""]. No layout params are applied to the view.
            boolean isMediaOverlay = paramStr.getBoolean("isMediaOverlay");
            int mirrorMode = paramStr.getInteger("mirrorMode");
            int scalingMode = paramStr.getInteger("renderMode");
            NERtcTextureView videoCanvas = NERtcVideoViewStore.shareInstance().findLocalSubStreamView();
            NERtcLogger.i(TAG, "[uniapp] setupLocalSubStreamVideoCanvas");
            if (videoCanvas == null) {
                NERtcLogger.w(TAG, "[uniapp] setupLocalSubStreamVideoCanvas videoView is null");
                sendEvent("onVideoCanvas", "local", "subStreamVideo", "");
                return;
            }
            if (videoCanvas != null) {
                videoCanvas.clearImage();
                setMirrorMode(videoCanvas, mirrorMode);
                videoCanvas.setScalingType(scalingMode);
            }

            // Unlike the main-stream method, the view already fetched is passed on, with no second
            // store lookup.
            int ret = NERtcEx.getInstance().setupLocalSubStreamVideoCanvas(videoCanvas);
            NERtcLogger.i(TAG, "[uniapp] setupLocalSubStreamVideoCanvas() 结果: " + ret);

            sendEvent("onApiCallExecuted", "setupLocalSubStreamVideoCanvas", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] setupLocalSubStreamVideoCanvas error: " + e);
            e.printStackTrace();
            sendEvent("onError", error, "setupLocalSubStreamVideoCanvas: " + e);
        }
    }

    @UniJSMethod()
    public void setupRemoteSubStreamVideoCanvas(JSONObject paramStr) {
        try {
            // The null check is inside the try here, unlike in the local variant, but the outcome
            // is the same onError -1.
            if (paramStr == null) {
                NERtcLogger.e(TAG, "[uniapp] setupRemoteSubStreamVideoCanvas 设置对端的视频辅流的画布：param invalid");
                sendEvent("onError", -1, "setupRemoteSubStreamVideoCanvas: param invalid");
                return;
            }

            String userId = paramStr.getString("userID");

            if (paramStr.containsKey("userStringID") ) {
                String userStringID =  paramStr.getString("userStringID");
                if (!userStringID.isEmpty()) {
                    NERtcLogger.i(TAG, "[uniapp] setupRemoteSubStreamVideoCanvas 使用字符串的userID= " + userStringID);
                    userId = userStringID;
                }
            }

            boolean isMediaOverlay = paramStr.getBoolean("isMediaOverlay");
            int mirrorMode = paramStr.getInteger("mirrorMode");
            int scalingMode = paramStr.getInteger("renderMode");
            // As in setupRemoteVideoCanvas, a null or empty id gives -3319. The unboxed
            // mirrorMode, renderMode and isMediaOverlay are read before this check, so a missing
            // one is reported as -1.
            if (TextUtils.isEmpty(userId)) {
                NERtcLogger.e(TAG, "setupRemoteSubStreamVideoCanvas 设置对端的视频辅流的画布：userId invalid");
                sendEvent("onError", -3319, "setupRemoteSubStreamVideoCanvas: userId invalid");
                return;
            }

            NERtcLogger.i(TAG, "[uniapp] setupRemoteSubStreamVideoCanvas 设置对端的视频辅流的画布：" + userId);
            // The store is keyed by the string id. If nothing is registered, JS gets onVideoCanvas
            // ["remote", "subStreamVideo", userId].
            NERtcTextureView videoCanvas = NERtcVideoViewStore.shareInstance().findRemoteSubStreamView(userId);
            if (videoCanvas == null) {
                NERtcLogger.w(TAG, "[uniapp] setupRemoteSubStreamVideoCanvas 找不到远端 " + userId + " 对应的view，出现了异常");
                sendEvent("onVideoCanvas", "remote", "subStreamVideo", userId);
                return;
            }

            videoCanvas.clearImage();
            setMirrorMode(videoCanvas, mirrorMode);
            videoCanvas.setScalingType(scalingMode);

            // Long.parseLong throws for a non-numeric id, which the catch reports as onError -1.
            int ret = NERtcEx.getInstance()
                    .setupRemoteSubStreamVideoCanvas(videoCanvas, Long.parseLong(userId));

            NERtcLogger.i(TAG, "[uniapp] setupRemoteSubStreamVideoCanvas() 结果: " + ret);
            sendEvent("onApiCallExecuted", "setupRemoteSubStreamVideoCanvas", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] setupRemoteSubStreamVideoCanvas error: " + e.getMessage());
            e.printStackTrace();
            sendEvent("onError", -1, "setupRemoteSubStreamVideoCanvas:" + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void destroyRemoteSubStreamVideoCanvas(JSONObject paramStr) {
        try {
            NERtcLogger.i(TAG, "[uniapp] destroyRemoteSubStreamVideoCanvas params : " + paramStr);
            // A null paramStr throws at getString and becomes onError -1.
            String userId = paramStr.getString("userID");

            if (paramStr.containsKey("userStringID") ) {
                String userStringID =  paramStr.getString("userStringID");
                if (!userStringID.isEmpty()) {
                    NERtcLogger.i(TAG, "[uniapp] destroyRemoteSubStreamVideoCanvas 使用字符串的userID= " + userStringID);
                    userId = userStringID;
                }
            }

            // The engine's return code is discarded, so success sends no event.
            NERtcEx.getInstance().setupRemoteSubStreamVideoCanvas(null, Long.valueOf(userId));
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] destroyRemoteSubStreamVideoCanvas error: " + e.getMessage());
            e.printStackTrace();
            sendEvent("onError", -1, "destroyRemoteSubStreamVideoCanvas:" + e.getMessage());
        }
    }

    @UniJSMethod()
    public void startScreenCapture(JSONObject params) {
        try {
            NERtcLogger.i(TAG, "[uniapp] startScreenCapture() 参数:  " + params);
            // maxProfile, frameRate, bitrate, minBitrate and contentPrefer are unboxed and must be
            // present. minFrameRate is read with getIntValue and becomes 0 when absent.
            int maxProfile = params.getInteger("maxProfile");
            int frameRate = params.getInteger("frameRate");
            int minFrameRate = params.getIntValue("minFrameRate");
            int bitrate = params.getInteger("bitrate");
            int minBitrate = params.getInteger("minBitrate");
            // 0. 保持帧率； 1. 保持清晰度。
            int contentPrefer = params.getInteger("contentPrefer");

            // A fresh config replaces any earlier one before consent is requested, because
            // startScreenCaptureInter may run later from onActivityResult and reads this field at
            // that point.
            screenConfig = new NERtcScreenConfig();
            screenConfig.videoProfile = maxProfile;
            // frameRate 15 becomes FRAME_RATE_FPS_15, while 12 falls back to
            // FRAME_RATE_FPS_DEFAULT. A contentPrefer other than 0 or 1 falls back to
            // CONTENT_PREFER_MOTION.
            screenConfig.frameRate = getVideoFrameRate(frameRate);
            screenConfig.minFramerate = minFrameRate;
            screenConfig.bitrate = bitrate;
            screenConfig.minBitrate = minBitrate;
            screenConfig.contentPrefer = getSubStreamContentPrefer(contentPrefer);

            NERtcLogger.i(TAG, "[uniapp] startScreenCapture() 这一步走到了吗");
            // 请求授权
            int ret = -1;

            // Without cached consent, the system dialog is launched and ret is 0 as soon as it
            // starts. The real capture result then arrives as onStartScreenCapture from
            // onActivityResult. With cached consent, capture starts at once and ret is the
            // engine's code. In both cases JS gets onApiCallExecuted ["startScreenCapture", ret].
            if (mediaProjectionIntent == null) {
                ret = requestScreenCapture(REQUEST_CODE_SCREEN_CAPTURE);
            } else {
                ret = startScreenCaptureInter(mediaProjectionIntent);
            }
            NERtcLogger.i(TAG, "[uniapp] startScreenCapture() 结果: " + ret);
            sendEvent("onApiCallExecuted", "startScreenCapture", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] startScreenCapture error: " + e.getMessage());
            e.printStackTrace();
            sendEvent("onError", -1, "startScreenCapture: " + e.getMessage());
        }
    }

    @UniJSMethod()
    public void stopScreenCapture() {
        NERtcLogger.i(TAG, "[uniapp] stopScreenCapture");
        // Only screenConfig is cleared; the cached consent Intent stays, so the next
        // startScreenCapture skips the dialog. No event is sent.
        NERtcEx.getInstance().stopScreenCapture();
        this.screenConfig = null;
    }

    @UniJSMethod()
    public void enableLoopbackRecording(boolean enable) {
        try {
            NERtcLogger.i(TAG, "[uniapp] enableLoopbackRecording " + enable);
            int ret = -1;
            // Enabling follows the screen-capture pattern, using request code 1001 and the
            // completion event onEnableLoopbackRecording. It can reuse consent granted earlier for
            // screen capture, but consent granted through this path is not cached.
            if (enable) {
                if (mediaProjectionIntent == null) {
                    ret = requestScreenCapture(LOOP_BACK_START_CODE);
                } else {
                    ret = enableLoopbackRecordingInter(mediaProjectionIntent);
                }
            } else {
                // Disabling needs no consent and passes null for both the Intent and the
                // projection callback.
                ret = NERtcEx.getInstance().enableLoopbackRecording(false, null, null);
            }
            NERtcLogger.i(TAG, "[uniapp] enableLoopbackRecording() 结果: " + ret);
            sendEvent("onApiCallExecuted", "enableLoopbackRecording", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] enableLoopbackRecording error: " + e.getMessage());
            e.printStackTrace();
            sendEvent("onError", -1, "enableLoopbackRecording: " + e.getMessage());
        }
    }

    @UniJSMethod()
    public void adjustLoopBackRecordingSignalVolume(int volume) {
        try {
            NERtcLogger.i(TAG, "[uniapp] adjustLoopBackRecordingSignalVolume " + volume);
            // The volume is forwarded unchanged; an exception becomes onError -1.
            int ret = NERtcEx.getInstance().adjustLoopBackRecordingSignalVolume(volume);
            NERtcLogger.i(TAG, "[uniapp] adjustLoopBackRecordingSignalVolume() 结果: " + ret);
            sendEvent("onApiCallExecuted", "adjustLoopBackRecordingSignalVolume", ret);
        } catch (Exception e) {
            NERtcLogger.e(TAG, "[uniapp] adjustLoopBackRecordingSignalVolume error: " + e.getMessage());
            e.printStackTrace();
            sendEvent("onError", -1, "adjustLoopBackRecordingSignalVolume: " + e.getMessage());
        }
    }

    @UniJSMethod()
    public void setExternalVideoSource(boolean enable) {
        NERtcLogger.i(TAG, "[uniapp] setExternalVideoSource " + enable);
        // The boolean is forwarded and only the return code is echoed.
        int ret = NERtcEx.getInstance().setExternalVideoSource(enable);
        NERtcLogger.i(TAG, "[uniapp] setExternalVideoSource() 结果: " + ret);
        sendEvent("onApiCallExecuted", "setExternalVideoSource", ret);
    }

    @UniJSMethod()
    public void subscribeRemoteVideo(JSONObject paramStr) {
        try {
            NERtcLogger.i(TAG, "[uniapp] subscribeRemoteVideo()  params: " + paramStr.toString());
            boolean subscribe = paramStr.getBoolean("subscribe");
            // userID is unboxed to long, and a non-empty userStringID overrides it after decimal
            // parsing. A non-numeric string throws and becomes onError -1.
            long uId = paramStr.getLong("userID");

            if (paramStr.containsKey("userStringID") ) {
                String userStringID =  paramStr.getString("userStringID");
                if (!userStringID.isEmpty()) {
                    NERtcLogger.i(TAG, "[uniapp] subscribeRemoteVideo 使用字符串的userID= " + userStringID);
                    uId = Long.parseLong(userStringID);
                }
            }

            NERtcLogger.i(TAG, "[uniapp] subscribeRemoteVideo 最终的 uid= " + uId);

            int streamType = paramStr.getInteger("streamType");
            // streamType 1 subscribes the low stream; 0 and any unknown value subscribe the high
            // stream, via getVideoStreamType.
            int ret = NERtcEx.getInstance()
                    .subscribeRemoteVideoStream(uId, getVideoStreamType(streamType), subscribe);
            NERtcLogger.i(TAG, "[uniapp] subscribeRemoteVideo()  ret: " + ret);
            sendEvent("onApiCallExecuted", "subscribeRemoteVideo", ret);
        } catch (Exception ex) {
            NERtcLogger.e(TAG, "[uniapp] subscribeRemoteVideo 异常: " + ex.getMessage());
            ex.printStackTrace();
            sendEvent("onError", -1, "subscribeRemoteVideo:" + ex.getMessage());
        }
    }

    @UniJSMethod()
    public void subscribeRemoteSubStreamVideo(JSONObject paramStr) {
        try {
            NERtcLogger.i(TAG, "[uniapp] subscribeRemoteSubStreamVideo() params: " + paramStr.toString());
            boolean subscribe = paramStr.getBoolean("subscribe");
            long uId = paramStr.getLong("userID");

            if (paramStr.containsKey("userStringID") ) {
                String userStringID =  paramStr.getString("userStringID");
                if (!userStringID.isEmpty()) {
                    NERtcLogger.i(TAG, "[uniapp] subscribeRemoteSubStreamVideo 使用字符串的userID= " + userStringID);
                    uId = Long.parseLong(userStringID);
                }
            }

            NERtcLogger.i(TAG, "[uniapp] subscribeRemoteSubStreamVideo 最终的 uid= " + uId);

            // The sub-stream subscription takes only the user id and the flag; there is no
            // stream-quality choice.
            int ret = NERtcEx.getInstance()
                    .subscribeRemoteSubStreamVideo(uId, subscribe);
            NERtcLogger.i(TAG, "[uniapp] subscribeRemoteSubStreamVideo()  ret: " + ret);
            sendEvent("onApiCallExecuted", "subscribeRemoteSubStreamVideo", ret);
        } catch (Exception ex) {
            NERtcLogger.e(TAG, "[uniapp] subscribeRemoteSubStreamVideo 异常: " + ex.getMessage());
            ex.printStackTrace();
            sendEvent("onError", -1, "subscribeRemoteSubStreamVideo: " + ex.getMessage());
        }
    }

    private NERtcRemoteVideoStreamType getVideoStreamType(int type) {
        // The initial value stays when no case matches, so 1 gives the low stream while 0 and
        // every unknown value give the high stream.
        NERtcRemoteVideoStreamType nertcStreamType = NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh;
        switch (type) {
            case 0:
                nertcStreamType = NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh;
                break;
            case 1:
                nertcStreamType = NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeLow;
                break;
        }
        return nertcStreamType;
    }

    /**
     * 请求授权
     */
    private int requestScreenCapture(int requestCode) {
        NERtcLogger.i(TAG, "[uniapp] requestScreenCapture() 开始请求");
        // The page context is cast to Activity, so a non-Activity context throws
        // ClassCastException, which both callers catch and report as onError -1.
        Context ctx = mWXSDKInstance.getContext();

        Intent pIntent = createScreenCaptureIntent(ctx);
        NERtcLogger.i(TAG, "[uniapp] requestScreenCapture() intent的结果: " + pIntent);
        Activity activity = (Activity) ctx;
        // requestCode comes back unchanged in onActivityResult, which is how the two consent flows
        // are told apart.
        activity.startActivityForResult(pIntent, requestCode, null);
        // Returns 0 as soon as the dialog is launched, before the user has answered.
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Intent createScreenCaptureIntent(Context context) {
        // TargetApi marks this media-projection service call as API 21 (Lollipop). No runtime
        // version check happens here.
        MediaProjectionManager projectionManager = (MediaProjectionManager)
                context.getSystemService(Service.MEDIA_PROJECTION_SERVICE);
        NERtcLogger.i(TAG, "[uniapp] createScreenCaptureIntent() MediaProjectionManager有内容");
        return projectionManager.createScreenCaptureIntent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NERtcLogger.i(TAG, "[uniapp] 收到 onActivityResult：" + requestCode);
        // 50400 is the value reported when the user declines; on acceptance it is replaced by the
        // engine's return code. Request codes other than 1000 and 1001 produce no event.
        int event = 50400;
        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only screen-capture consent is cached, and it is stored before capture starts,
                // so later screen capture or loopback requests can reuse it.
                mediaProjectionIntent = data;
                event = startScreenCaptureInter(data);
            } else {
                NERtcLogger.w(TAG, "[uniapp] onActivityResult startScreenCapture permission denied");
            }
            // Sent for both outcomes, with the engine code on acceptance or 50400 on refusal, as
            // data [event].
            sendEvent("onStartScreenCapture", event);
        } else if (requestCode == LOOP_BACK_START_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Loopback consent is used once and not stored.
                event = enableLoopbackRecordingInter(data);
            } else {
                NERtcLogger.w(TAG, "[uniapp] onActivityResult enableLoopbackRecording permission denied");
            }
            // Mirrors onStartScreenCapture: data [event], holding the engine code or 50400.
            sendEvent("onEnableLoopbackRecording", event);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int startScreenCaptureInter(Intent data) {
        // This callback's onStop only calls super, so a projection stopped from outside sends
        // nothing to JS, unlike the loopback callback below.
        MediaProjection.Callback callback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
            }
        };
        // screenConfig can be null here if stopScreenCapture ran while the consent dialog was
        // open. A default NERtcScreenConfig is then used instead of the JS settings.
        if (screenConfig == null) {
            NERtcLogger.w(TAG, "[uniapp] startScreenCaptureInter screenConfig is null!");
            screenConfig = new NERtcScreenConfig();
        }
        NERtcLogger.w(TAG, "[uniapp] startScreenCaptureInter screenConfig: " + screenConfig);
        return NERtcEx.getInstance().startScreenCapture(screenConfig, data, callback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int enableLoopbackRecordingInter(Intent data) {
        // When the projection stops, JS receives onEnableLoopbackRecordingEnd with an empty data
        // list.
        MediaProjection.Callback callback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
                NERtcLogger.w(TAG, "[uniapp] onEnableLoopbackRecordingEnd");
                sendEvent("onEnableLoopbackRecordingEnd");
            }
        };

        NERtcLogger.w(TAG, "[uniapp] enableLoopbackRecordingInter mediaProjectionPermissionResultData: " + data);
        return NERtcEx.getInstance().enableLoopbackRecording(true, data, callback);
    }

    /**
     * Used for the screen config. Only 0, 7, 10, 15, 24 and 30 map to their own constants, the
     * same mapping as getNERtcVideoFrameRate; for example, 25 returns FRAME_RATE_FPS_DEFAULT.
     */
    NERtcEncodeConfig.NERtcVideoFrameRate getVideoFrameRate(int frameRate) {
        switch (frameRate) {
            case 0:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_DEFAULT;
            case 7:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_7;
            case 10:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_10;
            case 15:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_15;
            case 24:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_24;
            case 30:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_30;
        }
        return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_DEFAULT;
    }

    NERtcScreenConfig.NERtcSubStreamContentPrefer getSubStreamContentPrefer(int contentPrefer) {
        // Only 1 gives CONTENT_PREFER_DETAILS; 0 and every unknown value give
        // CONTENT_PREFER_MOTION.
        switch (contentPrefer) {
            case 0:
                return NERtcScreenConfig.NERtcSubStreamContentPrefer.CONTENT_PREFER_MOTION;
            case 1:
                return NERtcScreenConfig.NERtcSubStreamContentPrefer.CONTENT_PREFER_DETAILS;
        }
        return NERtcScreenConfig.NERtcSubStreamContentPrefer.CONTENT_PREFER_MOTION;
    }

    private NERtcVideoConfig.NERtcVideoMirrorMode getNERtcVideoMirrorMode(int mirrorMode) {
        // Engine mirror mode for setLocalVideoConfig: 0 is auto, 1 enabled, 2 disabled, and
        // anything else falls back to auto.
        switch (mirrorMode) {
            case 0:
                return NERtcVideoConfig.NERtcVideoMirrorMode.VIDEO_MIRROR_MODE_AUTO;
            case 1:
                return NERtcVideoConfig.NERtcVideoMirrorMode.VIDEO_MIRROR_MODE_ENABLED;
            case 2:
                return NERtcVideoConfig.NERtcVideoMirrorMode.VIDEO_MIRROR_MODE_DISABLED;
        }
        return NERtcVideoConfig.NERtcVideoMirrorMode.VIDEO_MIRROR_MODE_AUTO;
    }

    private NERtcVideoConfig.NERtcVideoOutputOrientationMode getNERtcVideoOrientationMode(int orientationMode) {
        // 0 is adaptive, 1 fixed landscape and 2 fixed portrait; any other value falls back to
        // adaptive.
        switch (orientationMode) {
            case 0:
                return NERtcVideoConfig.NERtcVideoOutputOrientationMode.VIDEO_OUTPUT_ORIENTATION_MODE_ADAPTATIVE;
            case 1:
                return NERtcVideoConfig.NERtcVideoOutputOrientationMode.VIDEO_OUTPUT_ORIENTATION_MODE_FIXED_LANDSCAPE;
            case 2:
                return NERtcVideoConfig.NERtcVideoOutputOrientationMode.VIDEO_OUTPUT_ORIENTATION_MODE_FIXED_PORTRAIT;
        }
        return NERtcVideoConfig.NERtcVideoOutputOrientationMode.VIDEO_OUTPUT_ORIENTATION_MODE_ADAPTATIVE;
    }

    private NERtcEncodeConfig.NERtcVideoFrameRate getNERtcVideoFrameRate(int frameRate) {
        // Used by setLocalVideoConfig; unsupported rates such as 20 return FRAME_RATE_FPS_DEFAULT.
        switch (frameRate) {
            case 0:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_DEFAULT;
            case 7:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_7;
            case 10:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_10;
            case 15:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_15;
            case 24:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_24;
            case 30:
                return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_30;
        }
        return NERtcEncodeConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_DEFAULT;
    }

    private NERtcEncodeConfig.NERtcDegradationPreference getNERtcDegradationPreference(int degradationPreference) {
        // 0 is default, 1 maintain frame rate, 2 maintain quality and 3 balanced; any other value
        // falls back to default.
        switch (degradationPreference) {
            case 0:
                return NERtcEncodeConfig.NERtcDegradationPreference.DEGRADATION_DEFAULT;
            case 1:
                return NERtcEncodeConfig.NERtcDegradationPreference.DEGRADATION_MAINTAIN_FRAMERATE;
            case 2:
                return NERtcEncodeConfig.NERtcDegradationPreference.DEGRADATION_MAINTAIN_QUALITY;
            case 3:
                return NERtcEncodeConfig.NERtcDegradationPreference.DEGRADATION_BALANCED;
        }
        return NERtcEncodeConfig.NERtcDegradationPreference.DEGRADATION_DEFAULT;
    }

    private void setMirrorMode(NERtcTextureView localVideoView, int mirrorMode) {
        // View-level mirroring for canvases, separate from the engine's mirror mode. 1 mirrors and
        // 2 un-mirrors; any other value, 0 included, leaves the view's current setting untouched.
        NERtcLogger.i(TAG, "[uniapp] setMirrorMode() mirrorMode：" + mirrorMode);
        if (mirrorMode == 1) {
            // 镜像
            localVideoView.setMirror(true);
        } else if (mirrorMode == 2) {
            // 非镜像
            localVideoView.setMirror(false);
        }
    }

    /**
     * 监听方法实现
     */
    private final NERtcCallbackEx iNERtcCallbackEx = new NERtcCallbackEx() {

        @Override
        public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
            // Most forwarding callbacks share one shape: log, then sendEvent with the SDK
            // arguments in order. Events about a user also end with String.valueOf(id), so JS,
            // whose numbers are exact only up to 2^53, still has the exact id. For example, uid
            // 123 gives data [result, channelId, elapsed, 123, "123"].
            NERtcLogger.i(TAG, "[uniapp] Event onJoinChannel: " + result);
            sendEvent("onJoinChannel", result, channelId, elapsed, uid, String.valueOf(uid));
        }

        @Override
        public void onLeaveChannel(int result) {
            NERtcLogger.i(TAG, "[uniapp] Event onLeaveChannel: " + result);
            // Only the result code is forwarded, as [result].
            sendEvent("onLeaveChannel", result);
        }

        @Override
        public void onUserJoined(long uid) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserJoined: " + uid);
            // This overload has no extra info, so it sends "" in the customInfo slot, giving both
            // onUserJoined overloads the same data shape [uid, customInfo, uidString].
            sendEvent("onUserJoined", uid, "", String.valueOf(uid));
        }

        @Override
        public void onUserJoined(long uid, NERtcUserJoinExtraInfo userJoinExtraInfo) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserJoined: " + uid);
            String customInfo = userJoinExtraInfo.customInfo;
            sendEvent("onUserJoined", uid, customInfo, String.valueOf(uid));
        }

        @Override
        public void onUserLeave(long uid, int reason) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserLeave: " + uid);
            // As with onUserJoined, "" fills the customInfo slot, so both overloads send [uid,
            // reason, customInfo, uidString].
            sendEvent("onUserLeave", uid, reason, "", String.valueOf(uid));
        }

        @Override
        public void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo userLeaveExtraInfo) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserLeave: " + uid);
            String customInfo = userLeaveExtraInfo.customInfo;
            sendEvent("onUserLeave", uid, reason, customInfo, String.valueOf(uid));
        }

        @Override
        public void onUserAudioStart(long uid) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserAudioStart: " + uid);
            sendEvent("onUserAudioStart", uid, String.valueOf(uid));
        }

        @Override
        public void onUserAudioStop(long uid) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserAudioStop: " + uid);
            sendEvent("onUserAudioStop", uid, String.valueOf(uid));
        }

        @Override
        public void onUserVideoStart(long userID, int maxProfile) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserVideoStart: " + userID);
            sendEvent("onUserVideoStart", userID, maxProfile, String.valueOf(userID));
        }

        @Override
        public void onUserVideoStop(long uid) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserVideoStop: " + uid);
            sendEvent("onUserVideoStop", uid, String.valueOf(uid));
        }

        @Override
        public void onUserSubStreamVideoStart(long uid, int maxProfile) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserSubStreamVideoStart: " + uid);
            sendEvent("onUserSubStreamVideoStart", uid, maxProfile, String.valueOf(uid));
        }

        @Override
        public void onUserSubStreamVideoStop(long uid) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserSubStreamVideoStop: " + uid);
            sendEvent("onUserSubStreamVideoStop", uid, String.valueOf(uid));
        }

        @Override
        public void onDisconnect(int reason) {
            NERtcLogger.i(TAG, "[uniapp] Event onDisconnect: " + reason);
            sendEvent("onDisconnect", reason);
        }

        @Override
        public void onUserAudioMute(long userID, boolean mute) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserAudioMute: " + userID);
            // The mute flag sits between the numeric id and its string form.
            sendEvent("onUserAudioMute", userID, mute, String.valueOf(userID));
        }

        @Override
        public void onUserVideoMute(long userID, boolean mute) {
            // This overload only logs. The JS onUserVideoMute event comes from the stream-typed
            // overload below.
            NERtcLogger.i(TAG, "[uniapp] Event onUserVideoMute: " + userID );
        }

        @Override
        public void onUserVideoMute(NERtcVideoStreamType streamType, long userID, boolean mute) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserVideoMute: " + userID);
            // Stream types are flattened to ints for JS: the sub stream becomes 1, and main or
            // anything else becomes 0. The same rule is used in onFirstVideoDataReceived,
            // onFirstVideoFrameDecoded and onLocalPublishFallbackToAudioOnly.
            int stream = 0;
            if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub) {
                //辅流
                stream = 1;
            }
            sendEvent("onUserVideoMute", userID, mute, stream, String.valueOf(userID));
        }

        @Override
        public void onVideoDeviceStageChange(int deviceState) {
            NERtcLogger.i(TAG, "[uniapp] Event onVideoDeviceStageChange: " + deviceState);
            // Device, connection-type and reconnect events carry no user id, so no string id is
            // appended.
            sendEvent("onVideoDeviceStageChange", deviceState);
        }

        @Override
        public void onConnectionTypeChanged(int newConnectionType) {
            NERtcLogger.i(TAG, "[uniapp] Event onConnectionTypeChanged: " + newConnectionType);
            sendEvent("onConnectionTypeChanged", newConnectionType);
        }

        @Override
        public void onReconnectingStart() {
            NERtcLogger.i(TAG, "[uniapp] Event onReconnectingStart");
            sendEvent("onReconnectingStart");
        }

        @Override
        public void onFirstAudioFrameDecoded(long userID) {
            NERtcLogger.i(TAG, "[uniapp] Event onFirstAudioFrameDecoded: " + userID);
            sendEvent("onFirstAudioFrameDecoded", userID, String.valueOf(userID));
        }

        @Override
        public void onFirstVideoFrameDecoded(long userID, int width, int height) {
            NERtcLogger.i(TAG, "[uniapp] Event onFirstVideoFrameDecoded: " + userID);
            // This overload has no stream type, so it sends 0 in the stream slot, matching the
            // typed overload's shape [userID, stream, uidString]. Width and height are not
            // forwarded.
            sendEvent("onFirstVideoFrameDecoded", userID, 0, String.valueOf(userID));
        }

        @Override
        public void onUserVideoProfileUpdate(long userID, int maxProfile) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserVideoProfileUpdate: " + userID);
            sendEvent("onUserVideoProfileUpdate", userID, maxProfile, String.valueOf(userID));
        }

        @Override
        public void onAudioDeviceChanged(int selectedDevice) {
            NERtcLogger.i(TAG, "[uniapp] Event onAudioDeviceChanged: " + selectedDevice);
            sendEvent("onAudioDeviceChanged", selectedDevice);
        }

        @Override
        public void onAudioDeviceStateChange(int deviceType, int deviceState) {
            NERtcLogger.i(TAG, "[uniapp] Event onAudioDeviceStateChange: " + deviceType);
            sendEvent("onAudioDeviceStateChange", deviceType, deviceState);
        }

        @Override
        public void onLiveStreamState(String liveUrl, String taskId, int liveState) {
            NERtcLogger.i(TAG, "[uniapp] Event onLiveStreamState: " + liveUrl);
            // Sends [liveUrl, taskId, liveState] as received.
            sendEvent("onLiveStreamState", liveUrl, taskId, liveState);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            NERtcLogger.i(TAG, "[uniapp] Event onConnectionStateChanged: " + state);
            // Sends [state, reason].
            sendEvent("onConnectionStateChanged", state, reason);
        }

        @Override
        public void onError(int error) {
            NERtcLogger.i(TAG, "[uniapp] Event onError: " + error);
            // Engine errors reuse the onError event name that the module's own methods use for bad
            // arguments and exceptions. Here the data holds only the code, with no message.
            sendEvent("onError", error);
        }

        @Override
        public void onWarning(int warn) {
            NERtcLogger.i(TAG, "[uniapp] Event onWarning: " + warn);
            sendEvent("onWarning", warn);
        }

        @Override
        public void onMediaRelayStatesChange(int state, String channel_name) {
            NERtcLogger.i(TAG, "[uniapp] Event onMediaRelayStatesChange");
            sendEvent("onMediaRelayStatesChange", state, channel_name);
        }

        @Override
        public void onMediaRelayReceiveEvent(int event, int code, String channel_name) {
            NERtcLogger.i(TAG, "[uniapp] Event onMediaRelayReceiveEvent: " + event);
            // Sends [event, code, channel_name].
            sendEvent("onMediaRelayReceiveEvent", event, code, channel_name);
        }

        @Override
        public void onAudioEffectFinished(int id) {
            NERtcLogger.i(TAG, "[uniapp] onAudioEffectFinished: " + id);
            sendEvent("onAudioEffectFinished", id);
        }

        @Override
        public void onLocalAudioVolumeIndication(int volume, boolean vad) {
            // Forwarded without logging, with data [volume, vad].
            sendEvent("onLocalAudioVolumeIndication", volume, vad);
        }

        @Override
        public void onLocalVideoRenderSizeChanged(NERtcVideoStreamType videoType, int width, int height) {

        }

        @Override
        public void onRemoteVideoSizeChanged(long userId, NERtcVideoStreamType videoType, int width, int height) {

        }

        @Override
        public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume) {
            // Each entry becomes a map with userID, userStringID, volume and subStreamVolume, and
            // the event data is [list, totalVolume]. Two log lines are written per entry on every
            // indication.
            List map = new ArrayList();
            for (NERtcAudioVolumeInfo volumeInfo : volumeArray) {
                NERtcLogger.i(TAG, "[uniapp] onRemoteAudioVolumeIndication 看下原生数据 volumeInfo = " + volumeInfo);
                NERtcLogger.i(TAG, "[uniapp] onRemoteAudioVolumeIndication 看下原生数据 uid = " + volumeInfo.uid);
                Map item = new HashMap();
                item.put("userID", volumeInfo.uid);
                item.put("userStringID", String.valueOf(volumeInfo.uid));
                item.put("volume", volumeInfo.volume);
                item.put("subStreamVolume", volumeInfo.subStreamVolume);
                map.add(item);
            }
            sendEvent("onRemoteAudioVolumeIndication", map, totalVolume);
        }

        @Override
        public void onFirstAudioDataReceived(long userID) {
            NERtcLogger.i(TAG, "[uniapp] Event onFirstAudioDataReceived: " + userID);
            // The first-data callbacks use the same [id, ..., idString] pattern as the other user
            // events.
            sendEvent("onFirstAudioDataReceived", userID, String.valueOf(userID));
        }

        @Override
        public void onFirstVideoDataReceived(NERtcVideoStreamType type, long userID) {
            NERtcLogger.i(TAG, "[uniapp] Event onFirstVideoDataReceived: " + userID);
            int stream = 0;
            if (type == NERtcVideoStreamType.kNERtcVideoStreamTypeSub) {
                //辅流
                stream = 1;
            }
            sendEvent("onFirstVideoDataReceived", userID, stream, String.valueOf(userID));
        }

        @Override
        public void onFirstVideoFrameDecoded(NERtcVideoStreamType type, long userID, int width, int height) {
            NERtcLogger.i(TAG, "[uniapp] Event onFirstVideoFrameDecoded: " + userID);
            int stream = 0;
            if (type == NERtcVideoStreamType.kNERtcVideoStreamTypeSub) {
                //辅流
                stream = 1;
            }
            sendEvent("onFirstVideoFrameDecoded", userID, stream, String.valueOf(userID));

        }

        @Override
        public void onVirtualBackgroundSourceEnabled(boolean enabled, int reason) {
            NERtcLogger.i(TAG, "[uniapp] Event onVirtualBackgroundSourceEnabled: " + enabled);
            // Sends [enabled, reason].
            sendEvent("onVirtualBackgroundSourceEnabled", enabled, reason);
        }

        @Override
        public void onApiCallExecuted(String apiName, int result, String message) {
            
        }

        @Override
        public void onFirstVideoDataReceived(long uid) {

        }

        @Override
        public void onFirstVideoFrameRender(long userID, NERtcVideoStreamType streamType, int width, int height, long elapsedTime) {

        }

        @Override
        public void onLocalAudioVolumeIndication(int volume) {

        }

        @Override
        public void onAudioEffectTimestampUpdate(long effectId, long timestampMs) {
            NERtcLogger.i(TAG, "[uniapp] Event onReJoinChannel id: " +
                    effectId + ", timestampMs: " + timestampMs);
            // Sends [effectId, timestampMs], both as longs.
            sendEvent("onAudioEffectTimestampUpdate", effectId, timestampMs);
        }

        @Override
        public void onAudioMixingStateChanged(int reason) {
            NERtcLogger.i(TAG, "[uniapp] Event onAudioMixingStateChanged 本地用户的伴音文件播放状态改变: " + reason);
            // The state reason is forwarded as [reason].
            sendEvent("onAudioMixingStateChanged", reason);
        }

        @Override
        public void onAudioMixingTimestampUpdate(long timestampMs) {
            NERtcLogger.i(TAG, "[uniapp] Event onAudioMixingTimestampUpdate 伴音文件播放进度: " + timestampMs);
            // Progress is forwarded as [timestampMs].
            sendEvent("onAudioMixingTimestampUpdate", timestampMs);
        }

        @Override
        public void onUserSubStreamAudioStart(long uid) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserSubStreamAudioStart: " + uid);
            sendEvent("onUserSubStreamAudioStart", uid, String.valueOf(uid));
        }

        @Override
        public void onUserSubStreamAudioStop(long uid) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserSubStreamAudioStop: " + uid);
            sendEvent("onUserSubStreamAudioStop", uid, String.valueOf(uid));
        }

        @Override
        public void onUserSubStreamAudioMute(long userID, boolean mute) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserSubStreamAudioMute: " + userID);
            sendEvent("onUserSubStreamAudioMute", userID, mute, String.valueOf(userID));
        }

        @Override
        public void onAudioRecording(int code, String filePath) {
            NERtcLogger.i(TAG, "[uniapp] Event onAudioRecording: " + code);
            // Sends [code, filePath].
            sendEvent("onAudioRecording", code, filePath);
        }

        @Override
        public void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType streamType) {
            NERtcLogger.i(TAG, "[uniapp] Event onLocalPublishFallbackToAudioOnly");
            int stream = 0;
            if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub) {
                //辅流
                stream = 1;
            }
            // Sends [isFallback, stream]. There is no user id, since this concerns the local
            // stream.
            sendEvent("onLocalPublishFallbackToAudioOnly", isFallback, stream);
        }

        public void onLocalAudioFirstPacketSent(NERtcAudioStreamType audioStreamType) {

        }

        @Override
        public void onLocalVideoWatermarkState(NERtcVideoStreamType videoStreamType, int state) {

        }

        @Override
        public void onLastmileQuality(int quality) {
            NERtcLogger.i(TAG, "[uniapp] Event onLastmileQuality: " + quality);
            // Sends [quality].
            sendEvent("onLastmileQuality", quality);
        }

        @Override
        public void onLabFeatureCallback(String key, Object param) {

        }

        @Override
        public void onMediaRightChange(boolean subAudioRight, boolean subVideoRight) {
            NERtcLogger.i(TAG, "[uniapp] Event onMediaRightChange: " + subAudioRight + subVideoRight);
            // Sends [subAudioRight, subVideoRight].
            sendEvent("onMediaRightChange", subAudioRight, subVideoRight);
        }

        @Override
        public void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, NERtcVideoStreamType streamType) {
            NERtcLogger.i(TAG, "[uniapp] Event onRemoteSubscribeFallbackToAudioOnly: " + uid);
            // Only uid and its string reach JS; isFallback and streamType are not included in the
            // event.
            sendEvent("onRemoteSubscribeFallbackToAudioOnly", uid, String.valueOf(uid));
        }

        @Override
        public void onCameraFocusChanged(Rect rect) {

        }

        @Override
        public void onCameraExposureChanged(Rect rect) {

        }

        @Override
        public void onLastmileProbeResult(LastmileProbeResult lastmileProbeResult) {

        }

        @Override
        public void onUpdatePermissionKey(String key, int error, int timeout) {
            NERtcLogger.i(TAG, "[uniapp] Event onUpdatePermissionKey");
            // error is widened to long before sending; key and timeout go as received.
            sendEvent("onUpdatePermissionKey", key, (long) error, timeout);
        }

        @Override
        public void onPermissionKeyWillExpire() {
            NERtcLogger.i(TAG, "[uniapp] Event onPermissionKeyWillExpire");
            // Sent with an empty data list.
            sendEvent("onPermissionKeyWillExpire");
        }

        /**
         * 数据通道接口回调
         */

        @Override
        public void onUserDataStart(long uid) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserDataStart: " + uid);
            // The data-channel start, stop and state events all send [uid, uidString].
            sendEvent("onUserDataStart", uid, String.valueOf(uid));
        }

        @Override
        public void onUserDataStop(long uid) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserDataStop: " + uid);
            sendEvent("onUserDataStop", uid, String.valueOf(uid));
        }

        @Override
        public void onUserDataStateChanged(long uid) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserDataStateChanged: " + uid);
            sendEvent("onUserDataStateChanged", uid, String.valueOf(uid));
        }

        @Override
        public void onUserDataBufferedAmountChanged(long uid, long previousAmount) {
            NERtcLogger.i(TAG, "[uniapp] Event onUserDataBufferedAmountChanged: " + uid);
            // previousAmount is not included; JS receives only [uid, uidString].
            sendEvent("onUserDataBufferedAmountChanged", uid, String.valueOf(uid));
        }

        @Override
        public void onUserDataReceiveMessage(long uid, ByteBuffer byteBuffer, long bufferSize) {
        }

        @Override
        public void onReJoinChannel(int reason, long channelId) {
            NERtcLogger.i(TAG, "[uniapp] Event onReJoinChannel result: " + reason);
            // Sends [reason, channelId], with no string id appended.
            sendEvent("onReJoinChannel", reason, channelId);
        }

        @Override
        public void onClientRoleChange(int oldRole, int newRole) {
            NERtcLogger.i(TAG, "[uniapp] Event onClientRoleChange: " + oldRole + newRole);
            // Sends [oldRole, newRole].
            sendEvent("onClientRoleChange", oldRole, newRole);
        }

        @Override
        public void onRecvSEIMsg(long userID, String seiMsg) {
            NERtcLogger.i(TAG, "[uniapp] Event onRecvSEIMsg: " + userID);
            // The SEI message string sits between the numeric id and its string form.
            sendEvent("onRecvSEIMsg", userID, seiMsg, String.valueOf(userID));
        }


    };

    /**
     * Turns each stats callback into maps and lists of plain values for JS. A null argument to any
     * method sends its event with a single empty string as data, so JS listeners must accept "" as
     * well as the structured form.
     */
    private final NERtcStatsObserver statsObserver = new NERtcStatsObserver() {
        @Override
        public void onRtcStats(NERtcStats stats) {
            if (null == stats) {
                sendEvent("onRtcStats", "");
                return;
            }
            NERtcLogger.i(TAG, "[uniapp] onRtcStats() stat: " + stats.toString());
            Map item = new HashMap();
            // Field names mostly match the SDK's, except cpuTotalUsage, which goes out as
            // systemCpu.
            item.put("cpuAppUsage", stats.cpuAppUsage);
            item.put("systemCpu", stats.cpuTotalUsage);
            item.put("downRtt", stats.downRtt);
            item.put("memoryAppUsageInKBytes", stats.memoryAppUsageInKBytes);
            // The memory ratios are cast to long, dropping any fractional part. rxAudioBytes is
            // narrowed to int, keeping only the low 32 bits.
            item.put("memoryAppUsageRatio", (long) stats.memoryAppUsageRatio);
            item.put("memoryTotalUsageRatio", (long) stats.memoryTotalUsageRatio);
            item.put("rxAudioBytes", (int) stats.rxAudioBytes);
            item.put("rxAudioJitter", stats.rxAudioJitter);
            item.put("rxAudioKBitRate", stats.rxAudioKBitRate);
            item.put("rxAudioPacketLossRate", stats.rxAudioPacketLossRate);
            item.put("rxAudioPacketLossSum", stats.rxAudioPacketLossSum);
            item.put("rxBytes", stats.rxBytes);
            item.put("rxVideoBytes", stats.rxVideoBytes);
            item.put("rxVideoJitter", stats.rxVideoJitter);
            item.put("rxVideoKBitRate", stats.rxVideoKBitRate);
            item.put("rxVideoPacketLossRate", stats.rxVideoPacketLossRate);
            item.put("rxVideoPacketLossSum", stats.rxVideoPacketLossSum);
            item.put("totalDuration", stats.totalDuration);
            item.put("txAudioBytes", stats.txAudioBytes);
            item.put("txAudioJitter", stats.txAudioJitter);
            item.put("txAudioKBitRate", stats.txAudioKBitRate);
            item.put("txAudioPacketLossRate", stats.txAudioPacketLossRate);
            item.put("txAudioPacketLossSum", stats.txAudioPacketLossSum);
            item.put("txBytes", stats.txBytes);
            item.put("txVideoBytes", stats.txVideoBytes);
            item.put("txVideoJitter", stats.txVideoJitter);
            item.put("txVideoKBitRate", stats.txVideoKBitRate);
            item.put("txVideoPacketLossRate", stats.txVideoPacketLossRate);
            item.put("txVideoPacketLossSum", stats.txVideoPacketLossSum);
            item.put("upRtt", stats.upRtt);
            // Sent as a single map, so the event data is [map].
            sendEvent("onRtcStats", item);
        }

        @Override
        public void onLocalAudioStats(NERtcAudioSendStats statsData) {

            if (null == statsData) {
                sendEvent("onLocalAudioStats", "");
                return;
            }

            List list = new ArrayList();
            // One map per sent audio layer. kbps is renamed sentBitrate, streamType becomes 0 for
            // main or 1 for sub via getAudioStreamType, and rtt is narrowed to int.
            for (NERtcAudioLayerSendStats audioStats : statsData.audioLayers) {
                Map item = new HashMap();
                item.put("streamType", getAudioStreamType(audioStats.streamType));
                item.put("sentBitrate", audioStats.kbps);
                item.put("lossRate", audioStats.lossRate);
                item.put("rtt", (int) audioStats.rtt);
                item.put("volume", audioStats.volume);
                item.put("numChannels", audioStats.numChannels);
                item.put("sentSampleRate", audioStats.sentSampleRate);
                item.put("capVolume", audioStats.capVolume);

                list.add(item);
            }
            Map map = new HashMap();
            map.put("audioLayers", list);
            // The layer list is wrapped as {"audioLayers": [...]}.
            sendEvent("onLocalAudioStats", map);
        }

        @Override
        public void onRemoteAudioStats(NERtcAudioRecvStats[] statsDataArray) {
            if (null == statsDataArray) {
                sendEvent("onRemoteAudioStats", "");
                return;
            }

            List list = new ArrayList();
            // One entry per remote user, holding userID, userStringID and audioLayers. Within each
            // layer, kbps is renamed receivedBitrate and totalFrozenTime is narrowed to int.
            for (NERtcAudioRecvStats item : statsDataArray) {

                List layers = new ArrayList();
                for (NERtcAudioLayerRecvStats audioStats : item.layers) {
                    Map layerItem = new HashMap();
                    layerItem.put("streamType", getAudioStreamType(audioStats.streamType));
                    layerItem.put("receivedBitrate", audioStats.kbps);
                    layerItem.put("lossRate", audioStats.lossRate);
                    layerItem.put("volume", audioStats.volume);
                    layerItem.put("totalFrozenTime", (int) audioStats.totalFrozenTime);
                    layerItem.put("frozenRate", audioStats.frozenRate);
                    layers.add(layerItem);
                }

                Map i = new HashMap();
                i.put("userID", item.uid);
                i.put("userStringID", String.valueOf(item.uid));
                i.put("audioLayers", layers);

                list.add(i);
            }

            // Unlike the local stats, the user list is sent directly rather than wrapped in a map.
            sendEvent("onRemoteAudioStats", list);
        }

        @Override
        public void onLocalVideoStats(NERtcVideoSendStats statsData) {
            if (null == statsData) {
                sendEvent("onLocalVideoStats", "");
                return;
            }

            List list = new ArrayList();
            // One map per sent video layer; layerType and encoderName pass through as received.
            for (NERtcVideoLayerSendStats stats : statsData.videoLayers) {
                Map item = new HashMap();
                item.put("layerType", stats.layerType);
                item.put("capWidth", stats.capWidth);
                item.put("capHeight", stats.capHeight);
                item.put("width", stats.width);
                item.put("height", stats.height);
                item.put("sendBitrate", stats.sendBitrate);
                item.put("encoderOutputFrameRate", stats.encoderOutputFrameRate);
                item.put("captureFrameRate", stats.captureFrameRate);
                item.put("targetBitrate", stats.targetBitrate);
                item.put("encoderBitrate", stats.encoderBitrate);
                item.put("sentFrameRate", stats.sentFrameRate);
                item.put("renderFrameRate", stats.renderFrameRate);
                item.put("encoderName", stats.encoderName);
                list.add(item);
            }
            Map map = new HashMap();
            map.put("videoLayers", list);
            // The layer list is wrapped as {"videoLayers": [...]}.
            sendEvent("onLocalVideoStats", map);
        }

        @Override
        public void onRemoteVideoStats(NERtcVideoRecvStats[] statsDataArray) {
            if (null == statsDataArray) {
                sendEvent("onRemoteVideoStats", "");
                return;
            }

            List list = new ArrayList();
            for (NERtcVideoRecvStats item : statsDataArray) {
                List layers = new ArrayList();
                // Each remote user gets a list of received-layer maps with totalFrozenTime
                // narrowed to int, alongside userID and userStringID.
                for (NERtcVideoLayerRecvStats stats : item.layers) {
                    Map layerItem = new HashMap();
                    layerItem.put("layerType", stats.layerType);
                    layerItem.put("width", stats.width);
                    layerItem.put("height", stats.height);
                    layerItem.put("receivedBitrate", stats.receivedBitrate);
                    layerItem.put("fps", stats.fps);
                    layerItem.put("packetLossRate", stats.packetLossRate);
                    layerItem.put("decoderOutputFrameRate", stats.decoderOutputFrameRate);
                    layerItem.put("rendererOutputFrameRate", stats.rendererOutputFrameRate);
                    layerItem.put("totalFrozenTime", (int) stats.totalFrozenTime);
                    layerItem.put("frozenRate", stats.frozenRate);
                    layers.add(layerItem);
                }

                Map i = new HashMap();
                i.put("userID", item.uid);
                i.put("userStringID", String.valueOf(item.uid));
                i.put("videoLayers", layers);
                list.add(i);
            }
            // Sent as an unwrapped list of per-user maps.
            sendEvent("onRemoteVideoStats", list);
        }

        @Override
        public void onNetworkQuality(NERtcNetworkQualityInfo[] qualityArray) {
            if (null == qualityArray) {
                sendEvent("onNetworkQuality", "");
                return;
            }
            // One map per user with its up and down status.
            List list = new ArrayList();
            for (NERtcNetworkQualityInfo item : qualityArray) {
                Map i = new HashMap();
                // The user ID goes out as the same long the other events send, and userStringID
                // as its decimal string.
                i.put("userID", item.userId);
                i.put("userStringID", String.valueOf(item.userId));
                i.put("upStatus", item.upStatus);
                i.put("downStatus", item.downStatus);
                list.add(i);
            }
            // The list is sent unwrapped, as with the other remote stats.
            sendEvent("onNetworkQuality", list);
        }


        private int getAudioStreamType(NERtcAudioStreamType streamType) {
            // The sub stream becomes 1, and main or any other value becomes 0. A null streamType
            // would throw, because switching on a null enum throws NullPointerException.
            switch (streamType) {
                case kNERtcAudioStreamTypeSub:
                    return 1;
                default:
                    return 0;
            }
        }
    };

}
