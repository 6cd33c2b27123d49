// Stand-in for the translation service that ahlibrary's SdkManager talks to (the service cannot be
// had here). One loopback server (okhttp's MockWebServer) answers every path the SDK calls and
// the ws-speech socket, computing each answer from what it is sent: tokens it issued, a
// translation that marks the text with its target language, speech whose length follows the text,
// a recognition that reports how much audio it heard.
package standin.ahlibrary;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

/**
 * Serves the SDK's HTTP paths and a speech web socket from a local MockWebServer, with this object
 * as its dispatcher. Device logins and signed auth-token requests issue random access and refresh
 * tokens mapped to a new user id, and later requests name their user through a Bearer header or a
 * token query parameter. Each user has walletCalls paid calls, counted in paidCalls, which
 * dispatch debits before the paid paths. Answers are computed from each request, so tests can
 * check them: tagged translations, sine-tone speech, and recognitions that report seconds of
 * audio. Build it, register SDK keys, pass httpUrl to the SDK, then close it.
 */
public class TranslationService extends Dispatcher implements AutoCloseable {
    /** 16 kHz, 16-bit mono PCM: bytes per second. */
    private static final int PCM_RATE = 32000;

    /** The path of every request, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Map<String, String> sdkSecrets = new HashMap<>();
    /** access token → user id, refresh token → user id. */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> refreshTokens = new ConcurrentHashMap<>();
    /**
     * Counts attempts per user and is never capped: a refused call past the wallet still adds one,
     * which is why wallet clamps the count with min.
     */
    private final Map<Long, Integer> paidCalls = new ConcurrentHashMap<>();
    /**
     * Ids start at 1001 and each device login or auth token takes the next one, so logging in
     * twice with the same mac gives two users.
     */
    private final AtomicLong nextUser = new AtomicLong(1001);
    private final int walletCalls;
    private final long socketQuotaBytes;

    /**
     * @param walletCalls      paid calls each user starts with
     * @param socketQuotaBytes audio a socket may send before the service reports it used up
     */
    public TranslationService(int walletCalls, long socketQuotaBytes) throws IOException {
        this.walletCalls = walletCalls;
        this.socketQuotaBytes = socketQuotaBytes;
        // The dispatcher is set before start so that the very first request already reaches
        // dispatch.
        server.setDispatcher(this);
        server.start();
    }

    /** Lets an SDK key sign auth-token requests with its secret. */
    public TranslationService registerSdk(String sdkId, String secret) {
        sdkSecrets.put(sdkId, secret);
        return this;
    }

    public String httpUrl() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public String wsUrl() {
        return httpUrl().replaceFirst("^http", "ws");
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        // Recorded before routing, so failed and unknown requests are listed too; the list is
        // copy-on-write because dispatch runs on the server's threads while a test reads it.
        paths.add(path);
        try {
            // The order of checks matters: the socket and the three token paths need no access
            // token, and dict uses one only if present. Every path after that must name a known
            // user, and the synthesis paths, which return audio, get bare status codes instead of
            // the JSON envelope.
            if (path.equals("/ws-speech")) return speechSocket(url);
            if (path.endsWith("/member/auth/device-login")) return deviceLogin(json(request));
            if (path.endsWith("/member/auth/refresh-token")) return refresh(request.getBody().readUtf8());
            if (path.endsWith("/a/v1/auth-token")) return authToken(request);
            if (path.endsWith("/system/get-dict")) return dict(user(request));
            Long user = user(request);
            boolean audio = path.contains("synthesis");
            if (user == null) return audio ? new MockResponse().setResponseCode(401) : answer(401, "未登录", null);
            // Wallet queries and the streamed WAV synthesis come before pay, so they never use up
            // a call.
            if (path.endsWith("/pay/wallet/get")) return wallet(user);
            if (path.endsWith("/synthesis-mp3") || path.endsWith("/p-synthesis")) return wav(url);
            // With walletCalls 2, a user's third paid request counts 3, which is more than 2, so
            // it gets 402; each later request also fails because the count keeps rising.
            if (!pay(user)) return audio ? new MockResponse().setResponseCode(402) : answer(402, "余额不足", null);
            if (path.endsWith("/batch-translate")) return batchTranslate(json(request));
            if (path.endsWith("/translate")) return translate(json(request));
            if (path.endsWith("/image-analysis")) return imageAnalysis(request);
            if (path.endsWith("/synthesis-pcm") || path.endsWith("/b-synthesis")) return pcm(json(request));
            if (path.endsWith("-recognize")) return recognize(url, request.getBody().size());
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            // Any thrown error, such as a required JSON field that is absent, comes back as a 500
            // envelope whose msg is the exception text.
            return answer(500, e.toString(), null);
        }
    }

    private JsonObject json(RecordedRequest request) {
        String body = request.getBody().readUtf8();
        // An empty body parses as an empty object rather than null, so the has() checks in the
        // handlers still work.
        return body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
    }

