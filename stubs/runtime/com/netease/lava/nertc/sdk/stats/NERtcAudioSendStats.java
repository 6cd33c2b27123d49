// Stand-in for the NetEase RTC SDK (not served by any registry here): the local audio layers.
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioSendStats {
    public java.util.ArrayList<NERtcAudioLayerSendStats> audioLayers = new java.util.ArrayList<>();
}
