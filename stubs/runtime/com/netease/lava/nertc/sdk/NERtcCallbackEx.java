// Stand-in for the NetEase RTC SDK (not served by any registry here): the engine's callbacks, as
// the module implements them.
package com.netease.lava.nertc.sdk;

import android.graphics.Rect;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import java.nio.ByteBuffer;

public interface NERtcCallbackEx {
    void onJoinChannel(int result, long channelId, long elapsed, long uid);

    void onLeaveChannel(int result);

    void onUserJoined(long uid);

    void onUserJoined(long uid, NERtcUserJoinExtraInfo userJoinExtraInfo);

    void onUserLeave(long uid, int reason);

    void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo userLeaveExtraInfo);

    void onUserAudioStart(long uid);

    void onUserAudioStop(long uid);

    void onUserVideoStart(long userID, int maxProfile);

    void onUserVideoStop(long uid);

    void onUserSubStreamVideoStart(long uid, int maxProfile);

    void onUserSubStreamVideoStop(long uid);

    void onDisconnect(int reason);

    void onUserAudioMute(long userID, boolean mute);

    void onUserVideoMute(long userID, boolean mute);

    void onUserVideoMute(NERtcVideoStreamType streamType, long userID, boolean mute);

    void onVideoDeviceStageChange(int deviceState);

    void onConnectionTypeChanged(int newConnectionType);

    void onReconnectingStart();

    void onFirstAudioFrameDecoded(long userID);

    void onFirstVideoFrameDecoded(long userID, int width, int height);

    void onUserVideoProfileUpdate(long userID, int maxProfile);

    void onAudioDeviceChanged(int selectedDevice);

    void onAudioDeviceStateChange(int deviceType, int deviceState);

    void onLiveStreamState(String liveUrl, String taskId, int liveState);

    void onConnectionStateChanged(int state, int reason);

    void onError(int error);

    void onWarning(int warn);

    void onMediaRelayStatesChange(int state, String channel_name);

    void onMediaRelayReceiveEvent(int event, int code, String channel_name);

    void onAudioEffectFinished(int id);

    void onLocalAudioVolumeIndication(int volume, boolean vad);

    void onLocalVideoRenderSizeChanged(NERtcVideoStreamType videoType, int width, int height);

    void onRemoteVideoSizeChanged(long userId, NERtcVideoStreamType videoType, int width, int height);

    void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume);

    void onFirstAudioDataReceived(long userID);

    void onFirstVideoDataReceived(NERtcVideoStreamType type, long userID);

    void onFirstVideoFrameDecoded(NERtcVideoStreamType type, long userID, int width, int height);

    void onVirtualBackgroundSourceEnabled(boolean enabled, int reason);

    void onApiCallExecuted(String apiName, int result, String message);

    void onFirstVideoDataReceived(long uid);

    void onFirstVideoFrameRender(long userID, NERtcVideoStreamType streamType, int width, int height, long elapsedTime);

    void onLocalAudioVolumeIndication(int volume);

    void onAudioEffectTimestampUpdate(long effectId, long timestampMs);

    void onAudioMixingStateChanged(int reason);

    void onAudioMixingTimestampUpdate(long timestampMs);

    void onUserSubStreamAudioStart(long uid);

    void onUserSubStreamAudioStop(long uid);

    void onUserSubStreamAudioMute(long userID, boolean mute);

    void onAudioRecording(int code, String filePath);

    void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType streamType);

    void onLocalVideoWatermarkState(NERtcVideoStreamType videoStreamType, int state);

    void onLastmileQuality(int quality);

    void onLabFeatureCallback(String key, Object param);

    void onMediaRightChange(boolean subAudioRight, boolean subVideoRight);

    void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, NERtcVideoStreamType streamType);

    void onCameraFocusChanged(Rect rect);

    void onCameraExposureChanged(Rect rect);

    void onLastmileProbeResult(LastmileProbeResult lastmileProbeResult);

    void onUpdatePermissionKey(String key, int error, int timeout);

    void onPermissionKeyWillExpire();

    void onUserDataStart(long uid);

    void onUserDataStop(long uid);

    void onUserDataStateChanged(long uid);

    void onUserDataBufferedAmountChanged(long uid, long previousAmount);

    void onUserDataReceiveMessage(long uid, ByteBuffer byteBuffer, long bufferSize);

    void onReJoinChannel(int reason, long channelId);

    void onClientRoleChange(int oldRole, int newRole);

    void onRecvSEIMsg(long userID, String seiMsg);
}
