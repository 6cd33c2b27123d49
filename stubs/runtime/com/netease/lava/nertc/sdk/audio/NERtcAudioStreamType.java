// Stand-in for the NetEase RTC SDK (not served by any registry here): audio stream kinds.
package com.netease.lava.nertc.sdk.audio;

public enum NERtcAudioStreamType {
    kNERtcAudioStreamTypeMain, kNERtcAudioStreamTypeSub
}
