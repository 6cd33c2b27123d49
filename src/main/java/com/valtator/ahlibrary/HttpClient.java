package com.valtator.ahlibrary;

import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The SDK's HTTP calls on one shared OkHttp client. Requests carry the held access token as a
 * bearer token; signed requests carry headers computed from the SDK key and secret.
 */
class HttpClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    private static final SecureRandom random = new SecureRandom();
    /** The upload in progress, which cancelFileCall cancels. */
    private static volatile Call currentCall;

    static Call getCurrentCall() {
        return currentCall;
    }

    static void setCurrentCall(Call call) {
        currentCall = call;
    }

    /** A request to url carrying the held access token, if any. */
    static Request.Builder withToken(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(SdkConfig.authToken)) {
            builder.header("Authorization", "Bearer " + SdkConfig.authToken);
        }
        return builder;
    }

    private static Call enqueue(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    static void postJson(String url, String json, Callback callback) {
        enqueue(withToken(url).post(RequestBody.create(json, JSON)).build(), callback);
    }

    /** For endpoints that also answer without login: the token goes along when one is held. */
    static void postJsonOptionalAuth(String url, String json, Callback callback) {
        postJson(url, json, callback);
    }

    static void getWithBearer(String url, Callback callback) {
        enqueue(withToken(url).get().build(), callback);
    }

    static void postForm(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        enqueue(withToken(url).post(form.build()).build(), callback);
    }

    /** Uploads the file at filePath as the multipart part "file"; the call stays current until it ends. */
    static void uploadFile(String url, String filePath, Callback callback) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")))
                .build();
        currentCall = enqueue(withToken(url).post(body).build(), callback);
    }

    /**
     * Posts json with the caller's sign and ts, and a signature over key, timestamp, nonce and
     * body: hex HMAC-SHA256 with the secret, which the server recomputes.
     */
    static void postSigned(String url, String json, String sign, String ts, String timestamp, String nonce,
                           String key, String secret, Callback callback) {
        Request request = new Request.Builder().url(url)
                .header("sign", sign)
                .header("ts", ts)
                .header("X-Key", key)
                .header("X-Timestamp", timestamp)
                .header("X-Nonce", nonce)
                .header("X-Signature", signature(secret, key + timestamp + nonce + json))
                .post(RequestBody.create(json, JSON))
                .build();
        enqueue(request, callback);
    }

    static String signature(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Sha256Hex.toHexString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** length random hex digits. */
    static String generateRandomHex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }
}
