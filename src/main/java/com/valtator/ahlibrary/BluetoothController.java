/*
 * Holds the single GATT session behind the SDK, and initialize must supply the context before
 * anything else is called. The state goes from DISCONNECTED to CONNECTING in connect, then to
 * CONNECTED only after service discovery has enabled notifications and found the write
 * characteristic. A link loss or a failed discovery runs disconnect, which resets every connection
 * field. Commands leave through send as frames built by frame, and answers return through
 * onCharacteristicChanged into onFrame. Every state change, answer and error fans out to all
 * registered listeners.
 */
package com.valtator.ahlibrary;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;

import com.valtator.ahlibrary.callback.OperationListener;
import com.valtator.ahlibrary.entity.ConnectState;
import com.valtator.ahlibrary.entity.ErrorCode;
import com.valtator.ahlibrary.entity.ErrorType;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GATT link to the translation device. Commands and answers are frames
 * [0xAA, cmd, length, payload..., crc low, crc high], the CRC (Crc16Calculator) taken over all
 * bytes before it. The phone writes to WRITE_UUID; the device answers and reports keys on
 * NOTIFY_UUID, and each answer reaches the listeners through the callback of the SdkManager call
 * that asked for it.
 */
@SuppressLint("MissingPermission")
class BluetoothController {
    static final UUID SERVICE_UUID = UUID.fromString("0000ae30-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_UUID = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_UUID = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final int HEAD = 0xAA;
    /** Answer: firmware major, minor and the sleep time in minutes (SdkManager.getSleepTime). */
    static final int CMD_VERSION = 0x01;
    /** Answer: battery percent and charging flag (queryElectricityLevel). */
    static final int CMD_STATUS = 0x02;
    /** The device pastes the clipboard result (sendResult); answer: 0 when done. */
    static final int CMD_POWER = 0x03;
    /** Payload: the time in seconds, little-endian (startAuthSpe); answer: 1 when authorized. */
    static final int CMD_TIME_SYNC = 0x04;
    /** Payload: the sleep time in minutes; answer: 1 when set. */
    static final int CMD_SLEEP_TIME = 0x05;
    /** Sent by the device on a key press; payload: the key code. */
    static final int CMD_KEY = 0x10;

    private static final BluetoothController instance = new BluetoothController();

    /**
     * The copy-on-write list lets a listener callback add or remove listeners mid-loop, since each
     * loop walks the list as it was when it started; addListener skips a listener that is already
     * present.
     */
    private final List<OperationListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Volatile because GATT callbacks change the state on a Bluetooth stack thread while callers
     * read it from other threads.
     */
    private volatile ConnectState connectState = ConnectState.DISCONNECTED;
    private boolean serviceBound;

    static BluetoothController getInstance() {
        return instance;
    }

    void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    void addListener(OperationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    void removeListener(OperationListener listener) {
        listeners.remove(listener);
    }

    ConnectState getConnectState() {
        return connectState;
    }

    BluetoothDevice getConnectedDevice() {
        // Null unless fully CONNECTED, so a device that is still in service discovery is not
        // reported.
        return connectState == ConnectState.CONNECTED && gatt != null ? gatt.getDevice() : null;
    }

    /** The connected device's address, or null. */
    String fetchDeviceAddress() {
        BluetoothDevice device = getConnectedDevice();
        return device == null ? null : device.getAddress();
    }

    /** The address of the last device connected to, kept across restarts. */
    String getDeviceAddress() {
        return prefs().getString("last_device", null);
    }

    boolean isServiceBound() {
        return serviceBound;
    }

    private SharedPreferences prefs() {
        // context is set only by initialize, so calling connect or getDeviceAddress before it
        // fails here.
        return context.getSharedPreferences("ahlibrary", Context.MODE_PRIVATE);
    }

    synchronized void connect(BluetoothDevice device, boolean autoConnect) {
        // Only a fully disconnected controller may connect; during CONNECTING or CONNECTED the
        // call is reported as a repeat and ignored.
        if (connectState != ConnectState.DISCONNECTED) {
            report(ErrorType.DATA, ErrorCode.ERR_BLE_REPEAT_CONNECT, "重复连接");
            return;
        }
        // The address is saved before the attempt, so getDeviceAddress returns it even if the
        // connection then fails.
        prefs().edit().putString("last_device", device.getAddress()).apply();
        setState(ConnectState.CONNECTING);
        gatt = device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
    }

    synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            // gatt is nulled after close, so a later disconnect, such as the one from the
            // callback, finds nothing left to close.
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
        serviceBound = false;
        // Skipped when the state is already DISCONNECTED, so listeners do not hear the same state
        // twice when the callback's disconnect follows one made by the app.
        if (connectState != ConnectState.DISCONNECTED) setState(ConnectState.DISCONNECTED);
    }

    void release() {
        disconnect();
        listeners.clear();
    }

    void sendVersionQuery() {
        send(CMD_VERSION);
    }

    void sendStatusQuery() {
        send(CMD_STATUS);
    }

    void sendPowerQuery() {
        send(CMD_POWER);
    }

    void sendTimeSync() {
        // The seconds since the epoch are cut to 32 bits and sent low byte first, so 0x12345678
        // goes out as 78 56 34 12.
        int seconds = (int) (System.currentTimeMillis() / 1000);
        send(CMD_TIME_SYNC, (byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24));
    }

    void setSleepTime(int minutes) {
        send(CMD_SLEEP_TIME, (byte) minutes);
    }

    /** A frame for cmd with the payload and its CRC. */
    static byte[] frame(int cmd, byte... payload) {
        // Five bytes of head, command, length and CRC surround the payload; for example,
        // setSleepTime(30) builds AA 05 01 1E followed by the CRC of those four bytes, low byte
        // first.
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) cmd;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        int crc = Crc16Calculator.updateCrc(frame, payload.length + 3);
        frame[payload.length + 3] = (byte) crc;
        frame[payload.length + 4] = (byte) (crc >> 8);
        return frame;
    }

