// Stand-in for the JT translation pen (no device here): it advertises through Robolectric's
// Bluetooth shadows (manufacturer data "JT" or just a listed name), offers the pen's 9000 service
// and the battery service, and answers each AES-encrypted 16-byte command the way the pen does.
package standin.nqsdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.elberix.nqsdk.jt.AESUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.GattPeer;

public class JtPen extends GattPeer {
    private static final UUID SERVICE = UUID.fromString("00009000-0000-1000-8000-57616C6B697A");
    private static final UUID WRITE = UUID.fromString("00009001-0000-1000-8000-57616C6B697A");
    private static final UUID NOTIFY = UUID.fromString("00009002-0000-1000-8000-57616C6B697A");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public int battery = 66;
    public int sleepSeconds = 300;
    public boolean paired = true;
    public boolean findMy;
    public int pastes;
    public int lastPasteType = -1;
    public boolean audioPlaying;
    public final byte[] sn = "JT2026000042".getBytes(StandardCharsets.US_ASCII);

    private BluetoothGattCharacteristic notify;

    public JtPen(String address, String name, boolean bonded) {
        super(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
    }

    /** Advertises once, with the "JT" manufacturer data or only the name. */
    public void advertise(boolean manufacturerData) {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        if (manufacturerData) {
            ad.write(5);
            ad.write(0xFF);
            ad.write(new byte[]{0x4A, 0x54, 0x01, 0x02}, 0, 4);
        }
        ScanRecord record = ScanRecord.parseFromBytes(ad.toByteArray());
        // Each scan result carries a fixed signal strength of -50 dBm, while a real pen's
        // advertisements are received at a strength that varies with distance.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -50, System.nanoTime()));
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService pen = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        pen.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        notify = characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        pen.addCharacteristic(notify);
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic batteryLevel = characteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // The Battery Level value is taken from battery only when services() builds the table and
        // is never notified again, so later changes to battery do not reach the phone, unlike the
        // standard Battery Service, whose level follows the battery's charge.
        batteryLevel.setValue(new byte[]{(byte) battery});
        batteryService.addCharacteristic(batteryLevel);
        return List.of(pen, batteryService);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (WRITE.equals(characteristic)) onCommand(crypt(Cipher.DECRYPT_MODE, value));
    }

    /** The user presses (0) or releases (1) the pen's key. */
    public void key(int code) {
        send(0xA0, code);
    }

    /** The pen finished playing its audio. */
    public void audioEnded() {
        audioPlaying = false;
        send(0xB1, 0);
    }

    /** Sends a frame shorter than the protocol's 16 bytes. */
    public void sendShortFrame() {
        notify(notify, new byte[0]);
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(AESUtil.INSTANCE.getKEY(), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void onCommand(byte[] f) {
        int param = f[1];
        switch (f[0]) {
            case 0x01:
                byte[] mac = new byte[6];
                String[] parts = device.getAddress().split(":");
                for (int i = 0; i < 6; i++) mac[i] = (byte) Integer.parseInt(parts[i], 16);
                byte[] info = new byte[11];
                System.arraycopy(mac, 0, info, 0, 6);
                info[6] = 0x12;
                info[7] = 0x34;
                info[8] = 1;
                info[9] = 2;
                info[10] = 3;
                send(0x81, info);
                break;
            case 0x02:
                send(0x82, sn);
                break;
            case 0x10:
                send(0x90, paired ? 1 : 0);
                break;
            case 0x21:
                pastes++;
                lastPasteType = param;
                break;
            case 0x22:
                if (param == 1) sleepSeconds = (f[2] & 0xFF) | (f[3] & 0xFF) << 8;
                send(0xA2, param, sleepSeconds & 0xFF, sleepSeconds >> 8);
                break;
            case 0x30:
                if (param == 1) findMy = f[2] != 0;
                send(0xB0, param, findMy ? 1 : 0);
                break;
            case 0x31:
                audioPlaying = param == 1;
                if (!audioPlaying) send(0xB1, 0);
                break;
            default:
        }
    }

    private void send(int cmd, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) bytes[i] = (byte) payload[i];
        send(cmd, bytes);
    }

    private void send(int cmd, byte[] payload) {
        byte[] frame = new byte[16];
        frame[0] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 1, payload.length);
        notify(notify, crypt(Cipher.ENCRYPT_MODE, frame));
    }
}
