// Stand-in for the NetEase RTC SDK (not served by any registry here): one received audio layer.
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioLayerRecvStats {
    public com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType streamType = com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType.kNERtcAudioStreamTypeMain;
    public int kbps;
    public int lossRate;
    public int volume;
    public long totalFrozenTime;
    public int frozenRate;
}
