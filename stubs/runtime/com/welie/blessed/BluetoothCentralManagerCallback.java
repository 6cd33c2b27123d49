// Stand-in for the BLESSED Bluetooth LE library (not served by any registry here): what the central manager reports; each method does nothing unless overridden.
package com.welie.blessed;

import android.bluetooth.le.ScanResult;

public abstract class BluetoothCentralManagerCallback {
    public void onDiscovered(BluetoothPeripheral peripheral, ScanResult scanResult) {
    }

    public void onConnecting(BluetoothPeripheral peripheral) {
    }

    public void onConnected(BluetoothPeripheral peripheral) {
    }

    public void onConnectionFailed(BluetoothPeripheral peripheral, HciStatus status) {
    }

    public void onDisconnected(BluetoothPeripheral peripheral, HciStatus status) {
    }

    public void onBluetoothAdapterStateChanged(int state) {
    }
}
