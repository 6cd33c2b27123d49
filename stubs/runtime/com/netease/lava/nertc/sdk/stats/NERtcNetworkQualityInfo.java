// Stand-in for the NetEase RTC SDK (not served by any registry here): a user's network quality.
package com.netease.lava.nertc.sdk.stats;

public class NERtcNetworkQualityInfo {
    public long userId;
    public int upStatus;
    public int downStatus;
}
