/*
 * Runs a scripted walk-through of NERtcModule under Robolectric, printing results instead of
 * asserting them. It builds an activity and a page holding three video view components, points the
 * module at one UniSDKInstance, and then calls the module's JS-facing methods in the order a page
 * would. That order is engine setup, channel join, canvas binding, camera, audio, mixing,
 * statistics, screen capture, and finally leave and destroy. Where a call posts work to the main
 * looper, idle advances the looper clock so those callbacks run before the next step reads state.
 * The static helpers json, idle, wav and view are reused by NERtcModuleTest.
 */
package com.netease.nertc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Does the uni-app runtime's part for the NERtcModule: a page with a local, a remote and a
 * sub-stream video view calls the module's JS methods against the stand-in engine; every global
 * event the module fires is printed by the page instance.
 * Run: mvn -q test -Dtest=NERtcExample
 */
@RunWith(RobolectricTestRunner.class)
public class NERtcExample {

    /**
     * Uses fastjson, whose default parser accepts the unquoted keys and single-quoted strings used
     * throughout these scripts.
     */
    static JSONObject json(String text) {
        return JSON.parseObject(text);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then. A task posted
     * with a longer delay stays queued until a later idle.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A WAV file of silence, 48 kHz 16-bit stereo, lasting ms. */
    static File wav(File dir, long ms) throws IOException {
        // 48 samples per millisecond times 4 bytes per frame (2 channels of 2 bytes). For example,
        // 300 ms gives 300 * 48 * 4 = 57,600 bytes, and 200 ms gives 38,400.
        int bytes = (int) (ms * 48 * 4);
        // The name is fixed, so a second call with the same dir overwrites the earlier file.
        File file = new File(dir, "music.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 44 bytes for the header region plus the sample bytes, all of them zero, so
            // the file length is 44 + bytes.
            out.write(new byte[44 + bytes]);
        }
        return file;
    }

    /** A video view component on the page, its properties set as the runtime sets them. */
    static NERtcVideoView view(UniSDKInstance instance, ViewGroup page, String userId, boolean subStream) {
        NERtcVideoView view = new NERtcVideoView(instance, null, null);
        // Only the host view goes onto the page; the component is returned so the caller can later
        // destroy it.
        View host = view.initComponentHostView(page.getContext());
        // A null user id leaves the property unset, which is how the script makes its local view;
        // a false subStream likewise leaves the default.
        if (userId != null) view.setUserID(userId);
        if (subStream) view.setSubStream(true);
        page.addView(host);
        return view;
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it can hold content and
        // start activities for results.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(activity);
        NERtcModule<Object> module = new NERtcModule<>();
        // Both instance fields get the same object, so events go to this page whichever field the
        // module uses.
        module.mUniSDKInstance = instance;
        module.mWXSDKInstance = instance;
        FrameLayout page = new FrameLayout(activity);
        NERtcVideoView local = view(instance, page, null, false);
        NERtcVideoView remote = view(instance, page, "2002", false);
        NERtcVideoView screen = view(instance, page, null, true);
        activity.setContentView(page);

        System.out.println("-- engine (once without an appKey, which is only logged)");
        module.setupEngineWithContext(json("{logLevel: 3}"));
        // The log directory is the activity's cache dir, which Robolectric provides as a writable
        // temp folder.
        module.setupEngineWithContext(json("{appKey: 'demo-app-key', logDir: '" + activity.getCacheDir() + "', logLevel: 3}"));
        module.setParameters(json("{keyVideoLocalPreviewMirror: true}"));
        module.isServiceEnable("FOREGROUND_SERVICE");
        System.out.println("prefix: " + module.prefix() + ", connection state: " + module.getConnectionState());

        System.out.println("-- channel");
        module.setChannelProfile(0);
        module.setClientRole(0);
        module.setAudioProfile(json("{profile: 0, scenario: 1}"));
        module.startPreview(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        // The idle after joining lets the join callbacks run, so the printed connection state
        // reflects the join.
        module.joinChannel(json("{token: '', channelName: 'room-1', myUid: 1001}"));
        idle(10);
        System.out.println("connection state: " + module.getConnectionState());

        System.out.println("-- canvases (an empty user id, and a user without a view)");
        module.setupLocalVideoCanvas(json("{isMediaOverlay: false, mirrorMode: 1, renderMode: 0}"));
        module.setupRemoteVideoCanvas(json("{userID: '', mirrorMode: 0, renderMode: 0}"));
        module.setupRemoteVideoCanvas(json("{userID: '2002', mirrorMode: 2, renderMode: 1}"));
        module.setupRemoteVideoCanvas(json("{userID: '3003', mirrorMode: 0, renderMode: 0}"));
        module.setupLocalSubStreamVideoCanvas(json("{isMediaOverlay: false, mirrorMode: 0, renderMode: 0}"));
        module.setupRemoteSubStreamVideoCanvas(json("{userID: '2002', isMediaOverlay: false, mirrorMode: 0, renderMode: 0}"));
        // Keeps the current local texture view so the next print can check that remote user 2002
        // now holds it.
        Object localBefore = NERtcVideoViewStore.shareInstance().findLocalView();
        module.changeVideoCanvas(json("{localVideoCanvasConfig: {mirrorMode: 0, renderMode: 0}, remoteVideoCanvasConfig: {userID: '2002', mirrorMode: 1, renderMode: 1}}"));
        System.out.println("changeVideoCanvas swapped the views: "
                + (NERtcVideoViewStore.shareInstance().findRemoteView("2002") == localBefore));

        System.out.println("-- camera video");
        module.setLocalVideoConfig(json("{maxProfile: 3, frameRate: 24, minFrameRate: 15, bitrate: 1200, width: 1280, height: 720, mirrorMode: 1}"));
        module.enableLocalVideo(json("{enable: true, videoStreamType: 0}"));
        module.muteLocalVideo(false);
        module.switchCamera();
        module.subscribeRemoteVideo(json("{userID: 2002, subscribe: true, streamType: 0}"));
        module.subscribeRemoteSubStreamVideo(json("{userID: 0, userStringID: '2002', subscribe: true}"));

        System.out.println("-- audio");
        module.enableLocalAudio(true);
        module.muteLocalAudio(false);
        module.enableEarback(json("{enable: true, volume: 80}"));
        module.setSpeakerphoneOn(true);
        module.adjustRecordingSignalVolume(120);
        module.adjustUserPlaybackSignalVolume(json("{userID: 2002, volume: 90}"));
        module.enableAudioVolumeIndication(json("{enable: true, interval: 500, enableVad: true}"));
        idle(10);

        System.out.println("-- audio mixing");
        // The file lasts 300 ms, so the idle(400) below lets playback run past its end.
        module.startAudioMixing(json("{path: '" + wav(activity.getCacheDir(), 300) + "', playbackVolume: 80, loopCount: 1}"));
        module.setAudioMixingSendVolume(60);
        module.setAudioMixingPitch(2);
        System.out.println("duration " + module.getAudioMixingDuration() + " ms, playback volume "
                + module.getAudioMixingPlaybackVolume() + ", send volume " + module.getAudioMixingSendVolume()
                + ", pitch " + module.getAudioMixingPitch());
        module.pauseAudioMixing();
        module.resumeAudioMixing();
        idle(400);

        System.out.println("-- statistics, one round");
        // Turned on, given one short idle, then turned off, so only the first round of reports is
        // printed.
        module.setStatsObserver(true);
        idle(10);
        module.setStatsObserver(false);

        System.out.println("-- screen capture: declined, then granted; then loopback recording");
        module.startScreenCapture(json("{maxProfile: 2, frameRate: 15, bitrate: 800, minBitrate: 200, contentPrefer: 1}"));
        // A decline is delivered first under request code 1000, before any consent screen has been
        // recorded; the second start is the one whose consent intent is printed.
        module.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        module.startScreenCapture(json("{maxProfile: 2, frameRate: 15, bitrate: 800, minBitrate: 200, contentPrefer: 1}"));
        // The shadow returns the intent the module started for a result, so this prints which
        // component the consent request targets.
        System.out.println("consent asked with: " + shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
        module.onActivityResult(1000, Activity.RESULT_OK, new Intent());
        module.enableLoopbackRecording(true);
        module.stopScreenCapture();

        System.out.println("-- leave and destroy");
        module.leaveChannel();
        idle(10);
        module.destroyEngine();
        local.destroy();
        remote.destroy();
        screen.destroy();
        NERtcVideoViewStore store = NERtcVideoViewStore.shareInstance();
        // Prints true if any of the four lookups still finds a view after all three components
        // were destroyed.
        System.out.println("views left in the store: " + (store.findLocalView() != null || store.findLocalSubStreamView() != null
                || store.findRemoteView("2002") != null || store.findRemoteSubStreamView("2002") != null));
        // Called with no registered view left, which ends the script on the no-view path that
        // reports onVideoCanvas.
        module.setupLocalVideoCanvas(json("{isMediaOverlay: false, mirrorMode: 1, renderMode: 0}"));
    }
}
