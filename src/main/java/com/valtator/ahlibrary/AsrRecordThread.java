/*
 * Producers call enqueueAudio while run drains the queue on its own thread into one buffer. After
 * stopRecording, run finishes what is already queued and calls recognize once with the whole
 * recording. clearCallback can drop the callback at any time, so run and the post-request code
 * read it into a local before each call.
 */
package com.valtator.ahlibrary;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtator.ahlibrary.callback.ASRCallback;
import com.valtator.ahlibrary.entity.AsrBean;
import com.valtator.ahlibrary.entity.ErrorCode;
import com.valtator.ahlibrary.entity.ResponseBean;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One recognition session. It collects the 16-bit PCM it is fed, reporting each chunk's level,
 * and when recording stops it posts the audio to the recognize URL with the languages and reports
 * the recognized text and its language.
 */
class AsrRecordThread implements Runnable {
    private static final OkHttpClient client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();

    private final String url;
    private final String from;
    private final String to;
    private volatile ASRCallback callback;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private volatile boolean recording = true;

    AsrRecordThread(String url, String from, String to, ASRCallback callback) {
        this.url = url;
        this.from = from;
        this.to = to;
        this.callback = callback;
    }

    void enqueueAudio(byte[] data) {
        if (recording) {
            // The data is copied so the caller can reuse its buffer; chunks offered after
            // stopRecording are dropped.
            queue.offer(data.clone());
        }
    }

    void stopRecording() {
        recording = false;
    }

    void clearCallback() {
        callback = null;
    }

    @Override
    public void run() {
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        try {
            // The loop keeps draining after stopRecording until the queue is empty, and the 50 ms
            // poll timeout bounds how long a stop goes unnoticed when no audio arrives.
            while (recording || !queue.isEmpty()) {
                byte[] chunk = queue.poll(50, TimeUnit.MILLISECONDS);
                if (chunk != null) {
                    audio.write(chunk, 0, chunk.length);
                    ASRCallback cb = callback;
                    if (cb != null) cb.onLevel(level(chunk));
                }
            }
            recognize(audio.toByteArray());
        } catch (Exception e) {
            ASRCallback cb = callback;
            if (cb != null) cb.onFailed(ErrorCode.SDK_FAIL, e.getMessage());
        }
    }

    /** The chunk's energy in dB (0 for silence): 10·log10 of the mean square sample. */
    static double level(byte[] pcm) {
        double sum = 0;
        int samples = pcm.length / 2;
        for (int i = 0; i < samples; i++) {
            // Samples are little-endian, and the cast to short restores the sign; an odd trailing
            // byte is ignored. The bytes 0x00,0x01 give 256, so a chunk holding only that sample
            // gives 10*log10(65536) ≈ 48.2 dB.
            short s = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            sum += s * s;
        }
        return samples == 0 || sum == 0 ? 0 : 10 * Math.log10(sum / samples);
    }

    private void recognize(byte[] pcm) throws Exception {
        if (callback == null) return;
        if (pcm.length == 0) {
            callback.onFailed(ErrorCode.SDK_FAIL, "no audio");
            return;
        }
        // from and to go as query parameters on the URL, and the raw PCM is the request body.
        HttpUrl target = HttpUrl.get(url).newBuilder().addQueryParameter("from", from).addQueryParameter("to", to).build();
        Request request = HttpClient.withToken(target.toString())
                .post(RequestBody.create(pcm, MediaType.get("application/octet-stream"))).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBean<AsrBean> bean = new Gson().fromJson(response.body().string(),
                    new TypeToken<ResponseBean<AsrBean>>() {}.getType());
            ASRCallback cb = callback;
            if (cb == null) return;
            // Code 0 delivers the data's content and detect fields; any other code reports the
            // service's msg.
            if (bean.getCode() == 0) {
                cb.onSuccess(bean.getData().getContent(), bean.getData().getDetect());
            } else {
                cb.onFailed(ErrorCode.SDK_FAIL, bean.getMsg());
            }
        }
    }
}
