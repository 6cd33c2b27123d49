// Stand-in for the NetEase RTC SDK (not served by any registry here): the view a video stream renders into: a real TextureView that keeps its mirroring and scaling.
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.view.TextureView;

public class NERtcTextureView extends TextureView {
    private boolean mirror;
    private int scalingType;

    public NERtcTextureView(Context context) {
        super(context);
    }

    /** Drops the last frame shown (this stand-in renders none, so it only redraws). */
    public void clearImage() {
        invalidate();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        setScaleX(mirror ? -1f : 1f);
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setScalingType(int scalingType) {
        this.scalingType = scalingType;
    }

    public int getScalingType() {
        return scalingType;
    }
}
