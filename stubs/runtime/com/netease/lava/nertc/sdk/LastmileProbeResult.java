// Stand-in for the NetEase RTC SDK (not served by any registry here): the result of a network probe (never run by this stand-in).
package com.netease.lava.nertc.sdk;

public class LastmileProbeResult {
    public int state;
    public int rtt;
}
