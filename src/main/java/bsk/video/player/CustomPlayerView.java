/*
 * Lets a two-finger pinch zoom the video surface between 1x and 4x, and reports each scale to an
 * optional listener. Touch events go to the ScaleGestureDetector built in init, whose callbacks
 * scale the surface live and snap it to 1 or 2 when the pinch ends. scaleFactor is the state those
 * callbacks share. Every constructor calls init, so the detector exists before any touch arrives.
 */
package bsk.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.android.exoplayer2.ui.PlayerView;

public class CustomPlayerView extends PlayerView {
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 4.0f;

    /**
     * Accumulated zoom, starting at 1 so the surface is unscaled until the first pinch.
     */
    private float scaleFactor = 1.0f;
    private ScaleGestureDetector scaleGestureDetector;
    private OnScaleChangeListener onScaleChangeListener;

    public interface OnScaleChangeListener {
        void onScaleChange(float scaleFactor);
        void onScaleEnd(float scaleFactor);
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        this.onScaleChangeListener = listener;
    }
    public ScaleGestureDetector getScaleGestureDetector() {
        return scaleGestureDetector;
    }

    public CustomPlayerView(Context context) {
        super(context);
        init();
    }

    public CustomPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector gives a factor relative to the previous event, so multiplying
                // accumulates it: 1.5 then 1.2 gives 1.8, while 3.0 then 2.0 gives 6.0, which the
                // clamp cuts to 4.0.
                scaleFactor *= detector.getScaleFactor();

                // 限制范围在 MIN_SCALE 和 MAX_SCALE 之间
                scaleFactor = Math.max(MIN_SCALE, Math.min(scaleFactor, MAX_SCALE));

                // 更新视频尺寸
                getVideoSurfaceView().setScaleX(scaleFactor);
                getVideoSurfaceView().setScaleY(scaleFactor);
                if (onScaleChangeListener != null) {
                    onScaleChangeListener.onScaleChange(scaleFactor);
                }

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector keep delivering onScale for this gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

                // On release the zoom snaps to 2 if it ended above 1, else 1, and the surface takes
                // the snapped scale.
                if (scaleFactor > 1){
                    scaleFactor = 2;
                }else{
                    scaleFactor = 1;
                }
                getVideoSurfaceView().setScaleX(scaleFactor);
                getVideoSurfaceView().setScaleY(scaleFactor);
                if (onScaleChangeListener != null) {
                    onScaleChangeListener.onScaleEnd(scaleFactor);
                }

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is fed first and its result ignored, so the superclass still handles every
        // event as usual.
        scaleGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
