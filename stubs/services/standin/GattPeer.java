// Stand-in base for the Bluetooth devices that the examples and tests talk to (no devices here):
// through Robolectric's Bluetooth shadows it offers the device's GATT services to each new
// connection, comes up connected a moment later, hands each written value to the device and
// delivers the device's notifications.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

public abstract class GattPeer {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    protected GattPeer(BluetoothDevice device) {
        this.device = device;
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** The device's services, made anew for each connection. */
    protected abstract List<BluetoothGattService> services();

    /** The phone wrote value to the characteristic. */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    protected static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(g, c, value, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                onWrite(c.getUuid(), c.getValue());
            }
        });
        // the link comes up a moment after the phone asks for it
        new Handler(Looper.getMainLooper()).post(() -> changeState(newGatt, BluetoothProfile.STATE_CONNECTED));
    }

    /** The device notifies value on the characteristic. */
    @SuppressWarnings("deprecation")
    protected void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic, value);
    }

    /** The device drops the link. */
    public void powerOff() {
        changeState(gatt, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Like a real device, reaches only a connection that the phone has not closed. */
    private static void changeState(BluetoothGatt g, int state) {
        if (!shadowOf(g).isClosed()) {
            shadowOf(g).getGattCallback().onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, state);
        }
    }
}
