package bsk.video.player;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A loopback HTTP server with a two-second HLS stream (a playlist and one ADTS audio segment made
 * here) under /hls/, a poster image at /poster.png, and 404 for anything else. Also runs the main looper until a condition holds.
 */
class LoopbackHls implements AutoCloseable {
    private final HttpServer server;
    private final byte[] poster;

    LoopbackHls() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        poster = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = null;
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/hls/index.m3u8")) {
                body = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                        + "#EXTINF:2.0,\nseg.aac\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/hls/seg.aac")) {
                body = adtsSegment(2);
            } else if (path.endsWith("/poster.png")) {
                body = poster;
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** ADTS frames of AAC-LC, 44.1 kHz stereo, 1024 samples each, with silent payloads. */
    static byte[] adtsSegment(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int frames = seconds * 44100 / 1024;
        int length = 7 + 16;
        for (int i = 0; i < frames; i++) {
            out.write(0xFF);
            out.write(0xF1);
            out.write((1 << 6) | (4 << 2));
            out.write((2 << 6) | (length >> 11));
            out.write((length >> 3) & 0xFF);
            out.write(((length & 7) << 5) | 0x1F);
            out.write(0xFC);
            out.write(new byte[16], 0, 16);
        }
        return out.toByteArray();
    }

    /** Runs the main looper in small steps until the condition holds, for at most the timeout. */
    static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        return true;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
