/*
 * Wraps one ExoPlayer in a uni-app component whose host view is an inflated CustomPlayerView, and
 * exposes playback methods and properties to the page. The "source" and "current" properties fill
 * a resolution list and load the chosen URL as an HLS stream. The player listener then reports
 * readiness, errors, progress and the end of play back to the page through fireEvent. The one
 * player is moved between the inline view and a full-screen dialog that is built once and reused.
 * Only one of these views holds it at a time. release() leaves the player field null, which the
 * delayed ready task, updateProgressBar and rate test for.
 */
package bsk.video.player;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoPlayer extends UniComponent<CustomPlayerView> {

    /**
     * Delay in milliseconds between the progress ticks that updateProgressBar posts to itself.
     */
    public static final long DEF_TIME = 100;
    public static final String GESTURE_TYPE_VOLUME = "video_volume";
    public static final String GESTURE_TYPE_BRIGHTNESS = "video_brightness";
    public static final String GESTURE_TYPE_PROGRESS = "video_progress";
    public static final String GESTURE_TYPE_NULL = "null";
    /**
     * Top of the speed bar's range: bar progress 0..1 maps to 0..2x, so progress 0.5 gives 1.0x.
     */
    public static final float MAX_PLAY_SPEED = 2.0f;
    public static final int MIN_MOVE_DISTANCE = 30;

    /**
     * Bound to the main looper, so the recurring progress ticks run on the UI thread that built
     * the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards the one-time ready work for each loaded stream; setCurrent resets it to false before
     * each prepare().
     */
    private boolean hasSeekedAndPlayed = false;
    private CustomPlayerView playerView;
    /**
     * Created by the first showDialog call and null before it.
     */
    private CustomPlayerView fullScreenPlayerView;
    private ExoPlayer player;
    private ImageView coverImage;
    /**
     * Cover inside the full-screen dialog; it stays null until showDialog first builds the dialog,
     * hence the null checks before each use.
     */
    private ImageView coverImage2;


    private TextView tvMsg1, tvMsg2;
    private ConstraintLayout clGestureType;
    private ConstraintLayout clVideoTop;
    private ConstraintLayout clVideoBottom;
    private ImageView imgGestureType;

    private Dialog fullScreenDialog;
    /**
     * Position in milliseconds taken when a new stream is loaded and sought to once it is ready; 0
     * means it starts from the beginning.
     */
    private long finishProgress = 0;
    /**
     * Last known position in milliseconds, written by each progress tick and by the "currentTime"
     * property.
     */
    private int currentProgress = 0;
    /**
     * Playback speed requested by the page or the speed bar; 0 means none was ever set.
     */
    private float currentRate = 0;

    private ResolutionAdapter adapter;
    /**
     * Handed to the adapter at construction; setCurrent and the item click write the chosen flag
     * into these Resolution items.
     */
    private ArrayList<Resolution> resolutions = new ArrayList<>();


    private String gestureType;
    private float startX = 0F;
    private float startY = 0F;

    private float endX = 0F;
    private float endY = 0F;

    private float downX = 0F;
    private float downY = 0F;

    private float moveX = 0F;
    private float moveY = 0F;



    private boolean isVisibleSetView = false;
    private boolean isVisibleGestureView = false;
    private ValueAnimator valueAnimator= null;



    private float volumeChange = 0F;
    private float volume = 0F;
    private float brightnessChange = 0F;
    private float brightness = 0F;

    private long fingerDownVideoPosition = 0L;
    private long skipVideoDuration = 0L;
    private long seekToPosition = 0L;
    private long fingerDownTime = 0L;
    private long fingerMoveTime = 0L;


    public static final float GESTURE_RESPONSE_VIEW_WIDTH_PERCENT = 0.8F;


    private PlayerControlView controlView;

    private int playerViewWidth = 0;
    private int playerViewHeight = 0;
    private  long fingerMoveTIme = 0L;

    /**
     * Set once the first stream has finished its ready work; seek() does nothing until then.
     */
    boolean initTime = false;

    /**
     * Last requested resolution name, kept so setSource can apply it when the list arrives after
     * it.
     */
    private  String current = "";

    /**
     * Poster URL kept so the full-screen cover, built later, can load it too.
     */
    private  String poster = "";
    public VideoPlayer(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData basicComponentData) {
        super(instance, parent, ref, basicComponentData);
    }

    public VideoPlayer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected CustomPlayerView initComponentHostView(@NonNull Context context) {
        // The layout's root view must be a CustomPlayerView or this cast fails.
        View view = LayoutInflater.from(context).inflate(R.layout.video_view,null);
        playerView = (CustomPlayerView) view;
        coverImage = playerView.findViewById(R.id.cover_image);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        // Device volume control is enabled so that setMuted can use setDeviceMuted.
        player = new ExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setRenderersFactory(renderersFactory)
                .setDeviceVolumeControlEnabled(true)
                .build();
        playerView.setPlayer(player);
        gestureType = GESTURE_TYPE_NULL;
        adapter = new ResolutionAdapter(resolutions);
        // Must run after the player is built, because initControl reads its playback speed for the
        // speed bar.
        initControl(playerView);
        player.addListener(new Player.Listener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 判断播放器是否处于就绪状态
                if (playbackState == ExoPlayer.STATE_READY) {
                    if (!hasSeekedAndPlayed) {
                        // After 200 ms it reports the duration, restores the saved position and
                        // reapplies the stored speed, once per loaded stream.
                        new Handler().postDelayed(() -> {
                            // release() may have run during the delay.
                            if (player == null) return;
                            long duration = player.getDuration();
                            Map<String, Object> map = new HashMap<>();
                            Map<String, Object> detailMap = new HashMap<>();

                            // Whole seconds by integer division, e.g. a duration of 125400 ms is
                            // sent as 125.
                            detailMap.put("duration", duration / 1000);
                            map.put("detail", detailMap);
                            fireEvent("ready-to-play", map);
                            // 在此处执行推迟的操作
                            if (finishProgress != 0) {
                                // Lets a resolution switch resume where the previous stream
                                // stopped.
                                player.seekTo(finishProgress);
                            }
                            initTime = true;
                            // currentRate of 0 means no rate was ever set through the "rate"
                            // property or the speed bar, so the player keeps its own speed.
                            if (currentRate != 0) {
                                rate(currentRate);
                            }
                            hasSeekedAndPlayed = true; // 设置标志为已调用
                        }, 200); // 延迟 200 毫秒执行
                    }

                }
            }
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // 发生播放错误时触发
                Map<String, Object> map = new HashMap<>();
                Map<String, Object> detailMap = new HashMap<>();
                // Only the exception's message reaches the page, under "error".
                detailMap.put("error", error.getMessage());
                map.put("detail", detailMap);
                fireEvent("failed", map);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                // 当播放状态发生变化时触发
                if (isPlaying) {
                    // Starts the tick chain; each tick reposts itself only while the player is
                    // still playing, so the chain ends on pause or end.
                    updateProgressBar();
                }

            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // 当播放器的播放状态发生变化时触发
                if (state == ExoPlayer.STATE_BUFFERING) {
                    // The cover hides the video while buffering and after the end, and is hidden
                    // once a frame is ready.
                    coverImage.setVisibility(View.VISIBLE);
                    if (coverImage2!=null){
                        coverImage2.setVisibility(View.VISIBLE);
                    }
                } else if (state == ExoPlayer.STATE_READY) {
                    coverImage.setVisibility(View.GONE);
                    if (coverImage2!=null){
                        coverImage2.setVisibility(View.GONE);
                    }
                }else if (state == ExoPlayer.STATE_ENDED){
                    coverImage.setVisibility(View.VISIBLE);
                    if (coverImage2!=null){
                        coverImage2.setVisibility(View.VISIBLE);
                    }
                    // Sent with no detail map.
                    fireEvent("play-to-end");
                }

            }
        });

        return playerView;
    }

    /**
     * Binds the controls of the given view to this component. It runs for the inline view at
     * creation and again on exiting full screen, and for the full-screen view on each showDialog.
     * The controlView field therefore always points at the controller of the most recently bound
     * view. Both views' resolution lists use the one adapter.
     */
    private void initControl (CustomPlayerView customPlayerView){

        tvMsg1 = customPlayerView.findViewById(R.id.tv_msg1);
        tvMsg2 = customPlayerView.findViewById(R.id.tv_msg2);
        clGestureType= customPlayerView.findViewById(R.id.cl_gesture_type);

        clVideoTop= customPlayerView.findViewById(R.id.cl_video_top);
        clVideoBottom= customPlayerView.findViewById(R.id.cl_video_bottom);
        imgGestureType = customPlayerView.findViewById(R.id.img_gesture_type);
        // The player controller is looked up by ExoPlayer's own exo_controller id inside the
        // layout.
        controlView =  customPlayerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_controller);
        VerticalProgressLayout vpLayout = customPlayerView.findViewById(R.id.vp_layout);

        customPlayerView.findViewById(R.id.btn_fullscreen).setOnClickListener(v -> {
            // The showing full-screen dialog picks the action: its button exits, the inline one
            // enters, whatever the screen's rotation.
            if (fullScreenDialog != null && fullScreenDialog.isShowing()) {
                exitFullscreen();
            } else {
                enterFullscreen();
            }
        });


        customPlayerView.findViewById(R.id.btn_video_speed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the speed bar; nothing in this handler closes it.
                if(vpLayout.getVisibility() == View.GONE){vpLayout.setVisibility(View.VISIBLE);}
            }
        });


        customPlayerView.findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the resolution panel open or closed.
                if(customPlayerView.findViewById(R.id.ll_fbl).getVisibility() == View.VISIBLE){
                    customPlayerView.findViewById(R.id.ll_fbl).setVisibility(View.GONE);
                }else{
                    customPlayerView.findViewById(R.id.ll_fbl).setVisibility(View.VISIBLE);
                }
            }
        });


        RecyclerView recyclerView = customPlayerView.findViewById(R.id.rv_fbl);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ResolutionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Resolution item) {
                customPlayerView.findViewById(R.id.ll_fbl).setVisibility(View.GONE);
                // setCurrent loads the matching URL and marks the choice by name; the loop below
                // marks it again by object identity.
                setCurrent(item.getName());
                for(int i = 0; i<resolutions.size(); i++){
                    if(item ==resolutions.get(i)){
                        resolutions.get(i).setChoose(true);
                    }else{
                        resolutions.get(i).setChoose(false);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        customPlayerView.setOnScaleChangeListener(new CustomPlayerView.OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor) {
                // Scale gestures are passed on as events without detail.
                fireEvent("video-scale-fill");
            }

            @Override
            public void onScaleEnd(float scaleFactor) {
                fireEvent("video-scale-accept");
            }
        });
        // 倍速调节，进度 0~1 对应 0~2 倍速
        float speed = player.getPlaybackParameters().speed;
        // Puts the bar at the player's present speed, e.g. 1.0x gives progress 0.5.
        vpLayout.setProgress(speed / MAX_PLAY_SPEED);
        vpLayout.getTvProgress().setText(String.format("%.1f", speed) + "倍速");
        vpLayout.setOnListener(new VerticalProgressLayout.OnListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void getProgress(float progress) {
                // Rounded in Locale.US, so the text always has the decimal point that parseFloat
                // reads.
                float player_speed = Float.parseFloat(String.format(Locale.US, "%.1f", progress * MAX_PLAY_SPEED));
                // The bottom of the bar rounds to 0, which is raised to 0.1x; e.g. progress 0.02
                // gives 0.04, formatted "0.0", shown as 0.1.
                if (player_speed == 0) player_speed = 0.1f;
                vpLayout.getTvProgress().setText(player_speed + "倍速");
            }

            @Override
            public void onFingerUp(float progress) {
                // Same rounding as while dragging. The result is stored in currentRate so it is
                // reapplied after each stream is ready and is reported by getRate.
                float player_speed = Float.parseFloat(String.format(Locale.US, "%.1f", progress * MAX_PLAY_SPEED));
                if (player_speed == 0) player_speed = 0.1f;
                currentRate = player_speed;
                player.setPlaybackParameters(new PlaybackParameters(player_speed));
            }
        });

    }


    /**
     * Dismisses the dialog, detaches the full-screen view, returns to portrait, rebinds the inline
     * controls and reattaches the player there. The component's context must be an Activity, or
     * the cast throws ClassCastException.
     */
    private void exitFullscreen() {
        fullScreenDialog.dismiss();
        // 在这里执行退出全屏模式后的操作
        // 隐藏全屏播放界面等
        fullScreenPlayerView.setPlayer(null);
        fireEvent("end-fullscreen");
        // 获取当前Activity的引用
        Activity activity = (Activity) getContext();
        // 还原成竖屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 初始化控制器
        initControl(playerView);
        // Reattached after initControl, so the inline controls are live again when the player
        // reappears in this view.
        playerView.setPlayer(player);
    }
    /**
     * showDialog attaches the player to the full-screen view, then the inline view lets go of it.
     * The screen is then turned to landscape.
     */
    private  void enterFullscreen(){
        // 进入全屏模式
        // 在这里执行进入全屏模式的操作
        // 显示全屏播放界面等
        showDialog();
        playerView.setPlayer(null);
        //全屏播放开始

        fireEvent("begin-fullscreen");
        // 横屏逻辑

        // 获取当前Activity的引用
        Activity activity = (Activity) getContext();

        // 切换设备屏幕方向为横屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Reports the position and duration in whole seconds, e.g. 61500 ms is sent as current 61, and
     * records the position in milliseconds. With no player, both values are 0.
     */
    private void updateProgressBar() {
        long duration = player != null ? player.getDuration() : 0;
        long position = player != null ? player.getCurrentPosition() : 0;
        // An int holds milliseconds up to about 24 days of position.
        int currentPosition = (int) position;


        Map<String, Object> map = new HashMap<>();
        Map<String, Object> detailMap = new HashMap<>();

        detailMap.put("current", currentPosition / 1000);
        detailMap.put("duration", duration / 1000);
        map.put("detail", detailMap);
        fireEvent("playing", map);
        currentProgress = currentPosition;

        // 如果视频仍在播放，则100毫秒后再次触发更新进度条的操作
        if (player != null && player.isPlaying()) {
            Runnable updateProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    updateProgressBar();
                }
            };
            // Each call while playing posts one follow-up, so the chain repeats about every 100
            // ms.
            handler.postDelayed(updateProgressRunnable, DEF_TIME);
        }

    }


    @UniJSMethod()
    public void play() {
        player.play();
    }

    @UniJSMethod()
    public void pause() {
        player.pause();
    }

    @UniJSMethod()
    public void seek(HashMap<String, Object> options) {
        // Seeks are ignored until the first stream is ready. "time" is in whole seconds; a
        // fractional number is cut to its whole part.
        if(initTime){
            // "time" is read as any Number, so both integer and decimal values from the page are
            // accepted.
            int time = ((Number) options.get("time")).intValue();
            player.seekTo(time * 1000);
        }

    }

    /**
     * Runs on the UI thread; with a null callback nothing is reported.
     */
    @UniJSMethod(uiThread = true)
    public void getIsPlaying(UniJSCallback callback) {
        if (callback != null){
            HashMap map = new HashMap();
            map.put("isPlaying",player.isPlaying());
            callback.invoke(map);
        }
    }

    /**
     * Reports the stored rate, not the player's live speed, so it is 0 if no rate was ever set.
     */
    @UniJSMethod(uiThread = true)
    public void getRate(UniJSCallback callback) {
        if (callback != null){
            HashMap map = new HashMap();
            map.put("rate",currentRate);
            callback.invoke(map);
        }
    }


    /**
     * Seconds are turned into milliseconds, e.g. 12 gives 12000. The next stream switch resumes
     * there unless a progress tick overwrites the value first.
     */
    @UniComponentProp(name = "currentTime")
    public void currentTime(int currentTime) {
        currentProgress = currentTime * 1000;
    }




    /**
     * Stores the name, marks the matching resolution and takes its URL. With no match, for
     * instance before "source" is set, it stops after storing the name.
     */
    @UniComponentProp(name = "current")
    public void setCurrent(String options){
        this.current = options;
        String url = "";
        if(adapter != null){
            for(int i = 0; i< resolutions.size(); i++){
                if(options.equals(resolutions.get(i).getName())){
                    resolutions.get(i).setChoose(true);
                    url = resolutions.get(i).getUrl();
                }else{
                    resolutions.get(i).setChoose(false);
                }
            }

            adapter.notifyDataSetChanged();

        }
        if (url.isEmpty()) return;
        player.stop();
        // Keeps the old stream's position for the delayed ready task to seek to.
        this.finishProgress = this.currentProgress;
        // 在这里执行播放器相关的逻辑
        player.setPlayWhenReady(false);
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        MediaItem mediaItem = MediaItem.fromUri(url);

        // Every URL is loaded as an HLS playlist over HTTP.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(httpDataSourceFactory)
                .createMediaSource(mediaItem);

        player.setMediaSource(mediaSource);
        // Cleared so that the ready work runs again for this stream.
        hasSeekedAndPlayed = false;
        player.prepare();

    }

    /**
     * Stops, empties and releases the player, then drops the reference; the component cannot play
     * again after this.
     */
    @UniJSMethod(uiThread = true)
    public void release() {
        // 在此处执行释放播放器的逻辑
        // 这个方法是用于在不再需要播放器时，释放相关资源

        // 释放播放器资源
        player.stop();
        player.clearMediaItems();
        player.release();
        player = null;

    }




    @UniComponentProp(name = "source")
    public void setSource(HashMap<String, String> options) {

        // Setting "source" again replaces the list. The map's order decides the list order.
        resolutions.clear();
        // Each key becomes a resolution name and its value that resolution's URL.
        for (HashMap.Entry<String, String> entry : options.entrySet()) {
            resolutions.add(new Resolution(entry.getKey(), entry.getValue()));
        }
        // Reapplies a selection made before the list arrived, which also loads that stream and
        // resumes from the last known position.
        if (!current.isEmpty()){
            setCurrent(current);
        }
    }


    @UniComponentProp(name = "muted")
    public void setMuted(Boolean muted) {
        // Mutes the device's volume rather than only this player's output.
        player.setDeviceMuted(muted);
    }

    @UniComponentProp(name = "volume")
    public void setVolume(float volume) {
        // Sets this player's own volume, kept alongside in the volume field.
        player.setVolume(volume);
        this.volume = volume;

    }

    @UniComponentProp(name = "rate")
    public void setRate(float rate) {
        // Stored so the delayed ready task applies it again after each new stream is ready.
        currentRate = rate;
        rate(rate);
    }

    @UniComponentProp(name = "controls")
    public void setControls(boolean controls) {
        if(controls){
            // Acts on whichever controller initControl bound last.
            controlView.findViewById(R.id.control_parent).setVisibility(View.VISIBLE);
        }else {
            controlView.findViewById(R.id.control_parent).setVisibility(View.GONE);
        }

    }

    @UniComponentProp(name = "poster")
    public void setPoster(String poster) {
        // Loads into the inline cover now and the full-screen cover if it exists. The URL is
        // stored for a dialog built later.
        Glide.with(getContext()).load(poster).into(coverImage);
        if (coverImage2 != null) {
            Glide.with(getContext()).load(poster).into(coverImage2);
        }
        this.poster = poster;
    }




    /**
     * A speed of 0 is raised to 0.1x, and the call is ignored once the player is released.
     */
    public void rate(Float rate){
        if (rate == 0){
            rate = 0.1f;
        }
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(rate));
        }
    }



    public void showDialog(){
        // The dialog and its views are built once and reused; setPoster loads later posters into
        // coverImage2.
        if (fullScreenDialog == null){
            fullScreenDialog = new Dialog(getContext(), R.style.FullScreenDialogTheme);
            View fullScreenView = LayoutInflater.from(getContext()).inflate(R.layout.fullscreen_player_view, null);
            coverImage2 = fullScreenView.findViewById(R.id.cover_image2);
            if(!poster.isEmpty()){
                Glide.with(getContext()).load(poster).into(coverImage2);
            }

            fullScreenPlayerView = fullScreenView.findViewById(R.id.fullscreen_player_view); // 在全屏布局中获取PlayerView的引用

            fullScreenDialog.setContentView(fullScreenView); // 设置全屏Dialog的布局

        }
        // Rebinding on every showing points controlView and the speed bar at the full-screen view.
        initControl(fullScreenPlayerView);
        fullScreenPlayerView.setPlayer(player);


        fullScreenDialog.show();

        // 可以添加返回按钮监听器，以便用户可以退出全屏模式
        fullScreenDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On the back key's press, the dialog is closed and full screen is exited.
                // Returning false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    fullScreenDialog.dismiss();
                    exitFullscreen();
                }
                return false;
            }
        });

    }

}
