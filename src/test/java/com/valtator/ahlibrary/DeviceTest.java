/*
 * Drives SdkManager's device calls against a Robolectric Bluetooth adapter and a TranslatorDevice
 * bound to one remote device. Every OperationListener callback is recorded as a string in events,
 * so each test can compare the exact sequence. setUp grants BLUETOOTH_CONNECT and enables the
 * adapter before init, and tearDown calls release because each test gets its SdkManager from
 * getInstance. A connection completes only once the main looper is idled, which is why connect()
 * idles it and then clears events. The last tests exercise frame parsing and the CRC16 checksum
 * directly through BluetoothController and Crc16Calculator.
 */
package com.valtator.ahlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.os.Looper;

import com.valtator.ahlibrary.callback.OperationListener;
import com.valtator.ahlibrary.callback.SdkCallBack;
import com.valtator.ahlibrary.entity.ConnectState;
import com.valtator.ahlibrary.entity.DictResp;
import com.valtator.ahlibrary.entity.ErrorType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.ahlibrary.TranslatorDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private Activity activity;
    private SdkManager sdk;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private TranslatorDevice translator;
    /**
     * Assertions read events straight after each call, so every callback checked here must have
     * run by the time the call or the looper idle returns.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback turns its argument into one string, for example onReadSleepTime(10) becomes
     * "sleep 10", so a whole exchange can be asserted as one list.
     */
    private final OperationListener listener = new OperationListener() {
        @Override
        public void onConnectStatus(ConnectState state) {
            events.add(state.name());
        }

        @Override
        public void onSleepTimeResult(Boolean result) {
            events.add("sleep set " + result);
        }

        @Override
        public void onReadSleepTime(int sleepTime) {
            events.add("sleep " + sleepTime);
        }

        @Override
        public void onKeyEvent(int keyCode) {
            events.add("key " + keyCode);
        }

        @Override
        public void onElectricityLevel(int electricity) {
            events.add("battery " + electricity);
        }

        @Override
        public void onAuth(boolean authResult) {
            events.add("auth " + authResult);
        }

        @Override
        public void onReceiveException(ErrorType errorType, int errorCode, String result) {
            // An error entry is the ErrorType followed by its code, so DATA with 152 gives "DATA
            // 152".
            events.add(errorType + " " + errorCode);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Enabling this shadowed default adapter is what lets connectDevice get past its
        // Bluetooth-on check.
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("A4:C1:38:00:00:01");
        // Tests use translator to read the frames it received, count pastes, press keys and power
        // off.
        translator = new TranslatorDevice(device);
        sdk = SdkManager.getInstance();
        sdk.init(activity);
        sdk.addOperationListener(listener);
    }

    @After
    public void tearDown() {
        sdk.release();
    }

    private void connect() {
        // connectDevice reports CONNECTING at once and CONNECTED only after the idle; clearing
        // events afterwards leaves each test with only its own callbacks.
        sdk.connectDevice(device, false);
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
    }

    @Test
    public void connectReportsTheLinkAndRemembersTheDevice() {
        sdk.connectDevice(device, false);
        // Before idling, only CONNECTING has fired.
        assertEquals(List.of("CONNECTING"), events);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("CONNECTING", "CONNECTED"), events);
        assertEquals(ConnectState.CONNECTED, sdk.getConnectState());
        assertEquals("A4:C1:38:00:00:01", sdk.getConnectMac());
        assertTrue(sdk.getServiceInit());

        // The disconnect is reported synchronously, and the current mac is cleared while it stays
        // available as the last device.
        sdk.disConnectDevice();
        assertEquals("DISCONNECTED", events.get(2));
        assertEquals(null, sdk.getConnectMac());
        assertEquals("A4:C1:38:00:00:01", sdk.getLastDeviceMac());
    }

    @Test
    public void bluetoothOffOrNoConnectPermissionIsAnSdkError() {
        List<String> errors = new ArrayList<>();
        sdk.setSdkCallBack(new SdkCallBack() {
            @Override
            public void onAuthResult(boolean success, String msg) {
            }

            @Override
            public void onDictResult(int code, String msg, DictResp resp) {
            }

            @Override
            public void onSdkError(int grade, String tag, int errorCode) {
                errors.add(grade + " " + tag);
            }
        });
        // With Bluetooth off, connectDevice reports an SDK error with grade 100 and fires no
        // connect state at all.
        shadowOf(adapter).setEnabled(false);
        sdk.connectDevice(device, false);
        assertEquals(List.of("100 未打开蓝牙！"), errors);
        assertTrue(events.isEmpty());
        shadowOf(adapter).setEnabled(true);
        // With Bluetooth back on but connect permission revoked, the second error has grade 300;
        // events stays empty because neither attempt reached CONNECTING.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        sdk.connectDevice(device, false);
        assertEquals(List.of("100 未打开蓝牙！", "300 未检测到连接权限！"), errors);
        assertTrue(events.isEmpty());
    }

    @Test
    public void queriesAreAnsweredThroughTheirCallbacks() {
        connect();
        sdk.getSleepTime();
        sdk.setSleepTime(30);
        sdk.getSleepTime();
        sdk.setSleepTime(0);
        sdk.queryElectricityLevel();
        sdk.startAuthSpe();
        // Sleep time reads 10 at first, a set to 30 succeeds and reads back, a set to 0 is
        // reported false, the battery is 80 and auth succeeds.
        assertEquals(List.of("sleep 10", "sleep set true", "sleep 30", "sleep set false", "battery 80", "auth true"), events);
        // the time sync carries the time as four bytes
        assertEquals(4, translator.received.get(5)[2]);
    }

    @Test
    public void sendResultCopiesAndLetsTheDevicePaste() {
        connect();
        // Copies the text to the system clipboard and makes the device paste once, without any
        // listener callback.
        sdk.sendResult("译文");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("译文", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, translator.pastes);
        assertTrue(events.isEmpty());
    }

    @Test
    public void keysDroppedLinksAndReconnectsAreReportedUntilTheListenerIsRemoved() {
        connect();
        // A key press and a power-off reach the listener without idling, while the reconnect needs
        // an idle to reach CONNECTED again.
        translator.pressKey(1);
        translator.powerOff();
        sdk.connectDevice(device, false);
        shadowOf(Looper.getMainLooper()).idle();
        sdk.queryElectricityLevel();
        assertEquals(List.of("key 1", "DISCONNECTED", "CONNECTING", "CONNECTED", "battery 80"), events);
        // After removal the listener receives nothing, so the count stays at the five entries
        // above.
        sdk.removeOperationListener(listener);
        translator.pressKey(2);
        assertEquals(5, events.size());
    }

    @Test
    public void commandsNeedALink() {
        // No connect() here: a command without a link reports a DATA error with code 152 instead
        // of a result.
        sdk.queryElectricityLevel();
        assertEquals(List.of("DATA 152"), events);
    }

    @Test
    public void brokenFramesAreParseErrors() {
        connect();
        // A four-byte frame has no room for its checksum, so it is a parse error with code 400.
        BluetoothController.getInstance().onFrame(new byte[]{(byte) 0xAA, 0x02, 0x02, 50});
        // A valid frame whose payload byte changes from 50 to 51 after building no longer matches
        // its CRC, giving the second parse error.
        byte[] frame = BluetoothController.frame(0x02, (byte) 50, (byte) 0);
        frame[3] = 51;
        BluetoothController.getInstance().onFrame(frame);
        assertEquals(List.of("PARSE 400", "PARSE 400"), events);
    }

    @Test
    public void framesCarryCrc16Modbus() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0x4B37 is the standard CRC-16/MODBUS check value for the ASCII digits "123456789".
        assertEquals(0x4B37, Crc16Calculator.updateCrc(check, check.length));
        // Frame layout: 0xAA header, command, payload length, payload, then the CRC of the bytes
        // before it, low byte first; command 5 with payload 7 gives AA 05 01 07 and then the CRC
        // of those four bytes.
        byte[] frame = BluetoothController.frame(0x05, (byte) 7);
        int crc = Crc16Calculator.updateCrc(frame, 4);
        assertEquals(List.of((byte) 0xAA, (byte) 5, (byte) 1, (byte) 7, (byte) crc, (byte) (crc >> 8)),
                List.of(frame[0], frame[1], frame[2], frame[3], frame[4], frame[5]));
    }
}
