// Stand-in for the NetEase RTC SDK (not served by any registry here): video stream kinds.
package com.netease.lava.nertc.sdk.video;

public enum NERtcVideoStreamType {
    kNERtcVideoStreamTypeMain, kNERtcVideoStreamTypeSub
}
