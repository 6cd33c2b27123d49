// Stand-in for the BLESSED Bluetooth LE library (not served by any registry here): connection priorities, as BluetoothGatt takes them.
package com.welie.blessed;

import android.bluetooth.BluetoothGatt;

public enum ConnectionPriority {
    BALANCED(BluetoothGatt.CONNECTION_PRIORITY_BALANCED),
    HIGH(BluetoothGatt.CONNECTION_PRIORITY_HIGH),
    LOW_POWER(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);

    public final int value;

    ConnectionPriority(int value) {
        this.value = value;
    }
}
