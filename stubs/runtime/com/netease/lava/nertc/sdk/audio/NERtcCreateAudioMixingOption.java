// Stand-in for the NetEase RTC SDK (not served by any registry here): what to mix into the channel.
package com.netease.lava.nertc.sdk.audio;

public class NERtcCreateAudioMixingOption {
    public String path;
    public boolean playbackEnabled = true;
    public int playbackVolume = 100;
    public boolean sendEnabled = true;
    public int sendVolume = 100;
    public int loopCount = 1;
    public long startTimeStamp;
    public long progressInterval = 1000;
}
