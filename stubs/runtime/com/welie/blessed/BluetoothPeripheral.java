// Stand-in for the BLESSED Bluetooth LE library (not served by any registry here): one remote
// device over android.bluetooth GATT. Reads, writes and notification changes run one at a time
// from a queue, and every result reaches the callback on the central manager's handler.
package com.welie.blessed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * Connects over LE with auto-connect off, reports connecting and then connected, and starts
 * service discovery once the link is up. A drop while still connecting is reported as a connection
 * failure, and any later drop as a disconnect. Reads, writes and notification starts wait in a
 * queue, and the busy flag lets only one of them run until its GATT callback, or a failed start,
 * calls completed. Closing clears the queue, the busy flag and the set of notifying
 * characteristics. Enabling notification writes the CCCD with the indication value when the
 * characteristic supports indication, and with the notification value otherwise.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class BluetoothPeripheral {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final Context context;
    private final Handler handler;
    private final BluetoothCentralManagerCallback central;
    private BluetoothPeripheralCallback callback;
    private BluetoothGatt gatt;
    private volatile ConnectionState state = ConnectionState.DISCONNECTED;
    private boolean elbeRixDevice;
    private final Set<BluetoothGattCharacteristic> notifying = Collections.synchronizedSet(new HashSet<>());
    private final Queue<Runnable> commands = new ArrayDeque<>();
    private boolean busy;

    BluetoothPeripheral(Context context, BluetoothDevice device, BluetoothCentralManagerCallback central, Handler handler) {
        this.context = context;
        this.device = device;
        this.central = central;
        this.handler = handler;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Marks a device found by its advertising data, as the app decides it. */
    public void setElbeRixDevice(boolean elbeRixDevice) {
        this.elbeRixDevice = elbeRixDevice;
    }

    public boolean isElbeRixDevice() {
        return elbeRixDevice;
    }

    public ConnectionState getState() {
        return state;
    }

    public BondState getBondState() {
        return BondState.fromValue(device.getBondState());
    }

    public List<BluetoothGattService> getServices() {
        return gatt == null ? Collections.emptyList() : gatt.getServices();
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattService s = gatt == null ? null : gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    public boolean isNotifying(BluetoothGattCharacteristic characteristic) {
        return notifying.contains(characteristic);
    }

    public Set<BluetoothGattCharacteristic> getNotifyingCharacteristics() {
        return new HashSet<>(notifying);
    }

    void connect(BluetoothPeripheralCallback callback) {
        this.callback = callback;
        state = ConnectionState.CONNECTING;
        handler.post(() -> central.onConnecting(this));
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    void bondingFailed(BluetoothPeripheralCallback callback) {
        handler.post(() -> callback.onBondingFailed(this));
    }

    /** Drops the link at once, without waiting for the device. */
    public void disconnectWhenBluetoothOff() {
        if (gatt != null) {
            gatt.disconnect();
            closed(HciStatus.SUCCESS);
        }
    }

    private synchronized void closed(HciStatus status) {
        if (gatt == null) return;
        boolean failed = state == ConnectionState.CONNECTING;
        gatt.close();
        gatt = null;
        state = ConnectionState.DISCONNECTED;
        notifying.clear();
        commands.clear();
        busy = false;
        handler.post(() -> {
            if (failed) central.onConnectionFailed(this, status);
            else central.onDisconnected(this, status);
        });
    }

    public boolean requestConnectionPriority(ConnectionPriority priority) {
        return gatt != null && gatt.requestConnectionPriority(priority.value);
    }

    public boolean startNotify(UUID service, UUID characteristic) {
        BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
        if (c == null) return false;
        return enqueue(() -> {
            BluetoothGattDescriptor cccd = c.getDescriptor(CCCD);
            if (!gatt.setCharacteristicNotification(c, true) || cccd == null) {
                report(c, GattStatus.FAILURE);
                return;
            }
            boolean indicate = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            cccd.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(cccd)) report(c, GattStatus.FAILURE);
        });
    }

    private void report(BluetoothGattCharacteristic c, GattStatus status) {
        handler.post(() -> callback.onNotificationStateUpdate(this, c, status));
        completed();
    }

    public boolean readCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
        if (c == null || state != ConnectionState.CONNECTED) return false;
        return enqueue(() -> {
            if (!gatt.readCharacteristic(c)) completed();
        });
    }

    public boolean writeCharacteristic(UUID service, UUID characteristic, byte[] value, WriteType writeType) {
        BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
        if (c == null || state != ConnectionState.CONNECTED) return false;
        byte[] copy = value.clone();
        return enqueue(() -> {
            c.setWriteType(writeType.writeType);
            c.setValue(copy);
            if (!gatt.writeCharacteristic(c)) completed();
        });
    }

    private synchronized boolean enqueue(Runnable command) {
        commands.add(command);
        next();
        return true;
    }

    private synchronized void next() {
        if (busy || gatt == null) return;
        Runnable command = commands.poll();
        if (command != null) {
            busy = true;
            command.run();
        }
    }

    private synchronized void completed() {
        busy = false;
        next();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                state = ConnectionState.CONNECTED;
                handler.post(() -> central.onConnected(BluetoothPeripheral.this));
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                closed(HciStatus.fromValue(status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> callback.onServicesDiscovered(BluetoothPeripheral.this));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic c = descriptor.getCharacteristic();
            if (status == BluetoothGatt.GATT_SUCCESS) notifying.add(c);
            report(c, GattStatus.fromValue(status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(() -> callback.onCharacteristicUpdate(BluetoothPeripheral.this, value, c, GattStatus.fromValue(status)));
            completed();
        }

        // Unlike BLESSED, whose callback gets onCharacteristicWrite for each write, this stub
        // reports no write result and only frees the queue.
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            completed();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            byte[] copy = value.clone();
            handler.post(() -> callback.onCharacteristicUpdate(BluetoothPeripheral.this, copy, c, GattStatus.SUCCESS));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler.post(() -> callback.onMtuChanged(BluetoothPeripheral.this, mtu, GattStatus.fromValue(status)));
        }
    };
}
