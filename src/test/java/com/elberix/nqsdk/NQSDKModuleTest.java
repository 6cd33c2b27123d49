/*
 * Tests NQSDKModule against a local TranslationService, an advertising JtPen and a bonded
 * TranslatorDevice, in Robolectric. NQSdkManager, SdkManager and JTSdkManager are singletons, so
 * setUp resets their fields by reflection before a fresh initSDK and points SdkManager at the
 * service. Every callback is recorded into calls as "name data", and most tests compare last()
 * with the exact JSON the page would get. auth, connectPen and connectAicard repeat the steps many
 * tests need, and field reads private state, such as the recorder or the audio player, to check
 * what a call did.
 */
package com.elberix.nqsdk;

import static com.elberix.nqsdk.NQSDKExample.json;
import static com.elberix.nqsdk.NQSDKExample.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.elberix.nqsdk.jt.JTSdkManager;
import com.valtator.ahlibrary.SdkManager;
import com.valtator.ahlibrary.Speech;
import com.valtator.ahlibrary.entity.UrlType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import standin.ahlibrary.TranslationService;
import standin.ahlibrary.TranslatorDevice;
import standin.nqsdk.JtPen;

@RunWith(RobolectricTestRunner.class)
public class NQSDKModuleTest {
    private Activity activity;
    private NQSDKModule module;
    private TranslationService service;
    /**
     * Callbacks come from background threads, so record and last lock the list while writing or
     * reading it.
     */
    private final List<String> calls = new ArrayList<>();

