// Stand-in for the NetEase RTC SDK (not served by any registry here): what a joining user brings along.
package com.netease.lava.nertc.sdk;

public class NERtcUserJoinExtraInfo {
    public String customInfo = "";
}
