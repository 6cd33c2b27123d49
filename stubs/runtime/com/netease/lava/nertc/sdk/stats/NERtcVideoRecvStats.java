// Stand-in for the NetEase RTC SDK (not served by any registry here): a remote user's video layers.
package com.netease.lava.nertc.sdk.stats;

public class NERtcVideoRecvStats {
    public long uid;
    public java.util.ArrayList<NERtcVideoLayerRecvStats> layers = new java.util.ArrayList<>();
}
