// Stand-in for the NetEase RTC SDK (not served by any registry here): one sent audio layer.
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioLayerSendStats {
    public com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType streamType = com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType.kNERtcAudioStreamTypeMain;
    public int kbps;
    public int lossRate;
    public long rtt;
    public int volume;
    public int numChannels = 1;
    public int sentSampleRate = 48000;
    public int capVolume;
}
