// Stand-in for the BLESSED Bluetooth LE library (not served by any registry here): characteristic write types.
package com.welie.blessed;

import android.bluetooth.BluetoothGattCharacteristic;

public enum WriteType {
    WITH_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT),
    WITHOUT_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

    public final int writeType;

    WriteType(int writeType) {
        this.writeType = writeType;
    }
}
