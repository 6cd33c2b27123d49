// Stand-in for the BLESSED Bluetooth LE library (not served by any registry here): a peripheral's bond state.
package com.welie.blessed;

import android.bluetooth.BluetoothDevice;

public enum BondState {
    NONE, BONDING, BONDED;

    public static BondState fromValue(int value) {
        return value == BluetoothDevice.BOND_BONDED ? BONDED : value == BluetoothDevice.BOND_BONDING ? BONDING : NONE;
    }
}
