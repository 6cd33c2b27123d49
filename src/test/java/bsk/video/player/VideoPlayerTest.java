/*
 * Drives VideoPlayer under Robolectric against a LoopbackHls server that serves two HLS renditions
 * and a poster, then checks what reaches the ExoPlayer inside CustomPlayerView and which events
 * fire. setUp builds a VideoPlayer whose fireEvent records each event type and its params in two
 * lists filled side by side, so the index of a type in events is the index of its params in
 * payloads. Tests set properties or tap and touch the host view, then use idleUntil to wait for an
 * event or a player state before asserting. tearDown restores the default locale, which one test
 * changes, and closes the server.
 */
package bsk.video.player;

import static bsk.video.player.LoopbackHls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private LoopbackHls server;
    private VideoPlayer player;
    private CustomPlayerView view;
    /**
     * Appended in step with payloads, so events.indexOf(type) or lastIndexOf(type) gives the
     * position of that event's params.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, Object>> payloads = new ArrayList<>();
    /**
     * Captured when the test instance is built, so tearDown can undo the Locale.GERMANY set by
     * speedBarSetsThePlaybackSpeed.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = new LoopbackHls();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous subclass catches every fireEvent call in the two lists instead of passing
        // it on, so no page is needed to observe events.
        player = new VideoPlayer(new UniSDKInstance(activity), null, null) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                events.add(type);
                payloads.add(params);
            }
        };
        // The host view is set as the activity's content so it is attached and laid out; the speed
        // bar test waits for a non-zero height.
        view = player.initComponentHostView(activity);
        activity.setContentView(view);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        server.close();
    }

    private void setSource() {
        // LinkedHashMap keeps the insertion order 720p then 480p; resolutionListSwitchesTheStream
        // expects 480p in row 1.
        LinkedHashMap<String, String> source = new LinkedHashMap<>();
        source.put("720p", server.url("/720/hls/index.m3u8"));
        source.put("480p", server.url("/480/hls/index.m3u8"));
        player.setSource(source);
    }

    private void awaitEvent(String type) throws InterruptedException {
        // idleUntil returns false if the condition never holds within 10000, so a missing event
        // fails with the message "no <type>".
        assertTrue("no " + type, idleUntil(() -> events.contains(type), 10000));
    }

    private String currentUrl() {
        // The media item's URI shows which rendition is prepared; tests match on "/480/" or
        // "/720/".
        return view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * The getters answer through a UniJSCallback rather than a return value, so the answer is
     * caught in a one-element array that the anonymous class can write to.
     */
    private Object callbackValue(java.util.function.Consumer<UniJSCallback> method) {
        Object[] value = new Object[1];
        method.accept(new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                value[0] = data;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                value[0] = data;
            }
        });
        // Takes the first value of the map passed to the callback; a callback that never fires, or
        // passes something other than a non-empty Map, makes this throw instead of returning.
        return ((Map<?, ?>) value[0]).values().iterator().next();
    }

    private void tap(int id) {
        view.findViewById(id).performClick();
        // Idling the main looper runs anything the click handler posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(View target, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0; the bar only reads the action
        // and the y position.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void sourceAndCurrentPrepareTheChosenStream() throws Exception {
        setSource();
        player.setCurrent("480p");
        awaitEvent("ready-to-play");
        // Map.of equality needs the boxed type to match, so the duration must arrive as the Long
        // 2; an Integer 2 would fail.
        assertEquals(Map.of("duration", 2L), payloads.get(events.indexOf("ready-to-play")).get("detail"));
        assertTrue(currentUrl().contains("/480/"));
    }

    @Test
    public void unknownCurrentWaitsForTheSource() throws Exception {
        // Choosing a key before any source exists prepares nothing, yet the choice is kept and
        // used once setSource supplies the map.
        player.setCurrent("480p");
        // A condition that is never true makes idleUntil run the looper for the whole 300 and
        // return false, so it serves as a fixed wait.
        idleUntil(() -> false, 300);
        assertNull(view.getPlayer().getCurrentMediaItem());
        setSource();
        awaitEvent("ready-to-play");
        assertTrue(currentUrl().contains("/480/"));

        // A key missing from the source leaves the current rendition prepared and the player in
        // STATE_READY.
        player.setCurrent("1080p");
        assertTrue(currentUrl().contains("/480/"));
        assertEquals(Player.STATE_READY, view.getPlayer().getPlaybackState());
    }

    @Test
    public void playAndPauseReportPlayingState() throws Exception {
        setSource();
        player.setCurrent("720p");
        awaitEvent("ready-to-play");
        player.play();
        awaitEvent("playing");
        // getIsPlaying answers with a boxed Boolean, which assertEquals(Object, Object) compares
        // with the autoboxed true.
        assertEquals(true, callbackValue(player::getIsPlaying));
        player.pause();
        assertEquals(false, callbackValue(player::getIsPlaying));
    }

    @Test
    public void playsToTheEnd() throws Exception {
        setSource();
        player.setCurrent("720p");
        // play is called before the stream is ready; the call must still take effect once it is.
        player.play();
        awaitEvent("play-to-end");
        // The last "playing" event before the end carries the duration 2L in its detail map.
        Map<?, ?> last = (Map<?, ?>) payloads.get(events.lastIndexOf("playing")).get("detail");
        assertEquals(2L, last.get("duration"));
    }

    @Test
    public void missingStreamFiresFailed() throws Exception {
        // A key pointing at a path the server does not serve must end in a "failed" event.
        player.setSource(new HashMap<>(Map.of("broken", server.url("/missing.m3u8"))));
        player.setCurrent("broken");
        awaitEvent("failed");
    }

    @Test
    public void rateSetsSpeedAndZeroBecomesATenth() throws Exception {
        player.setRate(1.5f);
        assertEquals(1.5f, view.getPlayer().getPlaybackParameters().speed, 0.001f);
        assertEquals(1.5f, callbackValue(player::getRate));
        // A rate of 0 is not passed through: the player ends at a speed of 0.1.
        player.setRate(0f);
        assertEquals(0.1f, view.getPlayer().getPlaybackParameters().speed, 0.001f);
    }

    @Test
    public void rateIsReappliedWhenTheStreamIsReady() throws Exception {
        setSource();
        player.setRate(1.5f);
        // The ExoPlayer speed is reset to 1 behind VideoPlayer's back, so the 1.5 seen afterwards
        // must come from preparing the stream.
        view.getPlayer().setPlaybackParameters(new com.google.android.exoplayer2.PlaybackParameters(1f));
        player.setCurrent("720p");
        awaitEvent("ready-to-play");
        assertEquals(1.5f, view.getPlayer().getPlaybackParameters().speed, 0.001f);
    }

    @Test
    public void seekWaitsForTheStreamAndASwitchRestoresThePosition() throws Exception {
        setSource();
        player.setCurrent("720p");
        // A seek to 1 before the stream is ready leaves the position at 0 at once.
        player.seek(new HashMap<>(Map.of("time", 1)));
        assertEquals(0, view.getPlayer().getCurrentPosition());
        awaitEvent("ready-to-play");
        // Time is given in seconds and may be an Integer or a Double: 1.0 becomes a position of
        // 1000 ms.
        player.seek(new HashMap<>(Map.of("time", 1.0)));
        assertEquals(1000, view.getPlayer().getCurrentPosition());

        player.currentTime(1);
        // Clearing the list makes the next awaitEvent wait for the new rendition's ready-to-play
        // rather than the old one.
        events.clear();
        player.setCurrent("480p");
        awaitEvent("ready-to-play");
        // After currentTime(1), switching from 720p to 480p comes back at 1000 ms, so the position
        // carries across the switch.
        assertEquals(1000, view.getPlayer().getCurrentPosition());
        player.seek(new HashMap<>(Map.of("time", 0)));
        assertEquals(0, view.getPlayer().getCurrentPosition());
    }

    @Test
    public void volumeAndMutedReachThePlayer() {
        // Volume goes to the ExoPlayer, while mute is checked on the system STREAM_MUSIC of
        // AudioManager.
        AudioManager audio = view.getContext().getApplicationContext().getSystemService(AudioManager.class);
        player.setVolume(0.25f);
        assertEquals(0.25f, view.getPlayer().getVolume(), 0.001f);
        player.setMuted(true);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        player.setMuted(false);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void controlsShowAndHideTheControllerLayout() {
        player.setControls(false);
        assertEquals(View.GONE, view.findViewById(R.id.control_parent).getVisibility());
        player.setControls(true);
        assertEquals(View.VISIBLE, view.findViewById(R.id.control_parent).getVisibility());
    }

    @Test
    public void posterShowsInTheCover() throws Exception {
        ImageView cover = view.findViewById(R.id.cover_image);
        player.setPoster(server.url("/poster.png"));
        // The poster is fetched from the server in the background, so the test waits for a
        // drawable to appear.
        assertTrue(idleUntil(() -> cover.getDrawable() != null, 10000));
        assertPosterBeneathTheController(view, R.id.cover_image);
    }

    /** The poster lies above the video and beneath the controller, which shows over it. */
    private static void assertPosterBeneathTheController(ViewGroup player, int cover) {
        // indexOfChild gives -1 for a view that is not a direct child, so the 0 <= video check
        // together with the strict order proves all three views are direct children in that
        // stacking order.
        int video = player.indexOfChild(player.findViewById(com.google.android.exoplayer2.ui.R.id.exo_content_frame));
        int poster = player.indexOfChild(player.findViewById(cover));
        int controls = player.indexOfChild(player.findViewById(com.google.android.exoplayer2.ui.R.id.exo_controller));
        assertTrue(video + " " + poster + " " + controls, 0 <= video && video < poster && poster < controls);
    }

    @Test
    public void speedBarSetsThePlaybackSpeed() throws Exception {
        // Under a German locale a decimal is written with a comma, so the "1.5" label proves the
        // label ignores the default locale.
        Locale.setDefault(Locale.GERMANY);
        tap(R.id.btn_video_speed);
        VerticalProgressLayout bar = view.findViewById(R.id.vp_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The touch positions are fractions of the bar height, which is 0 until layout has run.
        idleUntil(() -> bar.getHeight() > 0, 2000);

        // A touch a quarter of the way down the bar selects 1.5; ACTION_DOWN only updates the
        // label and leaves the speed at 1.
        touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 4f);
        assertEquals("1.5倍速", bar.getTvProgress().getText().toString());
        assertEquals(1f, view.getPlayer().getPlaybackParameters().speed, 0.001f);
        // Lifting the finger applies the shown speed to the player and to getRate, and hides the
        // bar.
        touch(bar, MotionEvent.ACTION_UP, 5, bar.getHeight() / 4f);
        assertEquals(1.5f, view.getPlayer().getPlaybackParameters().speed, 0.001f);
        assertEquals(1.5f, callbackValue(player::getRate));
        assertEquals(View.GONE, bar.getVisibility());
        tap(R.id.btn_video_speed);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // A touch at the very bottom gives the lowest speed, 0.1, the same floor that setRate(0)
        // uses.
        touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight());
        assertEquals("0.1倍速", bar.getTvProgress().getText().toString());
        touch(bar, MotionEvent.ACTION_UP, 5, bar.getHeight());
        assertEquals(0.1f, view.getPlayer().getPlaybackParameters().speed, 0.001f);
    }

    @Test
    public void resolutionListSwitchesTheStream() throws Exception {
        setSource();
        // Setting the same source twice must not duplicate rows: the adapter still reports 2
        // items.
        setSource();
        player.setCurrent("720p");
        awaitEvent("ready-to-play");
        tap(R.id.btn_set);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_fbl).getVisibility());
        RecyclerView list = view.findViewById(R.id.rv_fbl);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows exist only after the RecyclerView lays out, so the test waits for both children
        // before reading them.
        idleUntil(() -> list.getChildCount() == 2, 2000);
        assertEquals("480p", ((TextView) list.getChildAt(1)).getText().toString());

        events.clear();
        // Clicking the 480p row switches the stream and hides the resolution panel once the new
        // rendition is ready.
        list.getChildAt(1).performClick();
        awaitEvent("ready-to-play");
        assertEquals(View.GONE, view.findViewById(R.id.ll_fbl).getVisibility());
        assertTrue(currentUrl().contains("/480/"));
        tap(R.id.btn_set);
        idleUntil(() -> list.getChildCount() == 2, 2000);
        // The chosen row is drawn with bg_item2 and the others with bg_item.
        assertEquals(R.drawable.bg_item2, rowBackground(list, 1));
        assertEquals(R.drawable.bg_item, rowBackground(list, 0));
    }

    private static int rowBackground(RecyclerView list, int position) {
        // Robolectric's shadow records which resource id a drawable was made from, which is how
        // the row background is identified.
        return shadowOf(list.findViewHolderForAdapterPosition(position).itemView.getBackground()).getCreatedFromResId();
    }

    @Test
    public void fullScreenButtonMovesThePlayerToADialogAndBack() {
        Player exo = view.getPlayer();
        // The display is turned to ROTATION_90 before full screen is entered.
        shadowOf(view.getContext().getDisplay()).setRotation(Surface.ROTATION_90);
        tap(R.id.btn_fullscreen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CustomPlayerView full = dialog.findViewById(R.id.fullscreen_player_view);
        assertPosterBeneathTheController(full, R.id.cover_image2);
        // The same ExoPlayer instance moves to the dialog's view, and the inline view is left with
        // no player.
        assertSame(exo, full.getPlayer());
        assertNull(view.getPlayer());
        assertTrue(events.contains("begin-fullscreen"));
        // A volume key press must not close the full-screen dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(dialog.isShowing());

        // Back closes the dialog, hands the player back to the inline view and fires
        // end-fullscreen exactly once.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(full.getPlayer());
        assertSame(exo, view.getPlayer());
        assertEquals(1, events.stream().filter("end-fullscreen"::equals).count());

        tap(R.id.btn_fullscreen);
        // The full-screen button inside the dialog is a second way out and also returns the
        // player.
        full.findViewById(R.id.btn_fullscreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertSame(exo, view.getPlayer());
    }

    @Test
    public void pinchFiresScaleEvents() {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // The two fingers start about 28 px apart, move to about 255 px and then about 424 px
        // apart, a widening pinch.
        MotionEvent.PointerCoords[] near = {coords(100, 100), coords(120, 120)};
        MotionEvent.PointerCoords[] far = {coords(20, 20), coords(200, 200)};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, near, 0, 0, 1, 1, 0, 0, 0, 0));
        // ACTION_POINTER_DOWN carries the index of the new pointer, 1, shifted into the action
        // bits.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, near, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 2, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
        MotionEvent.PointerCoords[] farther = {coords(0, 0), coords(300, 300)};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, 2, props, farther, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, farther, 0, 0, 1, 1, 0, 0, 0, 0));
        assertTrue(events.contains("video-scale-fill"));
        assertTrue(events.contains("video-scale-accept"));
        // After the pinch the video surface is scaled by 2 on x.
        assertEquals(2f, view.getVideoSurfaceView().getScaleX(), 0.001f);
    }

    private static MotionEvent.PointerCoords coords(float x, float y) {
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        return c;
    }

    @Test
    public void releaseFreesThePlayer() throws Exception {
        setSource();
        player.setCurrent("720p");
        Player exo = view.getPlayer();
        // The test waits on the ExoPlayer state, not the event, so release happens while
        // ready-to-play may still be pending.
        assertTrue(idleUntil(() -> exo.getPlaybackState() == Player.STATE_READY, 10000));
        player.release();
        // 300 ms of main-looper time pass after release; ready-to-play must still not fire, and
        // the player must be idle with no media items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(events.contains("ready-to-play"));
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
        assertEquals(0, exo.getMediaItemCount());
    }
}
