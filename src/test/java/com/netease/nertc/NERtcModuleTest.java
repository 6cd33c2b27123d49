/*
 * Unit tests for NERtcModule under Robolectric, each starting from a fresh activity, page and
 * module whose engine is set up with an appKey. The UniSDKInstance overrides
 * fireGlobalEventCallback to record every event as its bare name plus the string form of the
 * params' data value. Tests then call the module's JS methods and compare the recorded events, the
 * view store's contents, or engine and module fields read by reflection. idle advances the main
 * looper so posted callbacks are recorded before checking. tearDown destroys the test's views and
 * the engine, because the view store and engine are reached through static accessors and would
 * otherwise carry state into the next test.
 */
package com.netease.nertc;

import static com.netease.nertc.NERtcExample.idle;
import static com.netease.nertc.NERtcExample.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcTextureView;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class NERtcModuleTest {
    private Activity activity;
    private FrameLayout page;
    private UniSDKInstance instance;
    private NERtcModule<Object> module;
    /**
     * Every event the module fires, in order, as "name data"; most assertions compare against this
     * list or its last entry.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new FrameLayout(activity);
        activity.setContentView(page);
        instance = new UniSDKInstance(activity) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                // Drops as many leading characters as "com.netease.nertc" has, so an event fired
                // for onLeaveChannel with data [0] is recorded as "onLeaveChannel [0]".
                events.add(eventName.substring("com.netease.nertc".length()) + " " + params.get("data"));
            }
        };
        module = new NERtcModule<>();
        module.mUniSDKInstance = instance;
        module.mWXSDKInstance = instance;
        // Each test starts with a working engine; engineWithoutAppKeyStaysDown destroys it first
        // to test the no-key path.
        module.setupEngineWithContext(json("{appKey: 'key'}"));
    }

    @After
    public void tearDown() {
        // Destroying the components removes their views from the store, as
        // changeVideoCanvasSwapsTheViews checks, so the next test finds no registered views.
        views.forEach(NERtcVideoView::destroy);
        module.destroyEngine();
    }

    private String last() {
        // Throws IndexOutOfBoundsException if nothing has been recorded yet.
        return events.get(events.size() - 1);
    }

    /**
     * Filled by view() and emptied in tearDown, or earlier by a test that destroys its views
     * itself.
     */
    private final List<NERtcVideoView> views = new ArrayList<>();

    /** A view component on the page, in the store once the page has laid it out. */
    private NERtcVideoView view(String userId, boolean subStream) {
        NERtcVideoView view = NERtcExample.view(instance, page, userId, subStream);
        views.add(view);
        // idle(0) runs the tasks that are already due, which lets the page lay out the new host
        // view so it is registered in the store.
        idle(0);
        return view;
    }

    private void join() {
        module.joinChannel(json("{token: '', channelName: 'room', myUid: 5}"));
        // Lets the join callbacks run, so tests see the join events before they go on.
        idle(10);
    }

    @Test
    public void engineJoinsAndLeavesAOnePersonChannel() {
        module.joinChannel(json("{token: '', channelName: 'room', myUid: 5, myStringUid: '77'}"));
        idle(10);
        assertTrue(events.contains("onApiCallExecuted [joinChannel, 0]"));
        // The two numeric fields are matched with \d+ only; the last two fields both carry the
        // myStringUid value 77.
        assertTrue(last(), last().matches("onJoinChannel \\[0, \\d+, \\d+, 77, 77]"));
        // The state reads 3 after the join and 1 after the leave at the end of this test.
        assertEquals(3, module.getConnectionState());
        module.setClientRole(1);
        idle(10);
        assertEquals("onClientRoleChange [0, 1]", last());
        module.leaveChannel();
        idle(10);
        assertTrue(events.contains("onLeaveChannel [0]"));
        assertEquals(1, module.getConnectionState());
    }

    @Test
    public void engineWithoutAppKeyStaysDown() {
        module.destroyEngine();
        // Setup without an appKey leaves no engine, so the join only reports code 30005 and fires
        // no join events.
        module.setupEngineWithContext(json("{logLevel: 3}"));
        events.clear();
        module.joinChannel(json("{token: '', channelName: 'room', myUid: 5}"));
        assertEquals(List.of("onApiCallExecuted [joinChannel, 30005]"), events);
        // A null parameter object is reported as onError with code 1 and the "param invalid"
        // message.
        module.setupEngineWithContext(null);
        assertEquals("onError [1, [uniapp] setupEngineWithContext: param invalid]", last());
    }

    @Test
    public void nonNumericStringUidIsRejected() {
        module.joinChannel(json("{token: '', channelName: 'room', myUid: 5, myStringUid: 'abc'}"));
        idle(10);
        // A myStringUid that is not numeric gets no event at all, not even onApiCallExecuted.
        assertTrue(events.isEmpty());
    }

    @Test
    public void canvasesNeedARegisteredView() {
        // One config is used for all three kinds: user 9, mirrorMode 1, renderMode 2.
        String canvas = "{userID: '9', isMediaOverlay: false, mirrorMode: 1, renderMode: 2}";
        module.setupLocalVideoCanvas(json(canvas));
        // With no registered view, each setup fires onVideoCanvas with the side, the stream and
        // the user id; the local one carries an empty id.
        assertEquals("onVideoCanvas [local, video, ]", last());
        module.setupRemoteVideoCanvas(json(canvas));
        assertEquals("onVideoCanvas [remote, video, 9]", last());
        module.setupRemoteSubStreamVideoCanvas(json(canvas));
        assertEquals("onVideoCanvas [remote, subStreamVideo, 9]", last());

        view(null, false);
        view("9", false);
        NERtcVideoView sub = view("9", true);
        module.setupLocalVideoCanvas(json(canvas));
        assertEquals("onApiCallExecuted [setupLocalVideoCanvas, 0]", last());
        NERtcTextureView remote = NERtcVideoViewStore.shareInstance().findRemoteView("9");
        // userID is empty, so the view is found through userStringID '9'. mirrorMode 1 then shows
        // as isMirror true, and renderMode 2 shows as scaling type 2.
        module.setupRemoteVideoCanvas(json("{userID: '', userStringID: '9', mirrorMode: 1, renderMode: 2}"));
        assertEquals("onApiCallExecuted [setupRemoteVideoCanvas, 0]", last());
        assertTrue(remote.isMirror());
        assertEquals(2, remote.getScalingType());
        module.setupRemoteSubStreamVideoCanvas(json(canvas));
        assertEquals("onApiCallExecuted [setupRemoteSubStreamVideoCanvas, 0]", last());

        // Destroying the sub-stream component removes its view, so the next sub-stream setup falls
        // back to onVideoCanvas.
        sub.destroy();
        module.setupRemoteSubStreamVideoCanvas(json(canvas));
        assertEquals("onVideoCanvas [remote, subStreamVideo, 9]", last());
        module.setupRemoteVideoCanvas(json("{userID: '', mirrorMode: 0, renderMode: 0}"));
        // An empty userID with no userStringID is an error with code -3319 rather than a
        // missing-view report.
        assertEquals("onError [-3319, setupRemoteVideoCanvas: userId invalid]", last());
    }

    @Test
    public void changeVideoCanvasSwapsTheViews() {
        view(null, false);
        view("9", false);
        NERtcTextureView local = NERtcVideoViewStore.shareInstance().findLocalView();
        NERtcTextureView remote = NERtcVideoViewStore.shareInstance().findRemoteView("9");
        // After the swap, each config is applied to the view now in its slot. The local config's
        // mirrorMode 1 lands on the former remote view, and the remote config's renderMode 1 lands
        // on the former local view.
        module.changeVideoCanvas(json("{localVideoCanvasConfig: {mirrorMode: 1, renderMode: 0}, remoteVideoCanvasConfig: {userID: '9', mirrorMode: 2, renderMode: 1}}"));
        assertEquals(remote, NERtcVideoViewStore.shareInstance().findLocalView());
        assertEquals(local, NERtcVideoViewStore.shareInstance().findRemoteView("9"));
        assertTrue(remote.isMirror());
        assertEquals(1, local.getScalingType());

        // The views are destroyed and the list cleared here, so tearDown does not destroy them a
        // second time.
        views.forEach(NERtcVideoView::destroy);
        views.clear();
        assertNull(NERtcVideoViewStore.shareInstance().findLocalView());
        assertNull(NERtcVideoViewStore.shareInstance().findRemoteView("9"));
        module.setupLocalVideoCanvas(json("{isMediaOverlay: false, mirrorMode: 0, renderMode: 0}"));
        assertEquals("onVideoCanvas [local, video, ]", last());
    }

    @Test
    public void audioCallsReachTheEngine() {
        module.setAudioProfile(json("{profile: 0, scenario: 1}"));
        module.enableLocalAudio(true);
        module.muteLocalAudio(true);
        module.enableAudioVolumeIndication(json("{enable: true, interval: 500, enableVad: true}"));
        idle(10);
        module.muteLocalAudio(false);
        module.enableAudioVolumeIndication(json("{enable: true, interval: 500, enableVad: false}"));
        idle(10);
        module.enableEarback(json("{enable: true, volume: 80}"));
        module.setEarbackVolume(101);
        module.setSpeakerphoneOn(true);
        module.adjustRecordingSignalVolume(400);
        module.adjustChannelPlaybackSignalVolume(401);
        module.adjustUserPlaybackSignalVolume(json("{userID: 9, volume: 200}"));
        module.adjustLoopBackRecordingSignalVolume(50);
        // The volume indications appear only after each idle: [0, true] with VAD on, then [30,
        // false] with it off. setEarbackVolume(101) and adjustChannelPlaybackSignalVolume(401)
        // return 30003, while adjustRecordingSignalVolume(400) and a user volume of 200 return 0.
        assertEquals("[onApiCallExecuted [setAudioProfile, 0], onApiCallExecuted [enableLocalAudio, 0], "
                + "onApiCallExecuted [muteLocalAudio, 0], "
                + "onApiCallExecuted [enableAudioVolumeIndication, 0], "
                + "onLocalAudioVolumeIndication [0, true], onApiCallExecuted [muteLocalAudio, 0], "
                + "onApiCallExecuted [enableAudioVolumeIndication, 0], "
                + "onLocalAudioVolumeIndication [30, false], onApiCallExecuted [enableEarback, 0], "
                + "onApiCallExecuted [setEarbackVolume, 30003], onApiCallExecuted [setSpeakerphoneOn, 0], "
                + "onApiCallExecuted [adjustRecordingSignalVolume, 0], "
                + "onApiCallExecuted [adjustChannelPlaybackSignalVolume, 30003], "
                + "onApiCallExecuted [adjustUserPlaybackSignalVolume, 0], "
                + "onApiCallExecuted [adjustLoopBackRecordingSignalVolume, 0]]", events.toString());
    }

    @Test
    public void cameraVideoCallsReachTheEngine() {
        module.startPreview(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        module.stopPreview(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        module.enableLocalVideo(json("{enable: true, videoStreamType: 0}"));
        module.muteLocalVideo(true);
        module.switchCamera();
        module.setExternalVideoSource(true);
        module.enableLocalVideo(json("{enable: false, videoStreamType: 0}"));
        module.switchCamera();
        module.setExternalVideoSource(true);
        // setExternalVideoSource returns 30005 while local video is enabled and 0 once it is
        // disabled. switchCamera returns 30005 after the disable.
        assertEquals("[onApiCallExecuted [startPreview, 0], onApiCallExecuted [stopPreview, 0], "
                + "onApiCallExecuted [enableLocalVideo, 0], onApiCallExecuted [muteLocalVideo, 0], "
                + "onApiCallExecuted [switchCamera, 0], onApiCallExecuted [setExternalVideoSource, 30005], "
                + "onApiCallExecuted [enableLocalVideo, 0], onApiCallExecuted [switchCamera, 30005], "
                + "onApiCallExecuted [setExternalVideoSource, 0]]", events.toString());
    }

    @Test
    public void channelExtrasReachTheEngine() {
        module.setChannelProfile(1);
        module.enableMediaPub(false);
        module.subscribeRemoteVideo(json("{userID: 9, subscribe: true, streamType: 0}"));
        // Before the join, subscribing returns 30005; after it, setChannelProfile returns 30005.
        join();
        // Keeps only the three pre-join events and drops everything the join fired, so the
        // expected list below skips the join.
        events.subList(3, events.size()).clear();
        module.setChannelProfile(0);
        module.subscribeRemoteVideo(json("{userID: 9, subscribe: true, streamType: 1}"));
        module.subscribeRemoteSubStreamVideo(json("{userID: 0, userStringID: '9', subscribe: true}"));
        assertEquals("[onApiCallExecuted [setChannelProfile, 0], onApiCallExecuted [enableMediaPub, 0], "
                + "onApiCallExecuted [subscribeRemoteVideo, 30005], "
                + "onApiCallExecuted [setChannelProfile, 30005], "
                + "onApiCallExecuted [subscribeRemoteVideo, 0], "
                + "onApiCallExecuted [subscribeRemoteSubStreamVideo, 0]]", events.toString());
    }

    @Test
    public void destroyingCanvasesUnbindsThem() {
        // Only the local destroy and the two unparsable ids fire events. The string id '9' and the
        // sub-stream id '9' succeed silently, and 'x' reports the NumberFormatException message
        // with code -1.
        module.destroyLocalVideoCanvas();
        module.destroyRemoteVideoCanvas(json("{userID: '', userStringID: '9'}"));
        module.destroyRemoteVideoCanvas(json("{userID: 'x'}"));
        module.destroyRemoteSubStreamVideoCanvas(json("{userID: '9'}"));
        module.destroyRemoteSubStreamVideoCanvas(json("{userID: 'x'}"));
        assertEquals("[onApiCallExecuted [destroyLocalVideoCanvas, 0], onError [-1, destroyRemoteVideoCanvas: For input string: \"x\"], "
                + "onError [-1, destroyRemoteSubStreamVideoCanvas:For input string: \"x\"]]", events.toString());
    }

    @Test
    public void localVideoConfigKeepsMinimumAndTargetFrameRates() throws Exception {
        module.setLocalVideoConfig(json("{frameRate: 24, minFrameRate: 15, width: 640, height: 360}"));
        assertEquals("onApiCallExecuted [setLocalVideoConfig, 0]", last());
        // videoConfig is a private field of the engine, so it is read by reflection to check that
        // frameRate 24 became FRAME_RATE_FPS_24 and minFrameRate landed in minFramerate.
        Field field = NERtcEx.class.getDeclaredField("videoConfig");
        field.setAccessible(true);
        NERtcVideoConfig config = (NERtcVideoConfig) field.get(NERtcEx.getInstance());
        assertEquals(NERtcVideoConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_24, config.frameRate);
        assertEquals(15, config.minFramerate);
        assertEquals(640, config.width);
    }

    @Test
    public void audioMixingReportsItselfAndKeepsItsSettings() throws Exception {
        // Without a path the call fails with "param invalid" before the engine is reached.
        module.startAudioMixing(json("{sendVolume: 50}"));
        assertEquals("onError [-1, startAudioMixing: param invalid]", last());
        String path = NERtcExample.wav(activity.getCacheDir(), 200).getPath();
        module.startAudioMixing(json("{path: '" + path + "', sendVolume: 50}"));
        assertEquals("onApiCallExecuted [startAudioMixing, 0]", last());
        // The 200 ms file reports a duration of 200.
        assertEquals(200, module.getAudioMixingDuration());
        assertEquals(50, module.getAudioMixingSendVolume());
        module.setAudioMixingPlaybackVolume(70);
        assertEquals(70, module.getAudioMixingPlaybackVolume());
        module.setAudioMixingPosition(150);
        assertTrue(module.getAudioMixingCurrentPosition() >= 150);
        // From position 150 in a 200 ms file, 100 ms of idling runs past the end, so the last
        // event is a state change with data 0.
        idle(100);
        assertEquals("onAudioMixingStateChanged [0]", last());
        module.pauseAudioMixing();
        // Once mixing has finished, pausing returns 30005.
        assertEquals("onApiCallExecuted [pauseAudioMixing, 30005]", last());
    }

    @Test
    public void audioMixingPausesResumesAndStops() throws Exception {
        module.startAudioMixing(json("{path: '" + NERtcExample.wav(activity.getCacheDir(), 200).getPath() + "'}"));
        events.clear();
        module.pauseAudioMixing();
        // While paused, 300 ms of idling records no state change. The expected list shows no state
        // change after the stops either, and the second stop returns 30005.
        idle(300);
        module.resumeAudioMixing();
        module.stopAudioMixing();
        module.stopAudioMixing();
        idle(300);
        assertEquals("[onApiCallExecuted [pauseAudioMixing, 0], onApiCallExecuted [resumeAudioMixing, 0], "
                + "onApiCallExecuted [stopAudioMixing, 0], onApiCallExecuted [stopAudioMixing, 30005]]", events.toString());
    }

    @Test
    public void firstAudioFrameCarriesThePlainUid() throws Exception {
        // The engine callback is a private field, so the test reaches it by reflection and calls
        // onFirstAudioFrameDecoded directly; uid 42 then appears twice in the event.
        Field field = NERtcModule.class.getDeclaredField("iNERtcCallbackEx");
        field.setAccessible(true);
        ((NERtcCallbackEx) field.get(module)).onFirstAudioFrameDecoded(42);
        assertEquals("onFirstAudioFrameDecoded [42, 42]", last());
    }

    @Test
    public void statsObserverReportsUntilDetached() {
        join();
        module.setStatsObserver(true);
        idle(10);
        // The first report after attaching lists uid 5 both as userID and as userStringID.
        assertTrue(events.contains("onNetworkQuality [[{userStringID=5, upStatus=1, downStatus=1, userID=5}]]"));
        events.clear();
        // onRtcStats is expected within 2000 ms; after detaching, 4000 ms pass with no event at
        // all.
        idle(2000);
        assertTrue(events.stream().anyMatch(e -> e.startsWith("onRtcStats")));
        module.setStatsObserver(false);
        events.clear();
        idle(4000);
        assertTrue(events.isEmpty());
    }

    @Test
    public void screenCaptureConsentIsAskedUntilGrantedAndDroppedOnLeave() throws Exception {
        join();
        String config = "{maxProfile: 2, frameRate: 15, bitrate: 800, minBitrate: 200, contentPrefer: 1}";
        module.startScreenCapture(json(config));
        // With no consent yet, startScreenCapture starts the consent activity; a declined result
        // gives onStartScreenCapture 50400, and the next start asks again.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        module.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        assertEquals("onStartScreenCapture [50400]", last());
        module.startScreenCapture(json(config));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        module.onActivityResult(1000, Activity.RESULT_OK, new Intent());
        assertEquals("onStartScreenCapture [0]", last());

        // Once consent is granted, neither a new capture start nor loopback recording asks again,
        // and loopback reports 0 directly.
        module.startScreenCapture(json(config));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        module.enableLoopbackRecording(true);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("onApiCallExecuted [enableLoopbackRecording, 0]", last());

        module.leaveChannel();
        // After leaving the channel, loopback recording asks for consent again, and a grant under
        // request code 1001 gives onEnableLoopbackRecording 0.
        module.enableLoopbackRecording(true);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        module.onActivityResult(1001, Activity.RESULT_OK, new Intent());
        assertEquals("onEnableLoopbackRecording [0]", last());
        module.stopScreenCapture();
        // stopScreenCapture clears the private screenConfig field, which is read by reflection.
        Field field = NERtcModule.class.getDeclaredField("screenConfig");
        field.setAccessible(true);
        assertNull(field.get(module));
    }

    @Test
    public void foregroundServicePermissionIsReported() {
        module.isServiceEnable("FOREGROUND_SERVICE");
        // The Robolectric application lacks the permission until the shadow grants it, so the
        // report changes from false to true.
        assertEquals("onServiceEnable [FOREGROUND_SERVICE, false]", last());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.FOREGROUND_SERVICE);
        module.isServiceEnable("FOREGROUND_SERVICE");
        assertEquals("onServiceEnable [FOREGROUND_SERVICE, true]", last());
        // Each check fires exactly one event, so there are no more than two in total.
        assertFalse(events.size() > 2);
    }
}
