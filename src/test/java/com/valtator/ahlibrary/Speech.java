package com.valtator.ahlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The sound around the example and tests: a voice at the microphone in real time, and media
 * players that take the length of what they play from the loopback service.
 */
public class Speech {
    /** The microphone hears a 200 Hz tone, delivered at 16 kHz 16-bit mono pace. */
    static void speakIntoMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short s = (short) (6000 * Math.sin(2 * Math.PI * 200 * sample / 16000.0));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /**
     * The microphone at the same pace fills each read with the read's number, counted in the
     * returned counter. Read number failingRead returns no bytes, or throws when throwing.
     */
    public static AtomicInteger numberedMicrophone(int failingRead, boolean throwing) {
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int read = reads.incrementAndGet();
                if (read == failingRead) {
                    if (throwing) throw new IllegalStateException("microphone busy");
                    return 0;
                }
                Arrays.fill(data, offset, offset + size, (byte) read);
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        return reads;
    }

    /** A media player prepares when it fetched its URL, lasting as long as the WAV it got. */
    static void playFromLoopback() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (InputStream in = new URL(url(source)).openStream()) {
                int bytes = in.readAllBytes().length - 44;
                return new ShadowMediaPlayer.MediaInfo(bytes / 32, 0);
            } catch (Exception e) {
                return null;
            }
        });
    }

    private static String url(DataSource source) throws ReflectiveOperationException {
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(source);
    }

    static String playerState(TtsPlayer tts) throws Exception {
        Field field = TtsPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(tts);
        return player == null ? "none" : shadowOf(player).getState() + " for " + player.getDuration() + " ms";
    }
}
