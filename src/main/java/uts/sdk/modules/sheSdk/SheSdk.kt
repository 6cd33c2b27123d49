/*
 * Uploads a byte stream to a URL as one chunked HTTP POST and hands the server's reply to a
 * callback. All state sits in the companion object's three shared fields, so only one stream
 * exists at a time. Calls go in order: startStream opens the connection and its output stream, and
 * sendChunk writes bytes any number of times. Then endStream closes the body, reads the response
 * on the io dispatcher and reports it, while abortStream drops the connection instead.
 */
package uts.sdk.modules.sheSdk

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console
import io.dcloud.uts.toString

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer

abstract class SheSdk : ISheSdk {

    companion object {

        /**
         * Set by startStream and cleared together by endStream; sendChunk writes only while
         * bufferedOutputStream is non-null.
         */
        var connection: HttpURLConnection? = null
        var outputStream: OutputStream? = null
        var bufferedOutputStream: BufferedOutputStream? = null


        /**
         * 开始流式处理
         */
        fun startStream(requrl: String, token: String, callbackFunc: UTSCallback): Unit {
            // A failure here, such as a malformed URL or a refused connection, is logged and
            // passed to the callback; on success the callback is not called.
            try {
                val url = URL(requrl)
                // A stream that was never ended is dropped before its handles are replaced.
                connection?.disconnect()
                connection = url.openConnection() as HttpURLConnection
                connection?.requestMethod = "POST"
                connection?.setRequestProperty("Content-Type", "application/octet-stream")
                connection?.setRequestProperty("i-token", token)
                // A chunk length of 0 makes HttpURLConnection pick its default, so the body size
                // need not be known in advance.
                connection?.setChunkedStreamingMode(0)
                connection?.doOutput = true
                // Asking for the output stream connects the request, so every header must be set
                // above this line.
                outputStream = connection?.outputStream
                bufferedOutputStream = BufferedOutputStream(outputStream)
            } catch (e: Throwable) {
                console.log("Error starting stream: ${e.message}")
                callbackFunc.invoke(e)
            }
        }

        /**
         * 发送数据块
         */

        fun sendChunk(data: UTSArray<Number>): Unit {
            try {
                bufferedOutputStream?.let { stream ->
                    val byteBuffer = ByteBuffer.allocate(data.length.toInt())
                    for (b in data) {
                        // each value keeps its low 8 bits, so 0..255 and -128..127 both fit
                        byteBuffer.put(b.toInt().toByte())
                    }
                    stream.write(byteBuffer.array())
                    // Flushing sends each chunk at once instead of letting it wait in the buffer.
                    stream.flush()
                }
            } catch (e: Throwable) {
                // Write errors are only logged; the caller is not told.
                console.log("Error sending chunk: ${e.message}")
            }
        }

        /**
         * 结束流式处理
         */
        fun endStream(callbackFunc: UTSCallback): Unit {
            // The stream's handles are taken here and the shared ones cleared, so a startStream
            // that follows at once keeps its own connection while this one finishes.
            val connection = this.connection
            val outputStream = this.outputStream
            val bufferedOutputStream = this.bufferedOutputStream
            this.bufferedOutputStream = null
            this.connection = null
            this.outputStream = null
            UTSAndroid.getDispatcher("io").async {
                try {
                    if (bufferedOutputStream != null) {
                        // Closing the buffered stream flushes what is left and closes the stream
                        // it wraps, which ends the chunked body.
                        bufferedOutputStream.close()
                        outputStream?.close()

                        // This waits for the server's reply; only 200 counts as success, so 201 or
                        // 204 take the error branch.
                        val responseCode = connection?.responseCode ?: -1
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            val reader = BufferedReader(InputStreamReader(connection?.inputStream))
                            var responseBody = ""
                            var line = reader.readLine()
                            // Reading runs to the end of the stream, and the lines are joined with
                            // "\n"; for example "a\n\nb" yields "a\n\nb".
                            while (line != null) {
                                responseBody += line
                                line = reader.readLine()
                                if (line != null) responseBody += "\n"
                            }
                            reader.close()
                            callbackFunc.invoke(responseBody)
                        } else {
                            // As with a failed start, the callback receives a Throwable.
                            console.log("Request failed with response code: ${responseCode}")
                            callbackFunc.invoke(Exception("Request failed with response code: ${responseCode}"))
                        }
                    } else {
                        // Without a started stream the callback is never called.
                        console.log("Stream not started")
                    }
                } catch (e: Throwable) {
                    console.log("Error ending stream: ${e.message}")
                    callbackFunc.invoke(e)
                } finally {
                    // This runs on every path, including when an error is thrown.
                    connection?.disconnect()
                }
            }
        }

        /**
         * 中止流式处理
         */
        fun abortStream(): Unit {
            try {
                if (connection != null) {
                    connection?.disconnect()
                    connection = null
                }
                console.log("Stream aborted")
            } catch (e: Throwable) {
                console.log("Error aborting stream: ${e.message}")
            }
        }
    }
}