    private UniJSCallback record(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                synchronized (calls) {
                    calls.add(name + " " + data);
                }
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /** The singletons outlive a test: each test starts from a first initSDK. */
    private static void set(Class<?> type, Object target, String field, Object value) throws Exception {
        // Passing a null target sets a static field, which is how SdkManager.manager is cleared.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Before
    public void setUp() throws Exception {
        set(SdkManager.class, null, "manager", null);
        NQSdkManager nq = NQSdkManager.getInstance();
        for (String flag : new String[]{"isInit", "isStartSocket", "isSocketSuccess", "isElbeRixDevice", "isStart"}) {
            set(NQSdkManager.class, nq, flag, false);
        }
        set(NQSdkManager.class, nq, "lastTapTime", 0L);
        JTSdkManager.INSTANCE.setBleConnectState(JTSdkManager.BleConnectState.Unconnected);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        NQSDKExample.microphoneAtRealPace();
        // registerSdk returns the service itself, so the call chains; the MAC and package match
        // auth().
        service = new TranslationService(100, 64000).registerSdk("A4:C1:38:12:34:56", "io.demo");
        module = new NQSDKModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.initSDK();
        SdkManager.getInstance().setUrlTypeAndUrls(UrlType.RELEASE, service.httpUrl(), service.httpUrl());
        SdkManager.getInstance().setSocketBaseUrl(service.wsUrl());
        module.setSdkCallBack(record("sdk"));
    }

    @After
    public void tearDown() throws Exception {
        SdkManager.getInstance().release();
        service.close();
    }

    private String last() {
        synchronized (calls) {
            // Answers null while nothing has been recorded.
            return calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }
    }

    private void auth() throws Exception {
        module.sdkAuth(json("{deviceMac: 'A4:C1:38:12:34:56', packageName: 'io.demo', appKey: 'k', appSecret: 's'}"));
        // The auth answer comes over the network, so the test waits 300 before relying on it.
        run(300);
    }

    private JtPen connectPen() throws Exception {
        JtPen pen = new JtPen("C0:4A:54:00:00:01", "VST-Pen", true);
        pen.advertise(true);
        module.startScanBleDevices(record("scan"));
        // connectScanBle can only connect a device this scan has reported; an address left unseen
        // answers with a not-found message and bleState 0.
        run(100);
        module.connectScanBle(json("{uuid: 'C0:4A:54:00:00:01'}"), record("ble"));
        run(100);
        return pen;
    }

    private TranslatorDevice connectAicard() throws Exception {
        BluetoothDevice aicard = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("02:11:22:33:44:55");
        shadowOf(aicard).setName("Aicard 01");
        shadowOf(aicard).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(aicard).setConnected(true);
        TranslatorDevice device = new TranslatorDevice(aicard);
        // The device counts as bonded and connected before connectBluetooth looks at the bonded
        // set.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Set.of(aicard)));
        module.connectBluetooth(record("ble"));
        run(100);
        return device;
    }

    @Test
    public void sdkAuthReportsTheResult() throws Exception {
        auth();
        // The registered package yields authState 1 with the code 1001; another package yields
        // authState 0 with the service's message as the code.
        assertEquals("sdk {\"authState\":1,\"authStateCode\":\"1001\"}", last());
        module.sdkAuth(json("{deviceMac: 'A4:C1:38:12:34:56', packageName: 'other', appKey: 'k', appSecret: 's'}"));
        run(300);
        assertEquals("sdk {\"authState\":0,\"authStateCode\":\"签名错误\"}", last());
    }

    @Test
    public void scanFindsPensByDataOrNameOnly() throws Exception {
        new JtPen("C0:00:00:00:00:01", "Mystery", false).advertise(true);
        new JtPen("C0:00:00:00:00:02", "Speak Freely 2", false).advertise(false);
        new JtPen("C0:00:00:00:00:03", "Headphones", false).advertise(false);
        module.startScanBleDevices(record("scan"));
        run(100);
        // A pen advertising its data is listed even with an unknown name, and a pen whose name
        // matches is listed without data; "Headphones" has neither and is left out.
        assertEquals(Set.of("scan {\"name\":\"Mystery\",\"uuid\":\"C0:00:00:00:00:01\"}",
                "scan {\"name\":\"Speak Freely 2\",\"uuid\":\"C0:00:00:00:00:02\"}"), new java.util.HashSet<>(calls));
        module.connectScanBle(json("{uuid: 'C0:00:00:00:00:03'}"), record("ble"));
        assertEquals("ble {\"msg\":\"没有找到设备\",\"bleState\":0}", last());
        module.stopScanBleDevices();
        new JtPen("C0:00:00:00:00:04", "VST-4", false).advertise(true);
        run(100);
        // After stopScanBleDevices, VST-4 is never reported: the 3 calls are the 2 scan results
        // plus the failed connect.
        assertEquals(3, calls.size());
    }

    @Test
    public void initBleAloneLetsThePageScan() throws Exception {
        set(NQSdkManager.class, NQSdkManager.getInstance(), "isInit", false);
        module.initBLE();
        new JtPen("C0:00:00:00:00:09", "VST-9", false).advertise(true);
        module.startScanBleDevices(record("scan"));
        run(100);
        assertEquals(1, calls.size());
    }

    @Test
    public void penAnswersEachQuery() throws Exception {
        JtPen pen = connectPen();
        // deviceType 1 marks the pen; uuid and mac both carry the address.
        assertEquals("ble {\"deviceType\":1,\"bleState\":2,\"uuid\":\"C0:4A:54:00:00:01\",\"mac\":\"C0:4A:54:00:00:01\"}", last());
        module.getDeviceInfo(record("info"));
        run(30);
        assertEquals("info {\"ver\":\"010203\",\"pid\":\"1234\",\"mac\":\"C04A54000001\"}", last());
        module.getSN(record("sn"));
        run(30);
        assertEquals("sn {\"sn\":\"4A5432303236303030303432\"}", last());
        module.getBlePairingState(record("pairing"));
        run(30);
        assertEquals("pairing {\"isPaired\":1}", last());
        // The page gives minutes and the pen receives seconds: 2 becomes 120, and sdkGetSleepTime
        // reports 2 again.
        module.sdkSetSleepTime(json("{time: '2'}"));
        run(30);
        assertEquals(120, pen.sleepSeconds);
        module.sdkGetSleepTime(record("sleep"));
        run(30);
        assertEquals("sleep {\"state\":1,\"time\":2}", last());
        // An isOpen of '2' gets an answer of isOpen 1 from the pen.
        module.setFindMySwitch(json("{isOpen: '2'}"), record("findMy"));
        run(30);
        assertEquals("findMy {\"isOpen\":1}", last());
        module.getFindMyState(record("findMyState"));
        run(30);
        assertEquals("findMyState {\"isOpen\":1}", last());
        module.setAudioSwitch(json("{isPlay: '0'}"), record("audio"));
        run(30);
        assertEquals("audio {\"isStop\":1}", last());
        // With no type given, sendPaste sends type 2 to the pen.
        module.sendPaste(json("{content: 'hi'}"));
        run(30);
        assertEquals(2, pen.lastPasteType);
    }

    @Test
    public void zeroSleepTimeAndShortFramesAreIgnored() throws Exception {
        JtPen pen = connectPen();
        module.sdkSetSleepTime(json("{time: '0'}"));
        run(30);
        // A time of 0 leaves the pen at its initial 300 seconds.
        assertEquals(300, pen.sleepSeconds);
        int before = calls.size();
        // A frame too short to parse must produce no callback at all.
        pen.sendShortFrame();
        run(30);
        assertEquals(before, calls.size());
    }

    @Test
    public void batteryAndStateFollowTheConnectedDevice() throws Exception {
        connectPen();
        module.sdkGetBattery(record("battery"));
        run(30);
        // The battery comes from whichever device is connected: 66 from the pen, then the Aicard's
        // own battery value once it connects as deviceType 2.
        assertEquals("battery {\"state\":1,\"battery\":66}", last());
        TranslatorDevice aicard = connectAicard();
        assertEquals("ble {\"deviceType\":2,\"bleState\":2,\"uuid\":\"02:11:22:33:44:55\",\"mac\":\"02:11:22:33:44:55\"}", last());
        module.sdkGetBattery(record("battery"));
        run(30);
        assertEquals("battery {\"state\":1,\"battery\":" + aicard.battery + "}", last());
        module.sdkGetConnectState(record("state"));
        // sdkGetConnectState answers at once, with no run pause.
        assertEquals("state {\"state\":1}", last());
    }

    @Test
    public void bondedDevicesAreListedAndConnectedByAddress() throws Exception {
        TranslatorDevice aicard = connectAicard();
        module.getBleDevices(record("devices"));
        assertEquals("devices {\"code\":1,\"devices\":[{\"name\":\"Aicard 01\",\"uuid\":\"02:11:22:33:44:55\"}]}", last());
        aicard.powerOff();
        module.connectSpecifiedBle(json("{uuid: '02:11:22:33:44:55'}"), record("specified"));
        run(100);
        assertEquals("specified {\"deviceType\":2,\"bleState\":2,\"uuid\":\"02:11:22:33:44:55\",\"mac\":\"02:11:22:33:44:55\"}", last());
        // After the device drops and is connected again, the manager's broadcastReceiver must be
        // registered exactly once, not once per connection.
        Object receiver = field(NQSdkManager.getInstance(), "broadcastReceiver");
        assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver == receiver).count());
    }

