/*
 * Tests the SheSdkByJs stream calls against a loopback server. Its /stream handler replies with
 * "token:bytes", the body's bytes joined as signed values, under the status held in status. setUp
 * clears the plug-in's static connection and stream fields so no stream carries over, and it sends
 * System.out into console so tests can check the plug-in's log lines. The callback stores its
 * single argument in received. waitFor polls up to ten seconds, because the response to an end
 * call arrives on another thread.
 */
package uts.sdk.modules.sheSdk

import com.sun.net.httpserver.HttpServer
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.utsArrayOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SheSdkTest {
    private lateinit var server: HttpServer
    private var status = 200
    private val received = CopyOnWriteArrayList<Any?>()
    private val console = ByteArrayOutputStream()
    private val realOut = System.out
    private val callback = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            // single() throws unless exactly one argument is passed, so every callback must
            // deliver one value.
            received.add(args.single())
            return null
        }
    }

    private fun url() = "http://127.0.0.1:${server.address.port}/stream"

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @Before
    fun setUp() {
        SheSdk.connection = null
        SheSdk.outputStream = null
        SheSdk.bufferedOutputStream = null
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/stream") { exchange ->
            val body = exchange.requestBody.readBytes().joinToString(",")
            // status is read when each request arrives, so a test must set it before the stream's
            // request is handled.
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use {
                it.write("${exchange.requestHeaders.getFirst("i-token")}:$body".toByteArray())
            }
        }
        server.start()
        // Autoflush makes the plug-in's println output reach console as soon as it is written.
        System.setOut(PrintStream(console, true))
    }

    @After
    fun tearDown() {
        System.setOut(realOut)
        server.stop(0)
    }

    @Test
    fun streamsChunksAndReturnsTheResponseBody() {
        SheSdkByJs.startStreamByJs(url(), "tok", callback)
        SheSdkByJs.sendChunkByJs(utsArrayOf<Number>(1.0, 2.0))
        SheSdkByJs.sendChunkByJs(utsArrayOf<Number>(-3, 127))
        // Nothing is delivered before the end call, so the response is only read once the stream
        // ends.
        assertTrue(received.isEmpty())

        SheSdkByJs.endStreamByJs(callback)
        waitFor { received.isNotEmpty() }
        assertEquals(listOf("tok:1,2,-3,127"), received)
        // Ending the stream also clears the buffered stream, so a later start begins without it.
        assertNull(SheSdk.bufferedOutputStream)
    }

    @Test
    fun startFailureReachesTheCallback() {
        SheSdkByJs.startStreamByJs("not a url", "tok", callback)
        // A malformed URL fails inside the start call itself, so the Throwable is already there
        // without waiting.
        assertTrue(received.single() is Throwable)
    }

    @Test
    fun endWithoutStartOnlyLogs() {
        SheSdkByJs.endStreamByJs(callback)
        waitFor { console.toString().contains("Stream not started") }
        assertTrue(console.toString().contains("Stream not started"))
        assertTrue(received.isEmpty())
    }

    @Test
    fun unsignedByteValuesAreSent() {
        SheSdkByJs.startStreamByJs(url(), "tok", callback)
        // 200 falls outside the signed byte range and is sent as 200 − 256 = −56.
        SheSdkByJs.sendChunkByJs(utsArrayOf<Number>(200))
        SheSdkByJs.sendChunkByJs(utsArrayOf<Number>(5))
        SheSdkByJs.endStreamByJs(callback)
        waitFor { received.isNotEmpty() }
        assertEquals(listOf("tok:-56,5"), received)
    }

    @Test
    fun errorStatusReachesTheCallback() {
        status = 500
        SheSdkByJs.startStreamByJs(url(), "tok", callback)
        SheSdkByJs.endStreamByJs(callback)
        waitFor { received.isNotEmpty() }
        assertTrue(console.toString().contains("Request failed with response code: 500"))
        // The plug-in both logs the failure status and passes a Throwable carrying the same
        // message to the callback.
        assertEquals("Request failed with response code: 500", (received.single() as Throwable).message)
    }

    @Test
    fun aStreamStartedRightAfterAnEndIsItsOwn() {
        SheSdkByJs.startStreamByJs(url(), "one", callback)
        SheSdkByJs.sendChunkByJs(utsArrayOf<Number>(1))
        SheSdkByJs.endStreamByJs(callback)
        SheSdkByJs.startStreamByJs(url(), "two", callback)
        SheSdkByJs.sendChunkByJs(utsArrayOf<Number>(2))
        SheSdkByJs.endStreamByJs(callback)
        waitFor { received.size == 2 }
        // A set is compared because the two responses may come back in either order. Each must
        // still carry its own token and byte.
        assertEquals(setOf("one:1", "two:2"), received.toSet())
    }

    @Test
    fun abortDropsTheConnection() {
        SheSdkByJs.startStreamByJs(url(), "tok", callback)
        SheSdkByJs.abortStreamByJs()
        // Abort clears the connection at once, before the call returns, and logs that it did so.
        assertNull(SheSdk.connection)
        assertTrue(console.toString().contains("Stream aborted"))
    }
}
