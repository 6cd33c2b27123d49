package com.valnotro.audiostreamtransutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.media.MediaRecorder;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Does the uni-app runtime's part for the AudioTransHandle module: a page's script starts the
 * log and a recording, receives microphone chunks for a moment and stops; then once more without
 * the microphone permission. Prints what the callbacks receive.
 * Run: mvn -q test -Dtest=AudioTransExample
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTransExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = activity.getApplication();
        AudioTransHandle module = new AudioTransHandle();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        int[] chunks = {0};
        int[] reads = {0};

        // every read logs a line: the first three are shown
        module.initLog(data -> {
            if (!data.toString().contains("录音read") || reads[0]++ < 3) {
                System.out.println("log callback: " + data);
            }
        });

        System.out.println("-- with RECORD_AUDIO granted");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        module.startRecord(16000, 1, 2, MediaRecorder.AudioSource.MIC, data -> {
            byte[] stream = (byte[]) ((JSONObject) data).get("stream");
            if (chunks[0]++ < 3) {
                System.out.println("stream callback: {stream: " + stream.length + " bytes}");
            }
        });
        Thread.sleep(50);
        module.stopRecord();
        Thread.sleep(100);
        System.out.println("chunks received: " + chunks[0]);

        System.out.println("-- without RECORD_AUDIO");
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        module.startRecord(16000, 1, 2, MediaRecorder.AudioSource.MIC,
                data -> System.out.println("stream callback: " + data));
        Thread.sleep(100);
        module.stopRecord();
    }
}
