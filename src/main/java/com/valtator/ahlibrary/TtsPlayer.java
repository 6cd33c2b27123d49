/*
 * Holds at most one MediaPlayer on the shared instance. play releases the previous player, then
 * builds one that starts itself once asynchronous preparation ends. Problems are logged, not
 * thrown.
 */
package com.valtator.ahlibrary;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Streams synthesized speech from a URL with MediaPlayer; a new play stops the one before.
 */
class TtsPlayer {
    private static final TtsPlayer instance = new TtsPlayer();
    private MediaPlayer player;

    static TtsPlayer getInstance() {
        return instance;
    }

    synchronized void play(String url) {
        stop();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        // prepareAsync returns at once, and playback begins in this listener.
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnErrorListener((mp, what, extra) -> {
            Logger.instance.info("tts error " + what + "/" + extra);
            return false;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.instance.info("tts: " + e.getMessage());
        }
    }

    synchronized void stop() {
        if (player != null) {
            // reset first, then release, and the field is cleared so a repeated stop does nothing.
            player.reset();
            player.release();
            player = null;
        }
    }

    void destroy() {
        stop();
    }
}