    @Test
    public void aBondedDeviceFoundByNameConnectsAtOnce() throws Exception {
        new JtPen("C0:00:00:00:00:05", "Speak Freely 5", true).advertise(false);
        // A TranslatorDevice is made for the same address the named pen advertises from.
        new TranslatorDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:00:00:00:00:05"));
        module.startScanBleDevices(record("scan"));
        run(100);
        module.connectScanBle(json("{uuid: 'C0:00:00:00:00:05'}"), record("ble"));
        run(100);
        // Connecting by the scanned address connects that device, and SdkManager records its MAC.
        assertEquals("C0:00:00:00:00:05", SdkManager.getInstance().getConnectMac());
    }

    @Test
    public void testFunctionsAndOpenSysBluetoothOpenTheBluetoothSettings() {
        assertEquals("from Native Android", module.testSyncFunc(json("{}")));
        module.testAsyncFunc(json("{}"), record("async"));
        module.openSysBluetooth();
        // Both testAsyncFunc and openSysBluetooth must start the Bluetooth settings screen, so two
        // such activities are expected.
        for (int i = 0; i < 2; i++) {
            assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void keysMapToBleStatesPerDevice() throws Exception {
        JtPen pen = connectPen();
        // On the pen, key 0 gives bleState 10 and key 1 gives 11; the Aicard maps them the other
        // way, and answers without a run pause.
        pen.key(0);
        run(30);
        assertEquals("ble {\"bleState\":10}", last());
        pen.key(1);
        run(30);
        assertEquals("ble {\"bleState\":11}", last());
        TranslatorDevice aicard = connectAicard();
        aicard.pressKey(1);
        assertEquals("ble {\"bleState\":10}", last());
        aicard.pressKey(0);
        assertEquals("ble {\"bleState\":11}", last());
    }

    @Test
    public void translateSpeakAndRecognize() throws Exception {
        auth();
        module.sdkTranslate(json("{content: 'hello', fromId: 'en', toId: 'de'}"), record("translate"));
        run(300);
        // The service marks the translation with the target language, so "hello" to de comes back
        // as "[de] hello".
        assertEquals("translate {\"originContent\":\"hello\",\"translation\":\"[de] hello\",\"state\":1}", last());
        module.sdkPlayContent(json("{content: 'a sentence of three seconds...', fromId: 'en'}"), record("play"));
        run(300);
        assertEquals("play {\"state\":1}", last());
        Object player = field(NQSdkManager.getInstance(), "mAudioPlayerAli");
        // The audio player keeps a track while speaking, and sdkStopPlayContent releases it back
        // to null.
        assertNotNull(field(player, "track"));
        module.sdkStopPlayContent();
        assertNull(field(player, "track"));
        module.sdkStartAutoRecognize(json("{fromId: 'zh', toId: 'en'}"), record("asr"));
        // Real time passes so the recorder captures about 0.7 s before recognition ends; the
        // result starts with "heard ".
        Thread.sleep(700);
        module.sdkEndAutoRecognize();
        run(500);
        assertTrue(last(), last().startsWith("asr {\"detect\":\"zh\",\"state\":1,\"content\":\"heard "));
    }

    @Test
    public void pressAndHoldRecognizesTranslatesPastesAndSpeaks() throws Exception {
        auth();
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        module.setConfig(json("{fromId: 'zh', toId: 'en', broadcast: '1'}"));
        TranslatorDevice aicard = connectAicard();
        NQSdkManager.getInstance().handleTouchDown();
        Thread.sleep(700);
        NQSdkManager.getInstance().handleTouchUp();
        run(1500);
        List<String> states = new ArrayList<>();
        // Each recorded call is reduced to its bleState number, while calls without one stay
        // whole, so states 21 and 31 must both appear somewhere in the press-and-hold sequence.
        for (String call : calls) states.add(call.replaceAll(".*\"bleState\":(\\d+).*", "$1"));
        assertTrue(calls.toString(), states.containsAll(List.of("21", "31")));
        run(100);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clipboard holds the English translation of what was heard, and the Aicard received
        // one paste.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("[en] heard "));
        assertEquals(1, aicard.pastes);
        assertTrue(played.get() > 0);
    }

    @Test
    public void secondPressWithinHalfASecondIsADoubleClick() throws Exception {
        // Down, up, down with no pause between the presses: the second press falls within the
        // double-click window.
        NQSdkManager.getInstance().handleTouchDown();
        NQSdkManager.getInstance().handleTouchUp();
        NQSdkManager.getInstance().handleTouchDown();
        Field isDoubleClick = NQSdkManager.class.getDeclaredField("isDoubleClick");
        isDoubleClick.setAccessible(true);
        assertTrue((Boolean) isDoubleClick.get(NQSdkManager.getInstance()));
        run(1000);
        // A double click sends no recognize request to the service.
        assertEquals(0, service.paths.stream().filter(p -> p.endsWith("recognize")).count());
    }

    @Test
    public void connectSocketTogglesTheStreamAndTheRecorder() throws Exception {
        auth();
        module.connectSocket(json("{fromId: 'dev', toId: 'peer', socketType: 'SINGLE'}"), record("socket"));
        run(600);
        // Index 0 is the auth result, so connState 1 and then 2 follow at indexes 1 and 2.
        assertEquals("socket {\"connState\":1}", calls.get(1));
        assertTrue(calls.get(2).startsWith("socket {\"connState\":2"));
        MyAudioRecorder recorder = (MyAudioRecorder) field(NQSdkManager.getInstance(), "audioRecorder");
        assertTrue(recorder.isRecording());
        // Empty options stop the recorder at once and report connState 3.
        module.connectSocket(json("{}"), record("socket"));
        assertFalse(recorder.isRecording());
        assertEquals("socket {\"connState\":3}", last());
        calls.clear();
        // After clearing, the same options open the stream again and reach connState 2 at index 1.
        module.connectSocket(json("{fromId: 'dev', toId: 'peer', socketType: 'SINGLE'}"), record("socket"));
        run(600);
        assertTrue(calls.toString(), calls.get(1).startsWith("socket {\"connState\":2"));
    }

    @Test
    public void aSocketThatFailedOpensAgainOnTheNextCall() throws Exception {
        JSONObject options = json("{fromId: 'dev', toId: 'peer', socketType: 'SINGLE'}");
        module.connectSocket(options, record("socket"));
        run(300);
        // Without auth the socket fails with connState 4; once auth has run, the same options
        // connect again and report connState 1.
        assertTrue(calls.toString(), last().startsWith("socket {\"connState\":4"));
        auth();
        calls.clear();
        module.connectSocket(options, record("socket"));
        run(600);
        assertTrue(calls.toString(), calls.contains("socket {\"connState\":1}"));
    }

    /** A recorder whose chunks are kept, reading a microphone that numbers its reads. */
    private MyAudioRecorder recorder(List<byte[]> chunks, int throwOnRead) {
        // The microphone numbers its reads; the first argument is -1 here or 1 in the failing
        // test.
        Speech.numberedMicrophone(throwOnRead, true);
        return new MyAudioRecorder(new MyAudioRecorder.AudioRecorderListener() {
            @Override
            public void onRecording(byte[] recordBuffer) {
                chunks.add(recordBuffer);
            }

            @Override
            public void onFinishRecord() {
            }
        });
    }

    @Test
    public void eachRecordedChunkKeepsItsOwnBytes() throws Exception {
        List<byte[]> chunks = new CopyOnWriteArrayList<>();
        MyAudioRecorder recorder = recorder(chunks, -1);
        recorder.startRecord();
        while (chunks.size() < 5) Thread.sleep(1);
        recorder.finishRecord();
        // Each chunk's first byte is one more than the one before, with byte wrap-around, so a
        // recorder that handed out a shared buffer would show repeated numbers.
        for (int i = 1; i < chunks.size(); i++) assertEquals((byte) (chunks.get(i - 1)[0] + 1), chunks.get(i)[0]);
    }

    @Test
    public void aMicrophoneThatFailsLetsTheRecorderStartAgain() throws Exception {
        List<byte[]> chunks = new CopyOnWriteArrayList<>();
        MyAudioRecorder recorder = recorder(chunks, 1);
        recorder.startRecord();
        // Polls for up to 500 times 10 ms for the recorder to stop after the microphone fails.
        for (int i = 0; i < 500 && recorder.isRecording(); i++) Thread.sleep(10);
        assertFalse(recorder.isRecording());
        // A recorder stopped by a failed read must start again and deliver chunks.
        recorder.startRecord();
        for (int i = 0; i < 500 && chunks.isEmpty(); i++) Thread.sleep(10);
        recorder.finishRecord();
        assertFalse(chunks.isEmpty());
    }

    @Test
    public void closeReleaseAndRecordAgainAfterAFailedRead() throws Exception {
        auth();
        // The numbered microphone is set up with 1 before the socket records, as the failing
        // microphone in the recorder test is.
        Speech.numberedMicrophone(1, false);
        JSONObject options = json("{fromId: 'dev', toId: 'peer', socketType: 'SINGLE'}");
        module.connectSocket(options, record("socket"));
        run(300);
        module.closeSocket();
        MyAudioRecorder recorder = (MyAudioRecorder) field(NQSdkManager.getInstance(), "audioRecorder");
        assertFalse(recorder.isRecording());
        calls.clear();
        module.connectSocket(options, record("socket"));
        run(600);
        // After closeSocket, the same options open the stream again and reach connState 2 at index
        // 1.
        assertTrue(calls.toString(), calls.get(1).startsWith("socket {\"connState\":2"));
        module.releaseSocket();
        run(100);
        int heard = calls.size();
        run(300);
        // After releaseSocket, 300 more of run time bring no new callbacks.
        assertEquals(heard, calls.size());
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own runtime class, not its superclasses, so
        // the field must be declared there.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void pictureInPictureRunsTheForegroundService() throws Exception {
        module.setConfig(json("{fromId: 'zh', toId: 'en', broadcast: 'x', notifyTitle: 'Wrong'}"));
        module.setConfig(json("{fromId: 'zh', toId: 'en', notifyTitle: 'Live'}"));
        module.openPictureInPicture(record("pip"));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(BleService.class.getName(), intent.getComponent().getClassName());
        BleService service = Robolectric.buildService(BleService.class, intent).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The foreground notification shows the title from the latest setConfig, "Live".
        assertEquals("Live", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        module.closePictureInPicture();
        // closePictureInPicture stops BleService.
        assertEquals(BleService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
