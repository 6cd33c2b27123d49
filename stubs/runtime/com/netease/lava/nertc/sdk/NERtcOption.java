// Stand-in for the NetEase RTC SDK (not served by any registry here): engine options.
package com.netease.lava.nertc.sdk;

public class NERtcOption {
    public String logDir;
    public int logLevel;
}
