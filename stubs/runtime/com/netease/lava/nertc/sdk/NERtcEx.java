// Stand-in for the NetEase RTC SDK (not served by any registry here): an engine for a one-person
// channel. It keeps the state it is given, answers return codes (0, 30003 for a bad argument,
// 30005 in the wrong state), and drives the callbacks on the main thread as such a channel would:
// join, leave, role changes, statistics and audio-mixing progress. No media flows.
package com.netease.lava.nertc.sdk;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.stats.NERtcAudioLayerSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoLayerSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcTextureView;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import java.io.File;

public class NERtcEx {
    public static final int OK = 0;
    public static final int ERR_INVALID_PARAM = 30003;
    public static final int ERR_INVALID_STATE = 30005;
    /** Connection states, as getConnectionState answers. */
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTED = 3;

    private static final NERtcEx instance = new NERtcEx();

    private final Handler main = new Handler(Looper.getMainLooper());
    private NERtcCallbackEx callback;
    private NERtcStatsObserver statsObserver;
    private String channel;
    private long uid;
    private long joinedAt;
    private int clientRole;
    private NERtcVideoConfig videoConfig = new NERtcVideoConfig();
    private boolean localVideo;
    private boolean localAudio = true;
    private boolean audioMuted;
    private boolean videoMuted;
    // audio mixing
    private NERtcCreateAudioMixingOption mixing;
    private long mixingDuration;
    private long mixingPosition;
    private long mixingResumedAt;
    private int mixingPitch;
    private final Runnable mixingEnd = () -> {
        stopMixing();
        if (callback != null) callback.onAudioMixingStateChanged(0);
    };
    private final Runnable statsRound = this::reportStats;

