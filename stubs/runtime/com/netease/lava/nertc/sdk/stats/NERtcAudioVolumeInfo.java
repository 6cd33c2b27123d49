// Stand-in for the NetEase RTC SDK (not served by any registry here): a remote user's volume.
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioVolumeInfo {
    public long uid;
    public int volume;
    public int subStreamVolume;
}
