/*
 * Drives the SdkManager singleton under Robolectric against a local TranslationService. Before
 * each test, setUp clears the singleton and the static SdkConfig tokens, then points the SDK's
 * HTTP and socket addresses at the service. Every callback turns what it gets into a string in
 * events, and next() takes those strings in order while moving the paused main looper along, so
 * callbacks posted to the main thread still arrive. Speech swaps in a scripted microphone and
 * media player. The service records each request path in paths, so tests can check which API
 * prefix was used and whether any request went out at all.
 */
package com.valtator.ahlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.valtator.ahlibrary.callback.ASRCallback;
import com.valtator.ahlibrary.callback.NMTCallBack;
import com.valtator.ahlibrary.callback.OcrCallBack;
import com.valtator.ahlibrary.callback.OcrTransCallBack;
import com.valtator.ahlibrary.callback.SdkCallBack;
import com.valtator.ahlibrary.callback.TTSCallBack;
import com.valtator.ahlibrary.callback.WalletCallBack;
import com.valtator.ahlibrary.entity.DictResp;
import com.valtator.ahlibrary.entity.ImageOcrResp;
import com.valtator.ahlibrary.entity.ImageTransReq;
import com.valtator.ahlibrary.entity.LangVoice;
import com.valtator.ahlibrary.entity.SocketType;
import com.valtator.ahlibrary.entity.TransResp;
import com.valtator.ahlibrary.entity.UrlType;
import com.valtator.ahlibrary.websocket.bean.MessageCallBack;
import com.valtator.ahlibrary.websocket.bean.SocketMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import standin.ahlibrary.TranslationService;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    static final String MAC = "A4:C1:38:12:34:56";
    /** The hash login checks for MAC with the salt "salt". */
    static final String HASH = Sha256Hex.sha256Hex((MAC.replace(":", "").substring(6, 12) + "salt").getBytes());

    private Activity activity;
    private TranslationService service;
    private SdkManager sdk;
    /**
     * This queue is thread-safe and unbounded because callbacks arrive from HTTP, recorder and
     * main-looper threads. It is never cleared, so an event that no test reads would be handed to
     * the next next() call.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final SdkCallBack sdkCallBack = new SdkCallBack() {
        @Override
        public void onAuthResult(boolean success, String msg) {
            events.add("auth " + success + " " + msg);
        }

        @Override
        public void onDictResult(int code, String msg, DictResp resp) {
            // Only the name of the first websocket entry is recorded, which is why
            // dictionaryIsCached expects "dict 0 ws-speech".
            events.add("dict " + code + " " + resp.getWebsocket().get(0).getName());
        }

        @Override
        public void onSdkError(int grade, String tag, int errorCode) {
            // This produces strings such as "error 400 正在认证... 0": grade, tag, then error code.
            events.add("error " + grade + " " + tag + " " + errorCode);
        }
    };

    private final NMTCallBack nmt = new NMTCallBack() {
        @Override
        public void onSuccess(TransResp result) {
            // The service answers a translation with "[target] origin", so translating "hello"
            // from en to de is recorded as "en hello -> [de] hello".
            events.add(result.getDetect() + " " + result.getOriginContent() + " -> " + result.getTranslation());
        }

        @Override
        public void onFailed(int errorCode, String errorInfo) {
            events.add("failed " + errorCode + " " + errorInfo);
        }
    };

    private final ASRCallback asr = new ASRCallback() {
        @Override
        public void onSuccess(String content, String lang) {
            events.add(lang + ": " + content);
        }

        @Override
        public void onFailed(int errorCode, String errorInfo) {
            events.add("failed " + errorCode + " " + errorInfo);
        }
    };

    @Before
    public void setUp() throws Exception {
        Field manager = SdkManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        // These static fields outlive each test in the same JVM. Clearing them makes tests that
        // expect no login, or no refresh token, start from nothing.
        SdkConfig.authToken = null;
        SdkConfig.refreshToken = null;
        SdkConfig.loggedIn = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Recognition checks this permission before recording.
        // recognitionNeedsTheMicrophonePermission denies it again to reach the failure path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The tests depend on these two values. Three paid calls succeed and the fourth is refused
        // with a balance error. In the socket test, 32000 + 32001 bytes go past the 2 × 32000 =
        // 64000-byte allowance.
        service = new TranslationService(3, 2 * 32000).registerSdk("sdk-1", "secret-1");
        sdk = SdkManager.getInstance();
        sdk.init(activity);
        // The second address is port 1 on loopback, where nothing listens.
        // failedRequestReportsAuthFailure switches to UrlType.DEBUG so that login fails there.
        sdk.setUrlTypeAndUrls(UrlType.RELEASE, service.httpUrl(), "http://127.0.0.1:1");
        sdk.setSocketBaseUrl(service.wsUrl());
        sdk.setSdkCallBack(sdkCallBack);
    }

    @After
    public void tearDown() throws Exception {
        // The SDK is released before the service closes, so no recorder or socket from the test
        // keeps using a server that has gone.
        sdk.release();
        service.close();
    }

    /** The next callback event, running the main looper while waiting. */
    private String next() throws InterruptedException {
        return next(10000);
    }

    /**
     * Each round waits up to 5 ms on the queue, then moves the main looper's clock 5 ms, which
     * runs posted and delayed main-thread tasks. If nothing arrives before timeoutMs it returns
     * null, which assertNull(next(500)) uses to prove a callback stayed silent.
     */
    private String next(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        String event;
        while ((event = events.poll(5, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        Thread.sleep(20);
        return event;
    }

    /**
     * Each test gets a fresh singleton, so any test that needs a token logs in again. This waits
     * for the success event before going on.
     */
    private void login() throws InterruptedException {
        sdk.login(MAC, "salt", HASH);
        assertTrue(next().startsWith("auth true"));
    }

    @Test
    public void signedAuthLogsInWithOpenApiPaths() throws Exception {
        // With signed auth the token stays empty. paths.get(1) is the translation, because index 0
        // is the auth request.
        sdk.sdkAuth("sdk-1", "secret-1", "sign", "ts");
        assertEquals("auth true 1001", next());
        assertTrue(sdk.getAuthStatus());
        assertEquals("", sdk.getToken());
        sdk.transText("hello", "en", "de", nmt);
        assertEquals("en hello -> [de] hello", next());
        assertEquals("/open-api/s/v1/translate", service.paths.get(1));
    }

    @Test
    public void signatureWithWrongSecretIsRefused() throws Exception {
        sdk.sdkAuth("sdk-1", "secret-2", "sign", "ts");
        // The refusal message comes from the service's reply and passes through to onAuthResult
        // unchanged.
        assertEquals("auth false 签名错误", next());
        assertFalse(sdk.getAuthStatus());
    }

    @Test
    public void loginChecksItsHashBeforeAnyRequest() throws Exception {
        // "0000" does not match HASH, so the SDK reports the error itself. The empty paths list
        // shows no request was sent.
        sdk.login(MAC, "salt", "0000");
        assertEquals("error 400 请调用下面sdkAuth... 0", next());
        assertTrue(service.paths.isEmpty());
    }

    @Test
    public void loginUsesAppApiPathsAndItsToken() throws Exception {
        login();
        assertTrue(sdk.getToken().startsWith("at-"));
        assertTrue(sdk.getLoginExpiresTime() > System.currentTimeMillis());
        // A source of "auto" is answered with the detected language "zh". After login, requests go
        // to the /app-api prefix instead of /open-api.
        sdk.transText("你好", "auto", "en", false, nmt);
        assertEquals("zh 你好 -> [en] 你好", next());
        assertEquals("/app-api/speech/translate", service.paths.get(1));
    }

    @Test
    public void secondLoginWhilePendingIsRejected() throws Exception {
        // The second call comes while the first is still waiting, so its error event comes before
        // the first login's success.
        sdk.login(MAC, "salt", HASH);
        sdk.login(MAC, "salt", HASH);
        assertEquals("error 400 正在认证... 0", next());
        assertTrue(next().startsWith("auth true"));
    }

    @Test
    public void refreshLoginReplacesTheTokens() throws Exception {
        // No refresh token is stored yet, so the SDK reports an error without sending anything.
        sdk.refreshLogin();
        assertEquals("error 400 refreshToken=null 0", next());
        login();
        String token = sdk.getToken();
        sdk.refreshLogin();
        assertTrue(next().startsWith("auth true"));
        assertFalse(token.equals(sdk.getToken()));

        // An unknown refresh token makes the service refuse. The SDK then reports an auth failure
        // and clears the auth status.
        SdkConfig.refreshToken = "rt-unknown";
        sdk.refreshLogin();
        assertEquals("auth false refreshToken 无效", next());
        assertFalse(sdk.getAuthStatus());
    }

    @Test
    public void failedRequestReportsAuthFailure() throws Exception {
        // DEBUG uses the unreachable second address from setUp, so the request fails and is
        // reported as auth false.
        sdk.setUrlType(UrlType.DEBUG);
        sdk.login(MAC, "salt", HASH);
        assertTrue(next().startsWith("auth false"));
        assertFalse(sdk.getAuthStatus());
    }

    @Test
    public void dictionaryIsCached() throws Exception {
        sdk.getDict();
        assertEquals("dict 0 ws-speech", next());
        // The websocket address in the dictionary is built from the service's ws address.
        // getDictResp still returns it after the callback has run.
        assertEquals(service.wsUrl() + "/ws-speech", sdk.getDictResp().getWebsocket().get(0).getUrl());
    }

    @Test
    public void walletCountsPaidCalls() throws Exception {
        login();
        sdk.transText("a", "en", "fr", nmt);
        next();
        WalletCallBack wallet = new WalletCallBack() {
            @Override
            public void onSuccess() {
                // This reads the wallet bean only after onSuccess, when the SDK has stored it.
                events.add("wallet " + sdk.getWalletBean().getBalance());
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                events.add("failed " + errorCode + " " + errorInfo);
            }
        };
        sdk.getWallet(wallet);
        // The starting balance of 3 less the one translation gives 2. The wallet request itself is
        // not counted.
        assertEquals("wallet 2", next());
    }

    @Test
    public void nonZeroCodesReachTheFailureCallbacks() throws Exception {
        sdk.transText("a", "en", "fr", nmt);
        // Before login the service's 400 and its message reach onFailed. After login, the three
        // loop calls use up the balance and the fourth is refused.
        assertEquals("failed 400 未登录", next());
        login();
        for (int i = 0; i < 3; i++) {
            sdk.transText("a", "en", "fr", nmt);
            next();
        }
        sdk.transText("a", "en", "fr", nmt);
        assertEquals("failed 400 余额不足", next());
    }

    @Test
    public void imageTextIsTranslatedLineByLine() throws Exception {
        login();
        // Results are keyed by target language, and each line comes back on its own as "[en]
        // line", in the order given.
        sdk.transOcrText(new ImageTransReq("zh", "en", new ArrayList<>(List.of("米饭", "面条"))), new OcrTransCallBack() {
            @Override
            public void onSuccess(HashMap<String, ArrayList<ImageTransReq.Response>> result) {
                for (ImageTransReq.Response r : result.get("en")) events.add(r.getTranslation());
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                events.add("failed " + errorInfo);
            }
        });
        assertEquals("[en] 米饭", next());
        assertEquals("[en] 面条", next());
    }

    @Test
    public void imageUploadIsRecognizedOrCancelled() throws Exception {
        login();
        // A text file serves as the image. The service treats its contents as the recognized text
        // and detects "zh".
        File image = new File(activity.getCacheDir(), "sign.txt");
        Files.write(image.toPath(), "出口 EXIT".getBytes(StandardCharsets.UTF_8));
        OcrCallBack ocr = new OcrCallBack() {
            @Override
            public void onSuccess(ImageOcrResp result) {
                events.add(result.getDetect() + " " + result.getContent());
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                events.add("failed " + errorCode + " " + errorInfo);
            }
        };
        sdk.imageOcr(image.getPath(), ocr);
        assertEquals("zh 出口 EXIT", next());
        // The file call the SDK keeps is cleared once the upload completes.
        assertNull(HttpClient.getCurrentCall());
        sdk.imageOcr(image.getPath(), ocr);
        // Cancelling straight after the start reaches onFailed with code 400 and the message
        // "Canceled".
        sdk.cancelFileCall();
        assertEquals("failed 400 Canceled", next());
    }

    @Test
    public void speechComesAsPcmOrAnHttpError() throws Exception {
        TTSCallBack tts = new TTSCallBack() {
            @Override
            public void onSuccess(byte[] response) {
                events.add("pcm " + response.length);
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                events.add("failed " + errorCode);
            }
        };
        sdk.getTtsData("hi", "en", LangVoice.MAN, tts);
        // Without login, synthesis fails over HTTP with 400. After login, the PCM array for
        // "hello" is 16000 bytes long.
        assertEquals("failed 400", next());
        login();
        sdk.getTtsData("hello", "en", LangVoice.WOMEN, tts);
        assertEquals("pcm 16000", next());
    }

    @Test
    public void playWithMediaPlayStreamsTheSynthesisUrl() throws Exception {
        login();
        // Each shadow player's duration is the fetched WAV's data bytes divided by 32, in
        // milliseconds. The 500 ms here therefore means 16000 data bytes.
        Speech.playFromLoopback();
        sdk.playWithMediaPlay("hello", "en", LangVoice.MAN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // This reads the private MediaPlayer that the TtsPlayer singleton keeps for playback.
        Field field = TtsPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(TtsPlayer.getInstance());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(500, player.getDuration());
        // Durations follow text length: 5 characters give 500 ms and 11 give 1100 ms. So 1100
        // shows that all of "salt&pepper" reached the service, not text cut at the ampersand.
        sdk.playWithMediaPlay("salt&pepper", "en", LangVoice.MAN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1100, ((MediaPlayer) field.get(TtsPlayer.getInstance())).getDuration());
    }

    @Test
    public void microphoneRecognitionAutoAndSingleUnlessReleased() throws Exception {
        login();
        Speech.speakIntoMicrophone();
        sdk.startAsrAuto("zh", "en", asr);
        // About 700 ms of tone is recorded before the stop, and the stop makes the SDK send the
        // audio for recognition.
        Thread.sleep(700);
        sdk.stopAsrAuto();
        String result = next();
        assertTrue(result, result.startsWith("zh: heard "));
        assertTrue(service.paths.contains("/app-api/speech/auto-recognize"));
        sdk.startAsrSingle("en", asr);
        Thread.sleep(700);
        sdk.stopAsrSingle();
        result = next();
        assertTrue(result, result.startsWith("en: heard "));
        assertTrue(service.paths.contains("/app-api/speech/single-recognize"));
        sdk.startAsrSingle("en", asr);
        Thread.sleep(300);
        // After releaseAsr the stop produces no callback; the one-second null confirms it.
        sdk.releaseAsr();
        sdk.stopAsrSingle();
        assertNull(next(1000));
    }

    @Test
    public void zeroLengthReadEndsTheRecordingAndTheNextOneIsRecognised() throws Exception {
        failedReadEndsTheRecordingAndTheNextOneIsRecognised(false);
    }

    @Test
    public void failingMicrophoneEndsTheRecordingAndTheNextOneIsRecognised() throws Exception {
        failedReadEndsTheRecordingAndTheNextOneIsRecognised(true);
    }

    private void failedReadEndsTheRecordingAndTheNextOneIsRecognised(boolean throwing) throws Exception {
        login();
        // The third read returns no bytes, or throws. Either way the recording ends early, and the
        // next session must still work.
        Speech.numberedMicrophone(3, throwing);
        sdk.startAsrAuto("zh", "en", asr);
        Thread.sleep(700);
        // The recorder's wait ignores interrupts, so the stop is bounded here rather than by a
        // JUnit timeout.
        Thread stop = new Thread(sdk::stopAsrAuto);
        stop.start();
        stop.join(5000);
        assertFalse("stopAsrAuto hangs", stop.isAlive());
        // This takes whatever event the broken recording produced, possibly null, so the next
        // assertion sees only the second session.
        next();
        // The microphone stays installed and its counter keeps going. Reads after the third fill
        // their chunks with their own number again, so this session is heard.
        sdk.startAsrAuto("zh", "en", asr);
        Thread.sleep(700);
        sdk.stopAsrAuto();
        String result = next();
        assertTrue(result, result.startsWith("zh: heard "));
    }

    @Test
    public void eachRecordedChunkKeepsItsOwnBytes() throws Exception {
        Speech.numberedMicrophone(-1, false);
        List<byte[]> chunks = new CopyOnWriteArrayList<>();
        // The listener keeps each buffer it is given without copying it.
        AudioRecorder recorder = new AudioRecorder(new AudioRecorder.AudioRecorderListener() {
            @Override
            public void onRecording(byte[] buffer) {
                chunks.add(buffer);
            }

            @Override
            public void onFinishRecord() {
            }
        });
        recorder.startRecord();
        while (chunks.size() < 5) Thread.sleep(1);
        recorder.finishRecord();
        // Each read fills its chunk with the read number, so neighbouring chunks must start with
        // values that differ by one (the byte cast also covers 127 followed by -128). A reused
        // buffer would make earlier chunks show later values.
        for (int i = 1; i < chunks.size(); i++) assertEquals((byte) (chunks.get(i - 1)[0] + 1), chunks.get(i)[0]);
    }

    @Test
    public void releaseStopsTheMicrophone() throws Exception {
        login();
        AtomicInteger reads = Speech.numberedMicrophone(-1, false);
        sdk.startAsrAuto("zh", "en", asr);
        Thread.sleep(300);
        sdk.release();
        // The microphone counter is sampled right after release. An unchanged count 300 ms later
        // shows the recording thread stopped reading.
        int heard = reads.get();
        Thread.sleep(300);
        assertEquals(heard, reads.get());
    }

    @Test
    public void aSecondSingleRecognitionEndsTheFirstAndKeepsItsOwnTimeout() throws Exception {
        login();
        Speech.speakIntoMicrophone();
        sdk.startAsrSingle("en", asr);
        Thread.sleep(300);
        // This 30 s of main-looper time runs whatever the first session had scheduled up to that
        // point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Starting a second session ends the first, whose "en" result comes first.
        sdk.startAsrSingle("de", asr);
        String result = next();
        assertTrue(result, result.startsWith("en: heard "));
        Thread.sleep(300);
        // The first start is now 60 s back but the second only 30 s. The silence shows that
        // nothing scheduled for the first session ends the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(next(500));
        sdk.stopAsrSingle();
        result = next();
        assertTrue(result, result.startsWith("de: heard "));
    }

    @Test
    public void unreadableAnswersAreReportedAsFailuresWithoutACrash() throws Exception {
        try (MockWebServer broken = new MockWebServer()) {
            // The HTML body and the empty body answer the two translation calls in order. Each
            // must reach onFailed with 400, not throw.
            broken.enqueue(new MockResponse().setBody("<html>busy</html>"));
            broken.enqueue(new MockResponse().setBody(""));
            sdk.setUrlTypeAndUrls(UrlType.RELEASE, broken.url("").toString(), "http://127.0.0.1:1");
            sdk.transText("a", "en", "fr", nmt);
            assertTrue(next().startsWith("failed 400 "));
            sdk.transText("a", "en", "fr", true, nmt);
            assertTrue(next().startsWith("failed 400 "));

            broken.enqueue(new MockResponse().setBody("<html>busy</html>"));
            AtomicReference<Throwable> crash = new AtomicReference<>();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // A failure thrown on any SDK thread would end up in crash instead of ending the run.
            // The old handler is put back in finally.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
            try {
                // With no callback set and an HTML reply to login, parsing must fail without a
                // crash. takeRequest waits for the login request to arrive, and the sleep gives
                // its handling time to finish.
                sdk.setSdkCallBack(null);
                sdk.login(MAC, "salt", HASH);
                broken.takeRequest(5, TimeUnit.SECONDS);
                Thread.sleep(300);
                assertNull(crash.get());
            } finally {
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }
        }
    }

    @Test
    public void recognitionNeedsTheMicrophonePermission() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        sdk.startAsrAuto("zh", "en", asr);
        // With the permission denied, auto recognition fails at once with 300 and never records.
        assertEquals("failed 300 请检查录音 mic权限", next());
    }

    @Test
    public void singleRecognitionOfGivenAudio() throws Exception {
        login();
        sdk.startAsrSingle2("en", asr);
        // Two 16000-byte chunks make 32000 bytes. At 16 kHz, 16-bit mono that is 32000 bytes per
        // second, hence "heard 1.0 s".
        sdk.sendAsrSingleData(new byte[16000]);
        sdk.sendAsrSingleData(new byte[16000]);
        sdk.stopAsrSingle();
        assertEquals("en: heard 1.0 s", next());
    }

    /** A socket callback that reports its events under name. */
    private MessageCallBack socket(String name) {
        // The name prefix shows which connection's callback fired when an old and a new socket
        // overlap.
        return new MessageCallBack() {
            @Override
            public void onStart(boolean success, long elapsed) {
                events.add(name + " start " + success);
            }

            @Override
            public void onMessage(SocketMsg msg) {
                // This records text, end flag and direction, for example "ok|true|1" for a text
                // reply.
                events.add(name + " " + msg.getText() + "|" + msg.isEnd() + "|" + msg.getDirection());
            }

            @Override
            public void onClose() {
                events.add(name + " close");
            }

            @Override
            public void onError(String error) {
                events.add(name + " error");
            }

            @Override
            public void onConsumedUp() {
                events.add(name + " consumed up");
            }
        };
    }

    @Test
    public void socketCarriesSpeechUntilTheQuotaIsUsed() throws Exception {
        login();
        sdk.connectSocket("dev-1", "peer", SocketType.SINGLE, socket("s"));
        assertEquals("s start true", next());
        // The 32000 bytes are reported as one second of speech, not final, direction 0.
        sdk.sendSocketData(new byte[32000]);
        assertEquals("s heard 1.0 s|false|0", next());
        sdk.sendSocketData("ok");
        assertEquals("s ok|true|1", next());
        // This brings the total to 64001 bytes, past the 64000-byte allowance. The service then
        // reports consumed up and closes the socket.
        sdk.sendSocketData(new byte[32001]);
        assertEquals("s consumed up", next());
        assertEquals("s close", next());
    }

    @Test
    public void socketWithoutLoginFailsToStart() throws Exception {
        sdk.connectSocket("dev-1", "", SocketType.AUTO, socket("s"));
        // Without login the connection fails to open, and onError follows the failed start.
        assertEquals("s start false", next());
        assertEquals("s error", next());
    }

    @Test
    public void eachSocketReportsOnlyToItsOwnCallbackUntilClosedOrReleased() throws Exception {
        login();
        sdk.connectSocket("dev-1", "", SocketType.SINGLE, socket("old"));
        assertEquals("old start true", next());
        // Opening a second socket closes the first. Only the first's callback gets that close,
        // before the new one starts.
        sdk.connectSocket("dev-1", "", SocketType.SINGLE, socket("new"));
        assertEquals("old close", next());
        assertEquals("new start true", next());
        sdk.sendSocketData("ok");
        assertEquals("new ok|true|1", next());
        sdk.closeSocket();
        assertEquals("new close", next());
        // After closeSocket, data goes nowhere and no callback fires.
        sdk.sendSocketData("ok");
        assertNull(next(500));

        sdk.connectSocket("dev-1", "", SocketType.SINGLE, socket("last"));
        assertEquals("last start true", next());
        // releaseSocket drops the callback, so neither the send nor the close after it reports
        // anything.
        sdk.releaseSocket();
        sdk.sendSocketData("ok");
        sdk.closeSocket();
        assertNull(next(500));
    }

    @Test
    public void copyPutsTextOnTheClipboard() {
        sdk.copy("ORDER-1");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("ORDER-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logFileCollectsTheSdkLog() throws Exception {
        File dir = new File(activity.getCacheDir(), "logs");
        // The log directory is set before login, so the login and the token update are written to
        // sdk.log in it.
        sdk.initLogFile(dir.getPath());
        login();
        String log = new String(Files.readAllBytes(new File(dir, "sdk.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("login: " + MAC));
        assertTrue(log, log.contains("token updated"));
    }

    @Test
    public void releaseDropsTheCallback() throws Exception {
        // After release the request is still sent, as the one recorded path shows, but with no
        // callback no event arrives.
        sdk.release();
        sdk.getDict();
        assertNull(next(500));
        assertEquals(1, service.paths.size());
    }
}
