/*
 * Checks AudioTransHandle against Robolectric's shadow AudioRecord. Each test builds a fresh
 * module on a new UniSDKInstance, collects log lines and stream chunks into lists, and gives the
 * recorder a source that fills every read with the byte 7. Chunks and log lines arrive
 * asynchronously, so tests poll with waitFor instead of asserting at once. Permission is granted
 * or denied before startRecord, and tearDown stops any recording and clears the shadow source
 * before the next test.
 */
package com.valnotro.audiostreamtransutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class AudioTransHandleTest {
    private Activity activity;
    private AudioTransHandle module;
    /**
     * CopyOnWriteArrayList because the callbacks may add entries while the test thread reads the
     * lists.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final List<byte[]> chunks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new AudioTransHandle();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        // Registered before every test body, so the first captured line in each test is the one
        // initLog itself writes.
        module.initLog(data -> logs.add(((JSONObject) data).getString("Audio_Util_Java_Log")));
        // every read fills the buffer with 7s
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills only the requested window from offset to offset + size and reports all
                // size bytes as read, so every chunk is entirely 7s.
                java.util.Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The sleep lets the recording loop exit before the shadow source is cleared.
        module.stopRecord();
        Thread.sleep(50);
        ShadowAudioRecord.clearSource();
    }

    /**
     * Records at 16000 from the microphone with arguments 1 and 2, and appends each callback's
     * "stream" byte array to chunks.
     */
    private void startRecord() {
        module.startRecord(16000, 1, 2, MediaRecorder.AudioSource.MIC,
                data -> chunks.add((byte[]) ((JSONObject) data).get("stream")));
    }

    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 5 seconds without failing, so a condition that never holds shows up as a
        // failed assertion instead of a hang.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    @Test
    public void initLogSendsLinesToTheCallback() {
        assertEquals("初始化日志成功", logs.get(0));
    }

    @Test
    public void recordingSendsMicrophoneChunks() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startRecord();
        // Two chunks are awaited so that the identity check below has a second array to compare.
        waitFor(() -> chunks.size() >= 2);
        byte[] chunk = chunks.get(0);
        assertTrue(chunk.length > 0);
        // The expected array takes the length the module actually delivered, so the check covers
        // every byte regardless of buffer size.
        byte[] sevens = new byte[chunk.length];
        java.util.Arrays.fill(sevens, (byte) 7);
        assertArrayEquals(sevens, chunk);
        // each chunk is a new array, not the one the next read fills
        assertTrue(chunks.get(0) != chunks.get(1));
    }

    @Test
    public void stopRecordEndsTheChunks() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startRecord();
        waitFor(() -> !chunks.isEmpty());
        module.stopRecord();
        // Waiting for the end line before counting stops a chunk still in flight from landing
        // after count is taken.
        waitFor(() -> logs.contains("录音结束"));
        int count = chunks.size();
        Thread.sleep(50);
        assertEquals(count, chunks.size());
        assertTrue(logs.contains("stopRecord停止录音success"));
    }

    @Test
    public void withoutPermissionNothingIsRecorded() throws Exception {
        // Denied before startRecord, so the module logs the no-permission line and still logs the
        // end line the wait below needs.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        startRecord();
        waitFor(() -> logs.contains("录音结束"));
        assertTrue(logs.contains("无录音权限"));
        assertTrue(chunks.isEmpty());
    }

    @Test
    public void startingAgainStopsTheRunningRecording() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startRecord();
        waitFor(() -> !chunks.isEmpty());
        AudioTransImpl first = module.audioTrans;
        startRecord();
        // Checked right after the second startRecord with no wait, so the first recording must be
        // stopped inside that call.
        assertTrue(!first.isRecording);
        assertTrue(module.audioTrans.isRecording);
    }
}
