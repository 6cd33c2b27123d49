// Stand-in for the NetEase RTC SDK (not served by any registry here): a remote user's audio layers.
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioRecvStats {
    public long uid;
    public java.util.ArrayList<NERtcAudioLayerRecvStats> layers = new java.util.ArrayList<>();
}
