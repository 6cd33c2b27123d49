// Stand-in for the NetEase RTC SDK (not served by any registry here): what a leaving user leaves behind.
package com.netease.lava.nertc.sdk;

public class NERtcUserLeaveExtraInfo {
    public String customInfo = "";
}
