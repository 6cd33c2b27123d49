/*
 * Walks an app's whole use of SdkManager in one Robolectric test and prints what each callback
 * receives. A TranslationService serves HTTP and WebSocket endpoints, and the SDK is pointed at
 * them. Authentication, login, dictionary, wallet, text and OCR translation, image upload, speech
 * synthesis, recognition, the speech socket, the clipboard and a Bluetooth TranslatorDevice are
 * then called in turn. Each callback goes through print, which releases a permit on answers, and
 * await blocks until the expected number of permits arrive while it idles the main looper, so
 * callbacks posted there can run. The service is closed by try-with-resources only after release.
 */
package com.valtator.ahlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.os.Looper;

import com.valtator.ahlibrary.callback.ASRCallback;
import com.valtator.ahlibrary.callback.NMTCallBack;
import com.valtator.ahlibrary.callback.OcrCallBack;
import com.valtator.ahlibrary.callback.OcrTransCallBack;
import com.valtator.ahlibrary.callback.OperationListener;
import com.valtator.ahlibrary.callback.SdkCallBack;
import com.valtator.ahlibrary.callback.TTSCallBack;
import com.valtator.ahlibrary.callback.WalletCallBack;
import com.valtator.ahlibrary.entity.ConnectState;
import com.valtator.ahlibrary.entity.DictResp;
import com.valtator.ahlibrary.entity.ErrorType;
import com.valtator.ahlibrary.entity.ImageOcrResp;
import com.valtator.ahlibrary.entity.ImageTransReq;
import com.valtator.ahlibrary.entity.LangVoice;
import com.valtator.ahlibrary.entity.SocketType;
import com.valtator.ahlibrary.entity.TransResp;
import com.valtator.ahlibrary.entity.UrlType;
import com.valtator.ahlibrary.websocket.bean.MessageCallBack;
import com.valtator.ahlibrary.websocket.bean.SocketMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import standin.ahlibrary.TranslationService;
import standin.ahlibrary.TranslatorDevice;

