/*
 * Authorization request that pairs a device MAC string with a package name. The constructor sets
 * both, and the setters can replace either one with no null or format check.
 */
package com.valtator.ahlibrary.entity;

public class SdkAuthReq {
    private String mac;
    private String pkgName;
    public SdkAuthReq(String mac, String pkgName) {
        this.mac = mac;
        this.pkgName = pkgName;
    }

    public String getMac() {
        return mac;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
