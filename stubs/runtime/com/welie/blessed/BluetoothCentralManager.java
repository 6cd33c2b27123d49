// Stand-in for the BLESSED Bluetooth LE library (not served by any registry here): scans over the
// adapter's LE scanner, hands out one BluetoothPeripheral per address, bonds and connects them,
// and reports adapter state changes, all on the handler it is given.
package com.welie.blessed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates one peripheral per address and caches it in a map, whether it was found by a scan, by a
 * bond broadcast or by direct lookup. Scan results, adapter state broadcasts and finished bonds
 * are each passed on through the handler. createBond keeps the peripheral callback, keyed by
 * address, until the bond broadcast leaves the bonding state. It then connects on BOND_BONDED and
 * reports a bonding failure on any other state. A bond that the system refuses to start fails at
 * once.
 */
@SuppressLint("MissingPermission")
public class BluetoothCentralManager {
    private final Context context;
    private final BluetoothCentralManagerCallback callback;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    private final Map<String, BluetoothPeripheral> peripherals = new HashMap<>();
    private final Map<String, BluetoothPeripheralCallback> bonding = new HashMap<>();
    private volatile boolean scanning;

    public BluetoothCentralManager(Context context, BluetoothCentralManagerCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public synchronized BluetoothPeripheral getPeripheral(String address) {
        BluetoothPeripheral peripheral = peripherals.get(address);
        if (peripheral == null) {
            peripheral = new BluetoothPeripheral(context, adapter.getRemoteDevice(address), callback, handler);
            peripherals.put(address, peripheral);
        }
        return peripheral;
    }

    public boolean isNotScanning() {
        return !scanning;
    }

    public void scanForPeripherals() {
        if (adapter.getBluetoothLeScanner() == null) return;
        scanning = true;
        adapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    public void stopScan() {
        if (scanning && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanning = false;
    }

    public void connect(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        peripheral.connect(peripheralCallback);
    }

    /** Bonds with the peripheral first, then connects; a refused bond is reported as a failure. */
    public void createBond(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        if (peripheral.getBondState() == BondState.BONDED) {
            connect(peripheral, peripheralCallback);
            return;
        }
        synchronized (bonding) {
            bonding.put(peripheral.getAddress(), peripheralCallback);
        }
        if (!peripheral.device.createBond()) {
            synchronized (bonding) {
                bonding.remove(peripheral.getAddress());
            }
            peripheral.bondingFailed(peripheralCallback);
        }
    }

    /** Briefly runs discovery, which lets the system show its pairing dialog in front. */
    public void startPairingPopupHack() {
        if (adapter.startDiscovery()) {
            handler.postDelayed(adapter::cancelDiscovery, 1000);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothPeripheral peripheral = getPeripheral(result.getDevice().getAddress());
            handler.post(() -> callback.onDiscovered(peripheral, result));
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                handler.post(() -> callback.onBluetoothAdapterStateChanged(state));
                return;
            }
            @SuppressWarnings("deprecation")
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            if (device == null || bondState == BluetoothDevice.BOND_BONDING) return;
            BluetoothPeripheralCallback peripheralCallback;
            synchronized (bonding) {
                peripheralCallback = bonding.remove(device.getAddress());
            }
            if (peripheralCallback == null) return;
            BluetoothPeripheral peripheral = getPeripheral(device.getAddress());
            if (bondState == BluetoothDevice.BOND_BONDED) {
                connect(peripheral, peripheralCallback);
            } else {
                peripheral.bondingFailed(peripheralCallback);
            }
        }
    };
}
