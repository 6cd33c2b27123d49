/*
 * Login request built around a MAC string, together with a device type and a login type.
 */
package com.valtator.ahlibrary.entity;

public class LoginInfoReq {
    private String mac;

    /**
     * Both types start at 1 and stay 1 unless a setter changes them, because the constructor sets
     * only the MAC.
     */
    private int deviceType = 1;

    private int loginType = 1;

    public LoginInfoReq(String mac) {
        this.mac = mac;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getMac() {
        return mac;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

}
