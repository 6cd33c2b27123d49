// Stand-in for the BLESSED Bluetooth LE library (not served by any registry here): the reason a link ended.
package com.welie.blessed;

public enum HciStatus {
    SUCCESS, ERROR;

    public static HciStatus fromValue(int value) {
        return value == 0 ? SUCCESS : ERROR;
    }
}
