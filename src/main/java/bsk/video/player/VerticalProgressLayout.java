/*
 * Touch input and programmatic updates both go through setProgress, so they share one clamp and
 * one redraw. The fill is painted in onDraw, which runs before the inflated children are drawn, so
 * the progress text appears over the fill.
 */
package bsk.video.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A vertical bar filled from the bottom up to its progress (0 to 1). Dragging a finger sets the
 * progress from the finger's height, reporting it while moving and once more when the finger
 * lifts, and then closes the bar.
 */
public class VerticalProgressLayout extends FrameLayout {

    public interface OnListener {
        void getProgress(float progress);

        void onFingerUp(float progress);
    }

    private final Paint paint = new Paint();
    private final TextView tvProgress;
    private float progress;
    private OnListener onListener;

    public VerticalProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vertical_progress_layout, this);
        tvProgress = findViewById(R.id.tv_progress);
        paint.setColor(context.getColor(R.color.text_blue));
        // FrameLayout skips onDraw by default; without this the fill is never painted.
        setWillNotDraw(false);
    }

    public TextView getTvProgress() {
        return tvProgress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill runs from height*(1-progress) to the bottom; for example, a height of 200 with
        // progress 0.75 gives a rect from y=50 to y=200.
        canvas.drawRect(0, getHeight() * (1 - progress), getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Guards the division below, so a bar that has not been laid out ignores touches.
        if (getHeight() == 0) {
            return false;
        }
        // With a height of 200, a finger at y=50 gives 1-0.25=0.75, and a finger at y=250, below
        // the bar, gives -0.25, which is clamped to 0.
        setProgress(1 - event.getY() / getHeight());
        if (onListener != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onListener.onFingerUp(progress);
                setVisibility(GONE);
            } else {
                onListener.getProgress(progress);
            }
        }
        // Returning true claims the gesture so move and up events keep arriving. ACTION_CANCEL
        // takes the getProgress branch, and with no listener set the bar stays visible on lift.
        return true;
    }
}