/**
 * Calls each public call of SdkManager, as an app does, against the stand-in translation service
 * and device, and prints what its callbacks receive.
 * Run: mvn -q test -Dtest=SdkManagerExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerExample {
    /**
     * Starts with no permits; each printed callback adds one, so callbacks from any thread are
     * counted in the same place.
     */
    private final Semaphore answers = new Semaphore(0);

    private void print(String line) {
        System.out.println(line);
        // Released after printing, so await returns only once the line is out.
        answers.release();
    }

    /** Waits for n callbacks, running the main looper meanwhile. */
    private void await(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // tryAcquire(n, ...) takes all n permits or none, and between attempts the main looper
        // moves on 5 ms; after 10 seconds it stops waiting without failing.
        while (!answers.tryAcquire(n, 5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        // the SDK finishes its own bookkeeping after the callback returns
        Thread.sleep(50);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // RECORD_AUDIO serves the microphone recognition and BLUETOOTH_CONNECT the device section
        // near the end.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT);
        Speech.speakIntoMicrophone();
        // The service is AutoCloseable, and this block keeps it open through every call below,
        // including release.
        try (TranslationService service = new TranslationService(100, 3 * 32000)) {
            service.registerSdk("demo-sdk", "demo-secret");
            SdkManager sdk = SdkManager.getInstance();
            sdk.init(activity);
            File logDir = new File(activity.getCacheDir(), "sdk-logs");
            // Logs go to sdk.log in this directory; its line count is printed after release.
            sdk.initLogFile(logDir.getPath());
            // Both URL slots point at the same service address.
            sdk.setUrlTypeAndUrls(UrlType.DEBUG, service.httpUrl(), service.httpUrl());
            sdk.setSocketBaseUrl(service.wsUrl());
            sdk.setSdkCallBack(new SdkCallBack() {
                @Override
                public void onAuthResult(boolean success, String msg) {
                    print("onAuthResult " + success + " " + msg);
                }

                @Override
                public void onDictResult(int code, String msg, DictResp resp) {
                    // Reads the announcement and the first websocket entry, so a successful
                    // response is assumed to carry both.
                    print("onDictResult " + code + " " + msg + " announcement=" + resp.getAnnouncement().getTitle()
                            + "/" + resp.getAnnouncement().getContent() + " websocket=" + resp.getWebsocket().get(0).getUrl());
                }

                @Override
                public void onSdkError(int grade, String tag, int errorCode) {
                    print("onSdkError " + grade + " " + tag + " " + errorCode);
                }
            });

            System.out.println("-- sdkAuth: wrong secret, then right");
            // The secret differs from the one registered above, so the first onAuthResult is
            // expected to report failure and the second one success.
            sdk.sdkAuth("demo-sdk", "not-the-secret", "sign", "ts");
            await(1);
            sdk.sdkAuth("demo-sdk", "demo-secret", "sign", "ts");
            await(1);

            System.out.println("-- login: bad hash, then a good one");
            String mac = "A4:C1:38:12:34:56";
            // A hash of "00" does not match, so this login is expected to fail.
            sdk.login(mac, "salt", "00");
            await(1);
            // The accepted hash is the SHA-256 hex of the MAC's last six hex digits plus the salt:
            // removing colons leaves twelve digits, substring(6, 12) keeps the last six, and
            // "salt" is appended.
            sdk.login(mac, "salt", Sha256Hex.sha256Hex((mac.replace(":", "").substring(6, 12) + "salt").getBytes()));
            await(1);
            // After a good login this prints the auth status, whether a token is held, and whether
            // the expiry lies in the future.
            System.out.println("auth status " + sdk.getAuthStatus() + ", token " + !sdk.getToken().isEmpty()
                    + ", expires " + (sdk.getLoginExpiresTime() > System.currentTimeMillis()));
            sdk.refreshLogin();
            await(1);

            System.out.println("-- dictionary and wallet");
            sdk.getDict();
            await(1);
            // onSuccess carries no result, so the amounts are read from getWalletBean inside it.
            sdk.getWallet(new WalletCallBack() {
                @Override
                public void onSuccess() {
                    print("wallet: recharge " + sdk.getWalletBean().getRechargeAmount() + ", paid "
                            + sdk.getWalletBean().getPayAmount() + ", balance " + sdk.getWalletBean().getBalance());
                }

                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    print("wallet failed " + errorCode + " " + errorInfo);
                }
            });
            await(1);

            System.out.println("-- translation");
            NMTCallBack nmt = new NMTCallBack() {
                @Override
                public void onSuccess(TransResp result) {
                    print("transText: " + result.getDetect() + " " + result.getOriginContent() + " -> " + result.getTranslation());
                }

                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    print("transText failed " + errorCode + " " + errorInfo);
                }
            };
            // The four-argument form names the source language; the five-argument form below
            // passes "auto" and an extra true flag.
            sdk.transText("你好，世界", "zh", "en", nmt);
            await(1);
            sdk.transText("good morning", "auto", "fr", true, nmt);
            await(1);
            List<String> lines = new ArrayList<>(List.of("米饭", "面条"));
            // The result maps each target language to per-line responses, so it is looked up with
            // "en", the target given in the request.
            sdk.transOcrText(new ImageTransReq("zh", "en", lines), new OcrTransCallBack() {
                @Override
                public void onSuccess(HashMap<String, ArrayList<ImageTransReq.Response>> result) {
                    StringBuilder sb = new StringBuilder("transOcrText:");
                    for (ImageTransReq.Response r : result.get("en")) {
                        sb.append(" ").append(r.getOriginContent()).append(" -> ").append(r.getTranslation()).append(";");
                    }
                    print(sb.toString());
                }

                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    print("transOcrText failed " + errorCode + " " + errorInfo);
                }
            });
            await(1);

            System.out.println("-- image upload: recognized, then cancelled");
            File image = new File(activity.getCacheDir(), "menu.txt");
            Files.write(image.toPath(), "今日菜单：米饭".getBytes(StandardCharsets.UTF_8));
            OcrCallBack ocr = new OcrCallBack() {
                @Override
                public void onSuccess(ImageOcrResp result) {
                    print("imageOcr: " + result.getDetect() + " " + result.getContent());
                }

                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    print("imageOcr failed " + errorCode + " " + errorInfo);
                }
            };
            // The first upload runs to completion; the second is cancelled right after it starts,
            // so the following await waits for whatever callback the cancelled call produces.
            sdk.imageOcr(image.getPath(), ocr);
            await(1);
            sdk.imageOcr(image.getPath(), ocr);
            sdk.cancelFileCall();
            await(1);

            System.out.println("-- speech synthesis");
            sdk.getTtsData("hello", "en", LangVoice.MAN, new TTSCallBack() {
                @Override
                public void onSuccess(byte[] response) {
                    print("getTtsData: " + response.length + " bytes of PCM");
                }

                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    print("getTtsData failed " + errorCode + " " + errorInfo);
                }
            });
            await(1);
            Speech.playFromLoopback();
            // playWithMediaPlay has no callback, so nothing is awaited; the looper is advanced 50
            // ms and the player state is printed instead.
            sdk.playWithMediaPlay("hello", "en", LangVoice.WOMEN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            System.out.println("playWithMediaPlay: " + Speech.playerState(TtsPlayer.getInstance()));

            System.out.println("-- speech recognition from the microphone");
            ASRCallback asr = new ASRCallback() {
                // Counts onLevel calls so that only the first level is printed; levels never
                // release a permit, so they do not count toward await.
                private int levels;

                @Override
                public void onSuccess(String content, String lang) {
                    print("recognized (" + lang + "): " + content);
                }

                @Override
                public void onLevel(double level) {
                    if (levels++ == 0) System.out.printf("level %.1f dB%n", level);
                }

                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    print("recognition failed " + errorCode + " " + errorInfo);
                }
            };
            sdk.startAsrAuto("zh", "en", asr);
            // The microphone is recorded for 700 ms before each stop, and only onSuccess or
            // onFailed releases the permit that await(1) needs.
            Thread.sleep(700);
            sdk.stopAsrAuto();
            await(1);
            sdk.startAsrSingle("en", asr);
            Thread.sleep(700);
            sdk.stopAsrSingle();
            await(1);
            System.out.println("-- speech recognition from given audio");
            // startAsrSingle2 takes its audio from sendAsrSingleData instead of the microphone;
            // 32000 zero bytes are sent and stopAsrSingle ends the session.
            sdk.startAsrSingle2("en", asr);
            sdk.sendAsrSingleData(new byte[32000]);
            sdk.stopAsrSingle();
            await(1);
            sdk.releaseAsr();

            System.out.println("-- speech socket");
            // onStart, onMessage, onClose, onError and onConsumedUp each release a permit, so
            // every await below counts whichever of them arrive.
            sdk.connectSocket("device-1", "user-2", SocketType.AUTO, new MessageCallBack() {
                @Override
                public void onStart(boolean success, long elapsed) {
                    print("socket onStart " + success);
                }

                @Override
                public void onMessage(SocketMsg msg) {
                    print("socket onMessage " + msg.getText() + " / " + msg.getTranslation() + " end=" + msg.isEnd()
                            + " direction=" + msg.getDirection());
                }

                @Override
                public void onClose() {
                    print("socket onClose");
                }

                @Override
                public void onError(String error) {
                    print("socket onError " + error);
                }

                @Override
                public void onConsumedUp() {
                    print("socket onConsumedUp");
                }
            });
            await(1);
            sdk.sendSocketData(new byte[32000]);
            await(1);
            sdk.sendSocketData("thank you");
            await(1);
            // This larger send is awaited for two callbacks instead of one.
            sdk.sendSocketData(new byte[3 * 32000]);
            await(2);
            // Nothing is awaited after release and close, so a late socket callback only prints
            // and blocks nothing.
            sdk.releaseSocket();
            sdk.closeSocket();

            System.out.println("-- clipboard");
            // copy writes to the system clipboard, which is read back through ClipboardManager.
            sdk.copy("ORDER-20261218");
            ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
            System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());

            System.out.println("-- device");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            BluetoothDevice device = adapter.getRemoteDevice("A4:C1:38:12:34:56");
            // The device uses the same address that login hashed above.
            TranslatorDevice translator = new TranslatorDevice(device);
            sdk.addOperationListener(new OperationListener() {
                @Override
                public void onServiceInitSuccess() {
                    System.out.println("onServiceInitSuccess");
                }

                @Override
                public void onConnectStatus(ConnectState state) {
                    print("onConnectStatus " + state);
                }

                @Override
                public void onSleepTimeResult(Boolean result) {
                    print("onSleepTimeResult " + result);
                }

                @Override
                public void onReadSleepTime(int sleepTime) {
                    print("onReadSleepTime " + sleepTime);
                }

                @Override
                public void onKeyEvent(int keyCode) {
                    print("onKeyEvent " + keyCode);
                }

                @Override
                public void onElectricityLevel(int electricity) {
                    print("onElectricityLevel " + electricity);
                }

                @Override
                public void onAuth(boolean authResult) {
                    print("onAuth " + authResult);
                }

                @Override
                public void onReceiveException(ErrorType errorType, int errorCode, String result) {
                    print("onReceiveException " + errorType + " " + errorCode + " " + result);
                }
            });
            // await(2) covers CONNECTING and CONNECTED, which both print; onServiceInitSuccess
            // prints without releasing a permit, so it is not counted.
            sdk.connectDevice(device, false);
            await(2);
            System.out.println("state " + sdk.getConnectState() + ", mac " + sdk.getConnectMac() + ", last "
                    + sdk.getLastDeviceMac() + ", service " + sdk.getServiceInit() + ", device " + sdk.getConnectedDevice());
            sdk.getSleepTime();
            await(1);
            sdk.setSleepTime(15);
            await(1);
            sdk.getSleepTime();
            await(1);
            sdk.queryElectricityLevel();
            await(1);
            sdk.startAuthSpe();
            await(1);
            // sendResult is called with text and then with no arguments; the paste count and
            // clipboard printed after show what the two calls did.
            sdk.sendResult("translated text");
            sdk.sendResult();
            System.out.println("device pasted " + translator.pastes + " times; clipboard: "
                    + clipboard.getPrimaryClip().getItemAt(0).getText());
            // The key press is answered by onKeyEvent and the disconnect by onConnectStatus, one
            // permit each.
            translator.pressKey(1);
            await(1);
            sdk.disConnectDevice();
            await(1);

            System.out.println("-- release");
            // release runs before the log file is read, so the line count covers everything logged
            // during the walk.
            sdk.release();
            System.out.println("log file: " + Files.readAllLines(new File(logDir, "sdk.log").toPath()).size() + " lines");
        }
    }
}
