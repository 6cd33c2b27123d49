// Stand-in for the NetEase RTC SDK (not served by any registry here): encoder settings shared by camera and screen.
package com.netease.lava.nertc.sdk.video;

/**
 * Plain public encoder fields; toString prints this class's six fields but none added by
 * subclasses.
 */
public class NERtcEncodeConfig {
    public enum NERtcVideoFrameRate {
        FRAME_RATE_FPS_DEFAULT, FRAME_RATE_FPS_7, FRAME_RATE_FPS_10, FRAME_RATE_FPS_15, FRAME_RATE_FPS_24, FRAME_RATE_FPS_30
    }

    public enum NERtcDegradationPreference {
        DEGRADATION_DEFAULT, DEGRADATION_MAINTAIN_FRAMERATE, DEGRADATION_MAINTAIN_QUALITY, DEGRADATION_BALANCED
    }

    public int videoProfile = 2;
    public NERtcVideoFrameRate frameRate = NERtcVideoFrameRate.FRAME_RATE_FPS_DEFAULT;
    public int minFramerate;
    public int bitrate;
    public int minBitrate;
    public NERtcDegradationPreference degradationPrefer = NERtcDegradationPreference.DEGRADATION_DEFAULT;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{profile=" + videoProfile + ", frameRate=" + frameRate + ", minFramerate="
                + minFramerate + ", bitrate=" + bitrate + ", minBitrate=" + minBitrate + ", degradation=" + degradationPrefer + "}";
    }
}
