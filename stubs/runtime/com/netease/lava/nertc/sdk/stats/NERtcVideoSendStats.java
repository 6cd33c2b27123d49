// Stand-in for the NetEase RTC SDK (not served by any registry here): the local video layers.
package com.netease.lava.nertc.sdk.stats;

public class NERtcVideoSendStats {
    public java.util.ArrayList<NERtcVideoLayerSendStats> videoLayers = new java.util.ArrayList<>();
}
