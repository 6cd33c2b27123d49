/*
 * Acts as the host page for the sheSdk plug-in: it sets UTSAndroid.activity, then makes the calls
 * a script would make in three runs against a local echo server. The first run ends a stream that
 * never started. The second sends three chunks, ends the stream and waits on a latch for the end
 * callback. The third sends one chunk and aborts. The server echoes the i-token header, the
 * Transfer-Encoding header and the body it read, so the printed end callback shows how the chunks
 * arrived, with six bytes in total for the second run.
 */
package uts.sdk.modules.sheSdk

import android.app.Activity
import com.sun.net.httpserver.HttpServer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Does the uni-app runtime's part for the sheSdk plug-in: a page's script streams three chunks to
 * a loopback server, ends the stream and prints what its callbacks receive.
 * Run: mvn -q test -Dtest=SheSdkExample
 */
@RunWith(RobolectricTestRunner::class)
class SheSdkExample {

    /** A loopback HTTP server that answers with what it read from the chunked body. */
    fun startEchoServer(): HttpServer {
        // Port 0 lets the system choose a free port. The URL is built from the port it actually
        // bound.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/stream") { exchange ->
            val body = exchange.requestBody.readBytes()
            val answer = "token=${exchange.requestHeaders.getFirst("i-token")} " +
                    "encoding=${exchange.requestHeaders.getFirst("Transfer-Encoding")} " +
                    "bytes=${body.size} text=${String(body)}"
            // A length of 0 makes HttpServer send a chunked response of any length.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(answer.toByteArray()) }
        }
        server.start()
        return server
    }

    /** The script's numbers, as the runtime hands them over from JSON. */
    fun scriptArray(json: String): UTSArray<Number> {
        val array = JSONArray(json)
        // Every element becomes a Double, just as numbers arrive from script JSON, so the plug-in
        // has to turn floating-point values into bytes.
        return UTSArray<Number>().apply { for (i in 0 until array.length()) add(array.getDouble(i)) }
    }

    /**
     * The latch, if one is given, is counted down on every call. Only the end callback of the
     * second run is given one.
     */
    fun printingCallback(name: String, done: CountDownLatch? = null) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            println("$name callback: ${args.toList()}")
            done?.countDown()
            return null
        }
    }

    @Test
    fun run() {
        UTSAndroid.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val server = startEchoServer()
        val url = "http://127.0.0.1:${server.address.port}/stream"
        try {
            println("-- endStream before any start")
            SheSdkByJs.endStreamByJs(printingCallback("endStream"))
            // No latch exists for this call, so a short pause lets any log line from the end call
            // print before the next run.
            Thread.sleep(300)

            println("-- startStream, three chunks, endStream")
            SheSdkByJs.startStreamByJs(url, "demo-token", printingCallback("startStream"))
            SheSdkByJs.sendChunkByJs(scriptArray("[104, 101, 108]"))
            SheSdkByJs.sendChunkByJs(scriptArray("[108, 111]"))
            SheSdkByJs.sendChunkByJs(scriptArray("[33]"))
            val ended = CountDownLatch(1)
            SheSdkByJs.endStreamByJs(printingCallback("endStream", ended))
            // If the wait times out after 10 seconds, the run simply moves on; the result of await
            // is not checked.
            ended.await(10, TimeUnit.SECONDS)

            println("-- startStream, one chunk, abortStream")
            SheSdkByJs.startStreamByJs(url, "demo-token", printingCallback("startStream"))
            SheSdkByJs.sendChunkByJs(scriptArray("[1, 2]"))
            // Abort takes no callback, and nothing waits after it before the server stops.
            SheSdkByJs.abortStreamByJs()
        } finally {
            server.stop(0)
        }
    }
}