    @SuppressWarnings("deprecation")
    private synchronized void send(int cmd, byte... payload) {
        // Commands are refused until onServicesDiscovered has set both CONNECTED and the write
        // characteristic; if the service has no WRITE_UUID characteristic, the field stays null
        // and every send is refused.
        if (connectState != ConnectState.CONNECTED || writeCharacteristic == null) {
            report(ErrorType.DATA, ErrorCode.ERR_BLE_NOT_CONNECTED, "未连接蓝牙");
            return;
        }
        writeCharacteristic.setValue(frame(cmd, payload));
        // A false return means the write could not be queued, and only that case is reported here;
        // the device's answer arrives later through onFrame.
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            report(ErrorType.DATA, ErrorCode.ERR_BLE_CONNECT_EXCEPTION, "写入失败");
        }
    }

    private void setState(ConnectState state) {
        connectState = state;
        for (OperationListener listener : listeners) listener.onConnectStatus(state);
    }

    private void report(ErrorType type, int code, String message) {
        for (OperationListener listener : listeners) listener.onReceiveException(type, code, message);
    }

    /** Checks a frame from the device and hands its answer to the listeners. */
    void onFrame(byte[] data) {
        // The declared payload length must match the frame exactly, so a frame whose length byte
        // is 1 must be 6 bytes long.
        if (data == null || data.length < 5 || (data[0] & 0xFF) != HEAD || data.length != (data[2] & 0xFF) + 5) {
            report(ErrorType.PARSE, ErrorCode.SDK_FAIL, data == null ? "null" : HexUtils.toHex(data));
            return;
        }
        int length = data.length - 2;
        // The CRC covers every byte except the last two, and those two must hold it low byte
        // first.
        int crc = Crc16Calculator.updateCrc(data, length);
        if ((data[length] & 0xFF) != (crc & 0xFF) || (data[length + 1] & 0xFF) != (crc >> 8)) {
            report(ErrorType.PARSE, ErrorCode.SDK_FAIL, "crc " + HexUtils.toHex(data));
            return;
        }
        int cmd = data[1] & 0xFF;
        // For most commands the answer is the first payload byte, or 0 when the payload is empty.
        int first = data[2] > 0 ? data[3] & 0xFF : 0;
        for (OperationListener listener : listeners) {
            switch (cmd) {
                case CMD_VERSION:
                    // data[5] is the third payload byte, the sleep time that follows major and
                    // minor; a payload of two or fewer bytes reports 0.
                    listener.onReadSleepTime(data[2] > 2 ? data[5] & 0xFF : 0);
                    break;
                case CMD_STATUS:
                    listener.onElectricityLevel(first);
                    break;
                case CMD_POWER:
                    // A nonzero answer is passed on as an error with the answer byte as its code;
                    // 0 reports nothing.
                    if (first != 0) listener.onReceiveException(ErrorType.DATA, first, "粘贴失败");
                    break;
                case CMD_TIME_SYNC:
                    listener.onAuth(first == 1);
                    break;
                case CMD_SLEEP_TIME:
                    listener.onSleepTimeResult(first == 1);
                    break;
                case CMD_KEY:
                    listener.onKeyEvent(first);
                    break;
                default:
                    // An unknown command reaches each listener as a parse error with the command
                    // number as its code.
                    listener.onReceiveException(ErrorType.PARSE, cmd, "unknown " + HexUtils.toHex(data));
            }
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Only the link is up at this point; the state stays CONNECTING until
                // onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A non-success status marks an unexpected drop and is reported before the reset;
                // a drop with GATT_SUCCESS resets silently.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    report(ErrorType.DATA, ErrorCode.ERR_BLE_CONNECT_EXCEPTION, "蓝牙连接异常: " + status);
                }
                disconnect();
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                report(ErrorType.DATA, ErrorCode.ERR_BLE_CONNECT_EXCEPTION, "未找到服务");
                disconnect();
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            // Notifications need both the local flag and the CCCD write to the device; without
            // that descriptor only the local flag is set.
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
            if (cccd != null) {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(cccd);
            }
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            serviceBound = true;
            // Listeners hear onServiceInitSuccess before the state becomes CONNECTED, so a send
            // made from that callback is still refused.
            for (OperationListener listener : listeners) listener.onServiceInitSuccess();
            setState(ConnectState.CONNECTED);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Only changes on NOTIFY_UUID are parsed as frames; changes on other characteristics
            // are ignored.
            if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                onFrame(characteristic.getValue());
            }
        }
    };
}
