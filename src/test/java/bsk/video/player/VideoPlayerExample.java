/*
 * Runs one long scripted scenario against VideoPlayer on a Robolectric activity, with the page
 * served by LoopbackHls. The steps depend on their order: properties, then play, speed change,
 * resolution switch, full screen, playback to the end, a broken source and release. Each step
 * waits on the events list, which the overridden fireEvent fills with every event type. Property
 * and method calls act directly, while tap and drag go through the view.
 */
package bsk.video.player;

import static bsk.video.player.LoopbackHls.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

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
import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Does the uni-app runtime's part for the VideoPlayer component: a page shows the component with
 * two resolutions of an HLS stream served on loopback, sets its properties, calls its methods and
 * taps its controls; every fired event and callback value is printed.
 * Run: mvn -q test -Dtest=VideoPlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerExample {
    /**
     * Filled by fireEvent and polled by the idleUntil conditions.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * invokeAndKeepAlive delegates to invoke, so repeated callbacks print the same way.
     */
    private final UniJSCallback printing = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            System.out.println("callback: " + data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };

    private void tap(View view) {
        view.performClick();
        // Runs the main-looper tasks posted by the click, so its effects are in place before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A down at fromY, one move and an up at toY, all at x 10 and 10 ms apart; no looper idling
     * follows.
     */
    private void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // try-with-resources stops the server when the scenario ends or throws.
        try (LoopbackHls server = new LoopbackHls()) {
            VideoPlayer player = new VideoPlayer(new UniSDKInstance(activity), null, null) {
                @Override
                public void fireEvent(String type, Map<String, Object> params) {
                    events.add(type);
                    // Every event is recorded, but "playing" is printed only up to its third time;
                    // a fourth "playing" is kept in the list and not printed.
                    if (!type.equals("playing") || events.stream().filter("playing"::equals).count() <= 3) {
                        System.out.println("event " + type + ": " + params);
                    }
                }
            };
            CustomPlayerView view = player.initComponentHostView(activity);
            activity.setContentView(view);

            System.out.println("-- properties");
            // Parsed into a LinkedHashMap, so the entries keep their written order, 720p before
            // 480p.
            @SuppressWarnings("unchecked")
            HashMap<String, String> source = JSON.parseObject("{\"720p\": \"" + server.url("/720/hls/index.m3u8")
                    + "\", \"480p\": \"" + server.url("/480/hls/index.m3u8") + "\"}", LinkedHashMap.class);
            player.setSource(source);
            player.setCurrent("720p");
            player.setPoster(server.url("/poster.png"));
            player.setRate(1.5f);
            player.setVolume(0.8f);
            player.setMuted(false);
            player.setControls(true);
            // The result of idleUntil is ignored, so after 10 s without ready-to-play the script
            // goes on anyway.
            idleUntil(() -> events.contains("ready-to-play"), 10000);

            System.out.println("-- play, getIsPlaying, getRate");
            player.play();
            // Waits for three playing events before querying state.
            idleUntil(() -> events.stream().filter("playing"::equals).count() >= 3, 10000);
            player.getIsPlaying(printing);
            player.getRate(printing);

            System.out.println("-- pause, seek before a resolution switch (ignored)");
            player.pause();
            // Map.of gives an immutable map, which is copied into a HashMap.
            player.seek(new HashMap<>(Map.of("time", 1)));
            player.getIsPlaying(printing);

            System.out.println("-- speed bar: drag to the top (2x)");
            tap(view.findViewById(R.id.btn_video_speed));
            VerticalProgressLayout speedBar = view.findViewById(R.id.vp_layout);
            // The speed bar has no height until it is laid out after the tap; the drag then runs
            // from its middle to the top, 0.
            idleUntil(() -> speedBar.getHeight() > 0, 2000);
            drag(speedBar, speedBar.getHeight() / 2f, 0);
            System.out.println("speed bar shows " + speedBar.getTvProgress().getText());

            System.out.println("-- resolution list: tap 480p");
            tap(view.findViewById(R.id.btn_set));
            RecyclerView list = view.findViewById(R.id.rv_fbl);
            // Waits until both resolution rows are laid out.
            idleUntil(() -> list.getChildCount() == 2, 2000);
            // Cleared so that the wait below sees only the ready-to-play of the newly chosen
            // resolution.
            events.clear();
            // Child 1 is the second row, the one for 480p.
            tap(list.getChildAt(1));
            idleUntil(() -> events.contains("ready-to-play"), 10000);
            player.seek(new HashMap<>(Map.of("time", 1)));

            System.out.println("-- full-screen button, then the back key");
            tap(view.findViewById(R.id.btn_fullscreen));
            // The back key goes to the newest dialog, which the full-screen tap is expected to
            // have opened; idling then lets its handling finish.
            ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("-- play to the end");
            player.play();
            // The stream is two seconds long; the 20 s limit only bounds the wait.
            idleUntil(() -> events.contains("play-to-end"), 20000);

            System.out.println("-- a source that answers 404");
            // /missing.m3u8 matches no served path, so the server answers 404.
            player.setSource(new HashMap<>(Map.of("broken", server.url("/missing.m3u8"))));
            player.setCurrent("broken");
            idleUntil(() -> events.contains("failed"), 10000);

            System.out.println("-- release");
            player.release();
            // Gives tasks posted during release 100 ms of looper time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
