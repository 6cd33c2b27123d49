/*
 * play fixes the audio array, builds a fresh streaming AudioTrack and starts a new playback thread
 * for both. stop interrupts that thread and releases the track, and play calls stop first, so only
 * the latest playback runs. Both methods are synchronized on the player.
 */
package com.elberix.nqsdk;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Plays synthesized speech: 16 kHz mono 16-bit PCM, streamed to an AudioTrack on its own thread.
 * playStart comes when playback begins and playOver once all of the data has played; stop ends
 * playback early without playOver.
 */
public class AudioPlayerAli {
    private static final int SAMPLE_RATE = 16000;

    public interface AudioPlayerCallback {
        void playStart();

        void playOver();
    }

    private final AudioPlayerCallback callback;
    private byte[] audioData = new byte[0];
    private AudioTrack track;
    private Thread thread;

    public AudioPlayerAli(AudioPlayerCallback callback) {
        this.callback = callback;
    }

    public synchronized void setAudioData(byte[] data) {
        audioData = data;
    }

    public synchronized void play() {
        stop();
        // Binds this run to the array set now; a later setAudioData only affects the next play.
        byte[] data = audioData;
        AudioTrack audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build())
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(AudioTrack.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT))
                .build();
        track = audioTrack;
        thread = new Thread(() -> {
            audioTrack.play();
            callback.playStart();
            // The finish time comes from the data length at 2 bytes per sample and 16000 samples a
            // second: 64000 bytes give 64000*1000/32000 = 2000 ms. playOver waits for this time
            // because the write loop ends as soon as the data is buffered.
            long end = System.currentTimeMillis() + data.length * 1000L / (SAMPLE_RATE * 2);
            int written = 0;
            while (written < data.length && !Thread.currentThread().isInterrupted()) {
                // In stream mode write blocks until its data is accepted; once stop has released
                // the track it returns an error code, which ends the loop.
                int n = audioTrack.write(data, written, data.length - written);
                if (n <= 0) break;
                written += n;
            }
            // the track goes on playing what it buffered
            try {
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(Math.min(20, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                return;
            }
            // An interrupt from stop that lands after the sleep loop has finished still suppresses
            // playOver.
            if (!Thread.currentThread().isInterrupted()) {
                callback.playOver();
            }
        }, "AudioPlayerAli");
        thread.start();
    }

    public synchronized void stop() {
        // Skips the interrupt when stop runs on the playback thread itself, for example from
        // inside playStart or playOver.
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
        thread = null;
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            track.release();
            track = null;
        }
    }
}
