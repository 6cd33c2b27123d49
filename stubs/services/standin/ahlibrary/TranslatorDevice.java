// Stand-in for ahlibrary's Bluetooth translation device (no device here): it plays the device
// through Robolectric's Bluetooth shadows, offering its GATT service and answering each command
// frame [0xAA, cmd, length, payload, CRC-16/MODBUS low, high] the way the device's firmware does.
package standin.ahlibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.GattPeer;

/**
 * Plays a Bluetooth device through GattPeer: each value written to the write characteristic is
 * recorded in received, checked for a 0xAA first byte and a matching trailing CRC-16 (low byte
 * first), and, for known command bytes, answered by a frame sent as a notification on the notify
 * characteristic and carrying the same command byte. The fields battery, sleepMinutes and pastes
 * hold the device state that these answers report or change.
 */
public class TranslatorDevice extends GattPeer {
    private static final UUID SERVICE = UUID.fromString("0000ae30-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");

    public int battery = 80;
    public int sleepMinutes = 10;
    public int pastes;
    /** Every frame the phone wrote, as received. */
    public final List<byte[]> received = new ArrayList<>();

    private BluetoothGattCharacteristic notify;

    /** Makes device answer GATT connections from now on. */
    public TranslatorDevice(BluetoothDevice device) {
        super(device);
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE));
        notify = characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(notify);
        return List.of(service);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (WRITE.equals(characteristic)) onCommand(value);
    }

    /** The user presses a key on the device. */
    public void pressKey(int keyCode) {
        send(0x10, keyCode);
    }

    static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    private void onCommand(byte[] frame) {
        received.add(frame.clone());
        int length = frame.length - 2;
        int crc = crc16(frame, length);
        if ((frame[0] & 0xFF) != 0xAA || (frame[length] & 0xFF) != (crc & 0xFF) || (frame[length + 1] & 0xFF) != crc >> 8) {
            return;
        }
        switch (frame[1]) {
            case 0x01:
                send(0x01, 1, 2, sleepMinutes);
                break;
            case 0x02:
                send(0x02, battery, 0);
                break;
            case 0x03:
                pastes++;
                send(0x03, 0);
                break;
            case 0x04:
                send(0x04, frame[2] == 4 ? 1 : 0);
                break;
            case 0x05:
                int minutes = frame[3] & 0xFF;
                boolean valid = minutes > 0;
                if (valid) sleepMinutes = minutes;
                send(0x05, valid ? 1 : 0);
                break;
            default:
        }
    }

    private void send(int cmd, int... payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) cmd;
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) frame[3 + i] = (byte) payload[i];
        int crc = crc16(frame, payload.length + 3);
        frame[payload.length + 3] = (byte) crc;
        frame[payload.length + 4] = (byte) (crc >> 8);
        notify(notify, frame);
    }
}