    private Long user(RecordedRequest request) {
        String auth = request.getHeader("Authorization");
        // A Bearer header takes precedence, and otherwise the token query parameter is used; no
        // token, or one this server did not issue, gives null.
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7)
                : request.getRequestUrl().queryParameter("token");
        return token == null ? null : accessTokens.get(token);
    }

    private boolean pay(long user) {
        // merge adds 1 to the user's count (the first call sets it to 1) and returns the new
        // count, so exactly the first walletCalls calls pass.
        return paidCalls.merge(user, 1, Integer::sum) <= walletCalls;
    }

    /**
     * Every JSON answer shares this envelope of code, msg and data, and the handlers use code 0
     * for success.
     */
    private MockResponse answer(int code, String msg, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.add("data", gson.toJsonTree(data));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private MockResponse tokens(long user) {
        Map<String, Object> data = new HashMap<>();
        // Tokens are hex strings built from the bits of Math.random(). expiresTime is set two
        // hours ahead, but nothing here checks it, and access tokens are never removed.
        String access = "at-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        String refresh = "rt-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        data.put("userId", user);
        data.put("accessToken", access);
        data.put("refreshToken", refresh);
        data.put("expiresTime", System.currentTimeMillis() + 7200_000L);
        return answer(0, "", data);
    }

    private MockResponse deviceLogin(JsonObject body) {
        // Only a non-empty mac is required; its value is not stored, so each login creates a new
        // user.
        if (!body.has("mac") || body.get("mac").getAsString().isEmpty()) return answer(400, "mac 为空", null);
        return tokens(nextUser.getAndIncrement());
    }

    private MockResponse refresh(String form) {
        // The form body is appended as a query to a throwaway URL so that HttpUrl decodes it; for
        // example, refreshToken=rt-ab12 yields rt-ab12.
        String token = HttpUrl.get("http://x/?" + form).queryParameter("refreshToken");
        // remove makes each refresh token single-use, while the access token issued alongside it
        // stays valid.
        Long user = token == null ? null : refreshTokens.remove(token);
        return user == null ? answer(401, "refreshToken 无效", null) : tokens(user);
    }

    private MockResponse authToken(RecordedRequest request) throws Exception {
        String body = request.getBody().readUtf8();
        String key = request.getHeader("X-Key");
        String secret = key == null ? null : sdkSecrets.get(key);
        if (secret == null) return answer(401, "未知的 SDK", null);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The expected signature is HMAC-SHA256 keyed by the SDK's secret, computed over key,
        // X-Timestamp, X-Nonce and body joined without separators and written in hex. A missing
        // header is joined in as the text null, and case is ignored in the comparison.
        String expected = ByteString.of(mac.doFinal((key + request.getHeader("X-Timestamp")
                + request.getHeader("X-Nonce") + body).getBytes(StandardCharsets.UTF_8))).hex();
        if (!expected.equalsIgnoreCase(request.getHeader("X-Signature"))) return answer(401, "签名错误", null);
        return tokens(nextUser.getAndIncrement());
    }

    private MockResponse dict(Long user) {
        Map<String, Object> announcement = new HashMap<>();
        // Answers with or without a login, and the greeting shows which user, if any, the token
        // named.
        announcement.put("title", user == null ? "欢迎" : "欢迎回来");
        announcement.put("content", user == null ? "请先登录" : "用户 " + user);
        Map<String, Object> socket = new HashMap<>();
        socket.put("name", "ws-speech");
        // The single socket entry points the SDK at this server's own /ws-speech path.
        socket.put("url", wsUrl() + "/ws-speech");
        Map<String, Object> data = new HashMap<>();
        data.put("announcement", announcement);
        data.put("websocket", new Object[]{socket});
        return answer(0, "", data);
    }

    private MockResponse wallet(long user) {
        // The count is clamped because paidCalls keeps counting refused calls: with walletCalls 2
        // and three calls made, paid is 2 and balance is 0.
        int paid = Math.min(paidCalls.getOrDefault(user, 0), walletCalls);
        Map<String, Object> data = new HashMap<>();
        data.put("rechargeAmount", walletCalls);
        data.put("payAmount", paid);
        data.put("balance", walletCalls - paid);
        return answer(0, "", data);
    }

    private static String translation(String text, String to) {
        return "[" + to + "] " + text;
    }

    private static String detect(String text, String from) {
        if (from != null && !from.isEmpty() && !from.equals("auto")) return from;
        // An explicit from other than empty or auto is echoed back. Otherwise any Han character
        // gives zh, so 你好 gives zh and hello gives en.
        return text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "zh" : "en";
    }

    private MockResponse translate(JsonObject req) {
        String text = req.get("text").getAsString();
        String from = req.has("from") ? req.get("from").getAsString() : "";
        Map<String, Object> data = new HashMap<>();
        data.put("detect", detect(text, from));
        data.put("originContent", text);
        data.put("translation", translation(text, req.get("to").getAsString()));
        return answer(0, "", data);
    }

    private MockResponse batchTranslate(JsonObject req) {
        String to = req.get("to").getAsString();
        JsonArray lines = new JsonArray();
        for (JsonElement text : req.getAsJsonArray("texts")) {
            JsonObject line = new JsonObject();
            line.addProperty("originContent", text.getAsString());
            line.addProperty("translation", translation(text.getAsString(), to));
            lines.add(line);
        }
        JsonObject data = new JsonObject();
        // Lines are grouped under the target language as the key, so to=fr gives {"fr":[...]},
        // with one entry per input text in order.
        data.add(to, lines);
        return answer(0, "", data);
    }

    private MockResponse imageAnalysis(RecordedRequest request) throws IOException {
        String type = request.getHeader("Content-Type");
        // The boundary is everything after boundary= in the header, and a request with no
        // Content-Type throws and becomes a 500.
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
            MultipartReader.Part part = reader.nextPart();
            if (part == null) return answer(400, "没有文件", null);
            // Only the first part is read, and its bytes are taken as the recognised text, so a
            // test can upload text in place of an image.
            String text = part.body().readUtf8().trim();
            Map<String, Object> data = new HashMap<>();
            data.put("content", text);
            data.put("detect", detect(text, null));
            return answer(0, "", data);
        }
    }

    /** A tone of 0.1 s per character: 120 Hz for a male voice, 220 Hz for a female one. */
    private static byte[] speech(String text, int sex) {
        // Each character gives PCM_RATE / 20 = 1600 samples, which is 0.1 s at 16 kHz; for
        // example, "hi" gives 3200 samples, or 6400 bytes.
        int samples = text.length() * PCM_RATE / 20;
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        double hz = sex == 1 ? 120 : 220;
        for (int i = 0; i < samples; i++) {
            // The sample rate is PCM_RATE / 2 = 16000 Hz because each sample takes two bytes, and
            // an amplitude of 8000 stays well inside a 16-bit short.
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / (PCM_RATE / 2.0))));
        }
        return pcm.array();
    }

    private MockResponse pcm(JsonObject req) {
        byte[] pcm = speech(req.get("content").getAsString(), req.get("sex").getAsInt());
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(pcm));
    }

    /** The played variant: the same speech as a WAV file, which MediaPlayer streams. */
    private MockResponse wav(HttpUrl url) {
        byte[] pcm = speech(url.queryParameter("content"), Integer.parseInt(url.queryParameter("sex")));
        // A 44-byte RIFF header comes before the samples. The RIFF size counts the 36 header bytes
        // after that field plus the data, so "hi" gives 6436 and a 6444-byte file.
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        // The fmt chunk holds chunk size 16, format 1 (PCM), one channel, 16000 samples/s, 32000
        // bytes/s, block align 2 and 16 bits, followed by the data chunk and its length.
        wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(PCM_RATE / 2).putInt(PCM_RATE)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length).put(pcm);
        return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(wav.array()));
    }

    private MockResponse recognize(HttpUrl url, long bytes) {
        String from = url.queryParameter("from");
        Map<String, Object> data = new HashMap<>();
        // Seconds are the body bytes divided by PCM_RATE, so 64000 bytes gives heard 2.0 s; detect
        // echoes the from parameter and is null if it is absent.
        data.put("content", String.format(java.util.Locale.US, "heard %.1f s", bytes / (double) PCM_RATE));
        data.put("detect", from);
        return answer(0, "", data);
    }

    private MockResponse speechSocket(HttpUrl url) {
        // The token is checked before the upgrade, so an unknown token gets a plain 401 and no
        // socket.
        if (url.queryParameter("token") == null || !accessTokens.containsKey(url.queryParameter("token"))) {
            return new MockResponse().setResponseCode(401);
        }
        String to = url.queryParameter("to") == null ? "en" : url.queryParameter("to");
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            // Bytes of audio received on this socket alone; each connection starts at zero.
            private long heard;

            private void send(WebSocket socket, String text, boolean end, int direction) {
                JsonObject msg = new JsonObject();
                msg.addProperty("code", 0);
                msg.addProperty("text", text);
                msg.addProperty("translation", translation(text, to));
                msg.addProperty("end", end);
                msg.addProperty("direction", direction);
                socket.send(gson.toJson(msg));
            }

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                heard += bytes.size();
                // Once the running total passes socketQuotaBytes, the client gets a 402 message
                // and a normal close, and the frame that crossed the quota gets no report.
                if (heard > socketQuotaBytes) {
                    socket.send("{\"code\":402,\"msg\":\"时长已用完\"}");
                    socket.close(1000, "consumed up");
                    return;
                }
                // Each audio frame gets an interim report (end false, direction 0) of the total
                // heard so far.
                send(socket, String.format(java.util.Locale.US, "heard %.1f s", heard / (double) PCM_RATE), false, 0);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                // A text frame is echoed as a final result (end true, direction 1) with its
                // translation into to, which defaults to en.
                send(socket, text, true, 1);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Replying with a close completes the closing handshake that the client started.
                socket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
            }
        });
    }
}