    public static NERtcEx getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, NERtcCallbackEx callback, NERtcOption option) throws Exception {
        if (context == null || TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("appKey is empty");
        }
        this.callback = callback;
    }

    public void release() {
        if (channel != null) leaveChannel();
        main.removeCallbacksAndMessages(null);
        callback = null;
        statsObserver = null;
        stopMixing();
    }

    /** Parameters tune media that this stand-in does not carry. */
    public void setParameters(NERtcParameters params) {
    }

    /**
     * Does nothing in this stub, unlike the real SDK, which uploads its SDK information.
     */
    public void uploadSdkInfo() {
    }

    public void setStatsObserver(NERtcStatsObserver observer) {
        statsObserver = observer;
        main.removeCallbacks(statsRound);
        if (observer != null) main.post(statsRound);
    }

    private void reportStats() {
        NERtcStatsObserver observer = statsObserver;
        if (observer == null) return;
        NERtcStats stats = new NERtcStats();
        stats.totalDuration = channel == null ? 0 : (System.currentTimeMillis() - joinedAt) / 1000;
        observer.onRtcStats(stats);
        NERtcAudioSendStats audio = new NERtcAudioSendStats();
        NERtcAudioLayerSendStats audioLayer = new NERtcAudioLayerSendStats();
        // The send rate is fixed at 32 kbps while publishing and 0 otherwise, and the remote stats
        // below are empty arrays, whereas the real engine reports measured rates for every stream.
        audioLayer.kbps = channel != null && localAudio && !audioMuted ? 32 : 0;
        audio.audioLayers.add(audioLayer);
        observer.onLocalAudioStats(audio);
        NERtcVideoSendStats video = new NERtcVideoSendStats();
        if (localVideo) {
            NERtcVideoLayerSendStats layer = new NERtcVideoLayerSendStats();
            layer.width = videoConfig.width;
            layer.height = videoConfig.height;
            layer.sendBitrate = channel != null && !videoMuted ? videoConfig.bitrate : 0;
            video.videoLayers.add(layer);
        }
        observer.onLocalVideoStats(video);
        observer.onRemoteAudioStats(new NERtcAudioRecvStats[0]);
        observer.onRemoteVideoStats(new NERtcVideoRecvStats[0]);
        NERtcNetworkQualityInfo self = new NERtcNetworkQualityInfo();
        self.userId = uid;
        self.upStatus = self.downStatus = channel == null ? 0 : 1;
        observer.onNetworkQuality(new NERtcNetworkQualityInfo[]{self});
        main.postDelayed(statsRound, 2000);
    }

    public int getConnectionState() {
        return channel == null ? STATE_DISCONNECTED : STATE_CONNECTED;
    }

    public int setChannelProfile(int profile) {
        return channel != null ? ERR_INVALID_STATE : OK;
    }

    public int setClientRole(int role) {
        if (role != 0 && role != 1) return ERR_INVALID_PARAM;
        int old = clientRole;
        clientRole = role;
        if (channel != null && old != role) post(cb -> cb.onClientRoleChange(old, role));
        return OK;
    }

    public int joinChannel(String token, String channelName, long uid) {
        if (callback == null || channel != null) return ERR_INVALID_STATE;
        if (TextUtils.isEmpty(channelName)) return ERR_INVALID_PARAM;
        channel = channelName;
        this.uid = uid;
        joinedAt = System.currentTimeMillis();
        // The channel id here is the name's hash taken as an unsigned 32-bit value, where the real
        // SDK reports the id its server assigns to the channel.
        long channelId = channelName.hashCode() & 0xFFFFFFFFL;
        post(cb -> {
            cb.onConnectionStateChanged(STATE_CONNECTED, 0);
            cb.onJoinChannel(OK, channelId, System.currentTimeMillis() - joinedAt, uid);
        });
        return OK;
    }

    public int leaveChannel() {
        if (channel == null) return ERR_INVALID_STATE;
        channel = null;
        post(cb -> {
            cb.onLeaveChannel(OK);
            cb.onConnectionStateChanged(STATE_DISCONNECTED, 0);
        });
        return OK;
    }

    private interface Event {
        void send(NERtcCallbackEx callback);
    }

    private void post(Event event) {
        main.post(() -> {
            if (callback != null) event.send(callback);
        });
    }

    // No frames flow, so a canvas only has to be accepted.

    public int setupLocalVideoCanvas(NERtcTextureView view) {
        return OK;
    }

    public int setupRemoteVideoCanvas(NERtcTextureView view, long uid) {
        return OK;
    }

    public int setupLocalSubStreamVideoCanvas(NERtcTextureView view) {
        return OK;
    }

    public int setupRemoteSubStreamVideoCanvas(NERtcTextureView view, long uid) {
        return OK;
    }

    public int setLocalVideoConfig(NERtcVideoConfig config) {
        if (config == null) return ERR_INVALID_PARAM;
        videoConfig = config;
        return OK;
    }

    public int startVideoPreview(NERtcVideoStreamType type) {
        return channel != null ? ERR_INVALID_STATE : OK;
    }

    public int stopVideoPreview(NERtcVideoStreamType type) {
        return OK;
    }

    public int enableLocalVideo(NERtcVideoStreamType type, boolean enable) {
        localVideo = enable;
        return OK;
    }

    public int enableLocalAudio(boolean enable) {
        localAudio = enable;
        return OK;
    }

    public int muteLocalAudioStream(boolean mute) {
        audioMuted = mute;
        return OK;
    }

    public int muteLocalVideoStream(boolean mute) {
        videoMuted = mute;
        return OK;
    }

    public int switchCamera() {
        return localVideo ? OK : ERR_INVALID_STATE;
    }

    public int setAudioProfile(int profile, int scenario) {
        return channel != null ? ERR_INVALID_STATE : OK;
    }

    private static int volume(int volume, int max) {
        return volume < 0 || volume > max ? ERR_INVALID_PARAM : OK;
    }

    public int enableEarback(boolean enable, int volume) {
        return volume(volume, 100);
    }

    public int setEarbackVolume(int volume) {
        return volume(volume, 100);
    }

    public int setSpeakerphoneOn(boolean enable) {
        return OK;
    }

    public int enableMediaPub(int mediaType, boolean enable) {
        localAudio = enable;
        return OK;
    }

    public int setRecordDeviceMute(boolean mute) {
        return OK;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return volume(volume, 400);
    }

    public int adjustChannelPlaybackSignalVolume(int volume) {
        return volume(volume, 400);
    }

    public int adjustUserPlaybackSignalVolume(long uid, int volume) {
        return volume(volume, 200);
    }

    public int adjustLoopBackRecordingSignalVolume(int volume) {
        return volume(volume, 100);
    }

    public int enableAudioVolumeIndication(boolean enable, int interval, boolean enableVad) {
        if (enable && interval < 100) return ERR_INVALID_PARAM;
        // This stub fires the indication once, with a fixed level of 30 or 0, while the real SDK
        // repeats it at the requested interval.
        if (enable) post(cb -> cb.onLocalAudioVolumeIndication(localAudio && !audioMuted ? 30 : 0, enableVad));
        return OK;
    }

    public int setExternalVideoSource(boolean enable) {
        return localVideo ? ERR_INVALID_STATE : OK;
    }

    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType type, boolean subscribe) {
        return channel == null ? ERR_INVALID_STATE : OK;
    }

    public int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        return channel == null ? ERR_INVALID_STATE : OK;
    }

    public int startScreenCapture(NERtcScreenConfig config, Intent data, MediaProjection.Callback callback) {
        // Only checks that the projection data is present and captures nothing, unlike the real
        // SDK, which starts screen capture from that data.
        return data == null ? ERR_INVALID_PARAM : OK;
    }

    public void stopScreenCapture() {
    }

    public int enableLoopbackRecording(boolean enable, Intent data, MediaProjection.Callback callback) {
        return enable && data == null ? ERR_INVALID_PARAM : OK;
    }

    // audio mixing: a WAV file's length sets the duration; other files play without one

    public int startAudioMixing(NERtcCreateAudioMixingOption option) {
        if (option == null || TextUtils.isEmpty(option.path)) return ERR_INVALID_PARAM;
        stopMixing();
        mixing = option;
        File file = new File(option.path);
        // Only .wav files get a duration, read as 48 kHz 16-bit stereo after a 44-byte header:
        // 192,044 bytes give 1000 ms. The real SDK decodes the file and reports a duration for
        // other formats too.
        mixingDuration = file.isFile() && option.path.endsWith(".wav") ? (file.length() - 44) * 1000 / (48000 * 2 * 2) : 0;
        mixingPosition = option.startTimeStamp;
        resumeMixing();
        return OK;
    }

    private void resumeMixing() {
        mixingResumedAt = System.currentTimeMillis();
        if (mixingDuration > 0) {
            long loops = Math.max(mixing.loopCount, 1);
            main.postDelayed(mixingEnd, mixingDuration * loops - mixingPosition);
        }
    }

    private void stopMixing() {
        main.removeCallbacks(mixingEnd);
        mixing = null;
        mixingPosition = 0;
    }

    public int stopAudioMixing() {
        if (mixing == null) return ERR_INVALID_STATE;
        stopMixing();
        return OK;
    }

    public int pauseAudioMixing() {
        if (mixing == null || mixingResumedAt == 0) return ERR_INVALID_STATE;
        mixingPosition = getAudioMixingCurrentPosition();
        mixingResumedAt = 0;
        main.removeCallbacks(mixingEnd);
        return OK;
    }

    public int resumeAudioMixing() {
        if (mixing == null || mixingResumedAt != 0) return ERR_INVALID_STATE;
        resumeMixing();
        return OK;
    }

    public int getAudioMixingPlaybackVolume() {
        return mixing == null ? 0 : mixing.playbackVolume;
    }

    public int setAudioMixingPlaybackVolume(int volume) {
        if (mixing == null) return ERR_INVALID_STATE;
        if (volume(volume, 200) != OK) return ERR_INVALID_PARAM;
        mixing.playbackVolume = volume;
        return OK;
    }

    public int getAudioMixingSendVolume() {
        return mixing == null ? 0 : mixing.sendVolume;
    }

    public int setAudioMixingSendVolume(int volume) {
        if (mixing == null) return ERR_INVALID_STATE;
        if (volume(volume, 200) != OK) return ERR_INVALID_PARAM;
        mixing.sendVolume = volume;
        return OK;
    }

    public long getAudioMixingDuration() {
        return mixing == null ? 0 : mixingDuration;
    }

    public long getAudioMixingCurrentPosition() {
        if (mixing == null) return 0;
        long position = mixingPosition + (mixingResumedAt == 0 ? 0 : System.currentTimeMillis() - mixingResumedAt);
        return mixingDuration > 0 ? position % mixingDuration : position;
    }

    public int setAudioMixingPosition(long position) {
        if (mixing == null) return ERR_INVALID_STATE;
        if (position < 0 || (mixingDuration > 0 && position >= mixingDuration)) return ERR_INVALID_PARAM;
        boolean playing = mixingResumedAt != 0;
        main.removeCallbacks(mixingEnd);
        mixingPosition = position;
        if (playing) resumeMixing();
        return OK;
    }

    public int getAudioMixingPitch() {
        return mixingPitch;
    }

    public int setAudioMixingPitch(int pitch) {
        if (mixing == null) return ERR_INVALID_STATE;
        if (pitch < -12 || pitch > 12) return ERR_INVALID_PARAM;
        mixingPitch = pitch;
        return OK;
    }
}
