/*
 * Sends a JSON payload by HTTPS POST and turns the reply into a VelvaTroNetworkResponse, retrying
 * after a fixed pause when the server answers 5xx or the connection fails with an I/O error. The
 * public doPost starts a private recursive doPost at attempt zero. Each retry is a fresh call with
 * the counter raised by one, so AppPrefHelper.MAX_RETRIES bounds the recursion depth. Timeouts,
 * the retry pause and the bearer value all come from AppPrefHelper constants. When retries run
 * out, or on any other exception, the failure surfaces as a VelvaTroNetworkException with the
 * no-connectivity code.
 */
package ai.velvatro.sdk.network

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.helpers.AppPrefHelper
import ai.velvatro.sdk.utils.VelvaTroCode
import ai.velvatro.sdk.utils.VelvaTroLogger
import ai.velvatro.sdk.utils.VelvaTroUtil
import android.net.TrafficStats
import android.os.Build
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InterruptedIOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

class NetworkInterfaceUrlConnection(
    private val velvaTro: VelvaTro
) : NetworkInterface() {

    /**
     * Empty Methods
     */
    override fun doGet(url: String) {

    }

    /**
     * Do POST Request
     */
    override fun doPost(url: String, payload: JSONObject): VelvaTroNetworkResponse {
        // Starting at 0 means a request can be sent up to MAX_RETRIES + 1 times; with MAX_RETRIES
        // = 2 the attempts run with retryTimes 0, 1 and 2.
        return doPost(url, payload, retryTimes = 0)
    }

    /**
     * retryTimes counts the retries already made. Every retry path checks it against MAX_RETRIES
     * before recursing, and the nested call's result or exception passes straight back to the
     * caller.
     */
    private fun doPost(url: String, payload: JSONObject, retryTimes: Int): VelvaTroNetworkResponse {
        val connectTimeout = AppPrefHelper.CONNECT_TIMEOUT
        val readTimeout = AppPrefHelper.READ_TIMEOUT

        var connection: HttpsURLConnection? = null

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Tags sockets opened on this thread so their traffic is counted under this tag in
                // network statistics; the tag is applied only from API 26 upward.
                TrafficStats.setThreadStatsTag(102)
            }

            val targetUrl = URL(url)
            // The cast needs an https URL; a plain http URL gives a ClassCastException, which
            // falls to the last catch and fails without a retry.
            connection = targetUrl.openConnection() as HttpsURLConnection
            connection.connectTimeout = connectTimeout
            connection.readTimeout = readTimeout
            connection.doInput = true
            connection.doOutput = true

            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Accept", "application/json")

            connection.setRequestProperty("Authorization", String.format("Bearer %s", AppPrefHelper.KEY_APPKEY))
            connection.requestMethod = "POST"

            // Write Output
            val writer = OutputStreamWriter(connection.outputStream)
            // The body must be written and the stream closed before responseCode is read, since
            // reading the code sends the request and waits for the reply.
            writer.write(payload.toString())
            writer.flush()
            writer.close()

            val responseCode = connection.responseCode

            // Only server errors are retried; 4xx and other codes fall through and return to the
            // caller as an ordinary response.
            if (responseCode >= 500 && retryTimes < AppPrefHelper.MAX_RETRIES) {
                // Sleep before retry
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL.toLong())
                } catch (e: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception ${e.message}")
                }
                return doPost(url, payload, retryTimes + 1)
            }

            val response = try {
                // For a non-200 reply the body comes from the error stream when there is one;
                // otherwise the input stream is read, which can throw FileNotFoundException for
                // error codes.
                if (responseCode != HttpURLConnection.HTTP_OK && connection.errorStream != null)
                    VelvaTroNetworkResponse(responseCode, VelvaTroUtil.getInputStreamString(connection.errorStream))
                else
                    VelvaTroNetworkResponse(responseCode, VelvaTroUtil.getInputStreamString(connection.inputStream))
            } catch (ignore: FileNotFoundException) {
                VelvaTroLogger.v("A exception occurred with this request $url")
                // The status code is still reported, but with an empty body.
                VelvaTroNetworkResponse(responseCode, "")
            }

            // The request id is always set to an empty string here.
            response.setRequestId("")

            return response

        } catch (e: SocketTimeoutException) {
            // Catch order matters: SocketTimeoutException extends InterruptedIOException, which
            // extends IOException, so the most specific handler comes first. An exception thrown
            // from one of these catch blocks is not caught by the later catch clauses of the same
            // try.
            VelvaTroLogger.v("Occurred exception while attempting network request, SocketTimeoutException: ${e.message}")
            if (retryTimes < AppPrefHelper.MAX_RETRIES) {
                // Sleep before retry
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL.toLong())
                } catch (e: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception ${e.message}")
                }
                return doPost(url, payload, retryTimes + 1)
            } else {
                // Once retries are used up, the timeout becomes a VelvaTroNetworkException, with
                // an empty message if the cause had none.
                throw VelvaTroNetworkException(VelvaTroCode.ERROR_NO_CONNECTIVITY.code, e.message ?: "")
            }
        } catch (e: InterruptedIOException) {
            VelvaTroLogger.v("Occurred exception while attempting network request, InterruptedIOException: ${e.message}")
            if (retryTimes < AppPrefHelper.MAX_RETRIES) {
                // Sleep before retry
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL.toLong())
                } catch (e: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception ${e.message}")
                }
                return doPost(url, payload, retryTimes + 1)
            } else {
                throw VelvaTroNetworkException(VelvaTroCode.ERROR_NO_CONNECTIVITY.code, e.message ?: "")
            }
        } catch (e: IOException) {
            VelvaTroLogger.v("Occurred exception while attempting network request, IOException: ${e.message}")
            if (retryTimes < AppPrefHelper.MAX_RETRIES) {
                // Sleep before retry
                try {
                    Thread.sleep(AppPrefHelper.RETRIES_INTERVAL.toLong())
                } catch (e: InterruptedException) {
                    VelvaTroLogger.e("Retry request exception ${e.message}")
                }
                return doPost(url, payload, retryTimes + 1)
            } else {
                throw VelvaTroNetworkException(VelvaTroCode.ERROR_NO_CONNECTIVITY.code, e.message ?: "")
            }
        } catch (e: Exception) {
            // Any other exception, such as a failed cast, is reported at once without a retry.
            VelvaTroLogger.v("Occurred exception while attempting network request, Exception: ${e.message}")
            throw VelvaTroNetworkException(VelvaTroCode.ERROR_NO_CONNECTIVITY.code, e.message ?: "")
        } finally {
            // Terminate connection
            connection?.disconnect()
        }
    }
}
