// Stand-in for the BLESSED Bluetooth LE library (not served by any registry here): the outcome of a GATT operation.
package com.welie.blessed;

public enum GattStatus {
    SUCCESS, FAILURE;

    public static GattStatus fromValue(int value) {
        return value == 0 ? SUCCESS : FAILURE;
    }
}
