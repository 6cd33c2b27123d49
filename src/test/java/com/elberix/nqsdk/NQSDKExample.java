/*
 * Runs NQSDKModule end to end in one test, printing each callback instead of asserting on it. A
 * Bluetooth pen that advertises, a bonded and connected Aicard device, a microphone that delivers
 * at real pace and a speaker listener are set up, and a local TranslationService is registered for
 * the device MAC and package that sdkAuth later sends. After initSDK, SdkManager is pointed at the
 * service's HTTP and websocket URLs, and module methods are then called in the order a page would
 * use them, with run pauses so that answers from background threads arrive. NQSDKModuleTest reuses
 * json, run and microphoneAtRealPace.
 */
package com.elberix.nqsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtator.ahlibrary.SdkManager;
import com.valtator.ahlibrary.entity.UrlType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import standin.ahlibrary.TranslationService;
import standin.ahlibrary.TranslatorDevice;
import standin.nqsdk.JtPen;

/**
 * Does the uni-app runtime's part for the NQSDKModule: a page calls each JS method with the JSON it
 * builds, against the stand-in translation service, pen and device, and every callback is printed.
 * Run: mvn -q test -Dtest=NQSDKExample
 */
@RunWith(RobolectricTestRunner.class)
public class NQSDKExample {

    /**
     * invokeAndKeepAlive prints the same way as invoke, so callbacks that fire repeatedly, such as
     * scan results, print every answer.
     */
    static UniJSCallback print(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + ": " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    static JSONObject json(String text) {
        // fastjson's parser accepts the unquoted keys and single-quoted strings used in the calls
        // below.
        return JSON.parseObject(text);
    }

    /** Runs the main looper for a while, letting background answers arrive. */
    static void run(long ms) throws InterruptedException {
        // Each 10 ms step advances the looper clock and also sleeps 10 ms of real time, so work on
        // other threads can finish; run(500) is 50 such steps.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The microphone delivers silence at the pace of 16 kHz 16-bit mono audio. */
    static void microphoneAtRealPace() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 16000 samples a second at 2 bytes each is 32000 bytes a second, or 32 bytes
                    // per ms, so a 3200-byte read sleeps 100 ms.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the recording thread can still see that
                    // it was asked to stop.
                    Thread.currentThread().interrupt();
                }
                // Reporting the whole requested size as read makes each call look like a full
                // buffer.
                return size;
            }
        });
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without these permissions the module's recording and Bluetooth calls would be refused.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        JtPen pen = new JtPen("C0:4A:54:00:00:01", "VST-Pen", true);
        BluetoothDevice aicard = adapter.getRemoteDevice("02:11:22:33:44:55");
        shadowOf(aicard).setName("Aicard 01");
        shadowOf(aicard).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(aicard).setConnected(true);
        TranslatorDevice card = new TranslatorDevice(aicard);
        // The bonded set is what getBleDevices and connectBluetooth find later.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(List.of(aicard)));
        microphoneAtRealPace();
        ShadowAudioTrack.addAudioDataListener((track, data, format) ->
                System.out.println("speaker: played " + data.length / 32000.0 + " s of speech"));

        try (TranslationService service = new TranslationService(100, 10 * 32000)) {
            // The MAC and package registered here are the ones sdkAuth sends, so the auth request
            // succeeds.
            service.registerSdk("A4:C1:38:12:34:56", "io.dcloud.demo");
            NQSDKModule module = new NQSDKModule();
            module.mUniSDKInstance = new UniSDKInstance(activity);

            System.out.println("-- initSDK, pointed at the stand-in service; auth; config");
            module.initSDK();
            module.initBLE();
            // The URLs are set after initSDK, the same order that NQSDKModuleTest.setUp uses.
            SdkManager.getInstance().setUrlTypeAndUrls(UrlType.RELEASE, service.httpUrl(), service.httpUrl());
            SdkManager.getInstance().setSocketBaseUrl(service.wsUrl());
            module.setSdkCallBack(print("sdkCallBack"));
            module.sdkAuth(json("{deviceMac: 'A4:C1:38:12:34:56', packageName: 'io.dcloud.demo', appKey: 'k', appSecret: 's'}"));
            run(500);
            module.setConfig(json("{fromId: 'zh', toId: 'en', broadcast: 'yes'}"));
            System.out.println("(a non-numeric broadcast is only logged)");
            module.setConfig(json("{fromId: 'zh', toId: 'en', broadcast: '1', showOnlyTransl: '0', langVoice: '1', notifyTitle: 'Soon', notifyText: 'Translating'}"));
            System.out.println("testSyncFunc: " + module.testSyncFunc(json("{a: 1}")));

            System.out.println("-- the pen: scan, connect, queries");
            pen.advertise(true);
            module.startScanBleDevices(print("scan"));
            run(200);
            module.stopScanBleDevices();
            // The pen can be connected by its address only because the scan above reported it.
            module.connectScanBle(json("{uuid: 'C0:4A:54:00:00:01'}"), print("bluetooth"));
            run(200);
            // each query has one pending answer at a time, so the page waits for it
            module.getDeviceInfo(print("getDeviceInfo"));
            run(50);
            module.getSN(print("getSN"));
            run(50);
            module.getBlePairingState(print("getBlePairingState"));
            run(50);
            module.sdkGetBattery(print("sdkGetBattery"));
            run(50);
            module.sdkGetSleepTime(print("sdkGetSleepTime"));
            run(50);
            // A sleep time of 0 is dropped, so no run pause follows.
            module.sdkSetSleepTime(json("{time: '0'}"));
            System.out.println("(a sleep time of 0 sends nothing)");
            module.sdkSetSleepTime(json("{time: '10'}"));
            run(50);
            module.sdkGetSleepTime(print("sdkGetSleepTime"));
            run(50);
            module.getFindMyState(print("getFindMyState"));
            run(50);
            module.setFindMySwitch(json("{isOpen: '1'}"), print("setFindMySwitch"));
            run(50);
            module.setAudioSwitch(json("{isPlay: '0'}"), print("setAudioSwitch"));
            module.sendPaste(json("{content: 'hello', type: '1'}"));
            module.sdkGetConnectState(print("sdkGetConnectState"));
            run(100);
            // pastes and lastPasteType show what sendPaste delivered to the pen.
            System.out.println("pen pasted " + pen.pastes + " time(s), type " + pen.lastPasteType);
            // A key on the pen answers through the sdkCallBack, as a bleState.
            pen.key(0);
            run(50);

            System.out.println("-- bonded devices and the SdkManager device");
            module.getBleDevices(print("getBleDevices"));
            // connectBluetooth connects the bonded Aicard, after which sdkGetBattery answers for
            // that device.
            module.connectBluetooth(print("bluetooth"));
            run(200);
            module.sdkGetBattery(print("sdkGetBattery"));
            run(50);
            System.out.println("(the device drops the link; the page connects it again by its address)");
            // After powerOff the link is gone, and connectSpecifiedBle must connect again by the
            // address.
            card.powerOff();
            module.connectSpecifiedBle(json("{uuid: '02:11:22:33:44:55'}"), print("connectSpecifiedBle"));
            run(200);

            System.out.println("-- translation, speech, recognition");
            module.sdkTranslate(json("{content: '你好', fromId: 'zh', toId: 'en'}"), print("sdkTranslate"));
            run(300);
            module.sdkPlayContent(json("{content: 'hello', fromId: 'en'}"), print("sdkPlayContent"));
            run(300);
            module.sdkStopPlayContent();
            module.sdkStartAutoRecognize(json("{fromId: 'zh', toId: 'en'}"), print("recognize"));
            // A real sleep rather than run lets the recording thread read about 0.7 s of audio
            // while the main looper stands still.
            Thread.sleep(700);
            module.sdkEndAutoRecognize();
            run(500);

            System.out.println("-- press and hold on the device");
            // A press and release on the device, 0.7 s apart, starts recognition, translation,
            // pasting and speech; run(1500) lets them finish.
            NQSdkManager.getInstance().handleTouchDown();
            Thread.sleep(700);
            NQSdkManager.getInstance().handleTouchUp();
            run(1500);

            System.out.println("-- speech socket");
            module.connectSocket(json("{fromId: 'dev-1', toId: 'peer-1', socketType: 'AUTO'}"), print("socket"));
            run(700);
            // Calling connectSocket with empty options turns the open stream off.
            module.connectSocket(json("{}"), print("socket"));
            run(200);
            module.closeSocket();
            module.releaseSocket();

            System.out.println("-- foreground service and system pages");
            module.openPictureInPicture(print("pip"));
            // Robolectric only records a started service, so BleService is built by hand from the
            // recorded intent to read its foreground notification.
            Intent started = shadowOf(activity.getApplication()).getNextStartedService();
            BleService bleService = Robolectric.buildService(BleService.class, started).create().get();
            Notification notification = shadowOf(bleService).getLastForegroundNotification();
            System.out.println("foreground notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
            module.closePictureInPicture();
            module.openSysBluetooth();
            module.testAsyncFunc(json("{}"), print("testAsyncFunc"));
            // Only the first started activity is printed, even though two calls above may start
            // one.
            System.out.println("started: " + shadowOf(activity).getNextStartedActivity().getAction());
        }
    }
}
