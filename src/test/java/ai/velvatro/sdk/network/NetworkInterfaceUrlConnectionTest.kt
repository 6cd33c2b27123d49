/*
 * Tests doPost of NetworkInterfaceUrlConnection against a local HTTPS MockWebServer, checking how
 * many requests reach the server in each case. Responses 503 and 500 are retried, 404 is answered
 * at once, and read timeouts end in VelvaTroNetworkException. setUp lowers the retry settings in
 * AppPrefHelper so the waits stay short, and tearDown writes fixed values back.
 */
package ai.velvatro.sdk.network

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.helpers.AppPrefHelper
import ai.velvatro.sdk.utils.VelvaTroCode
import android.app.Application
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class NetworkInterfaceUrlConnectionTest {
    private val server = MockWebServer()
    private lateinit var network: NetworkInterfaceUrlConnection

    @Before
    fun setUp() {
        // One self-signed certificate for localhost serves both sides: the server presents it, and
        // HttpsURLConnection instances created afterwards trust it.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        server.start()
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory())
        AppPrefHelper.RETRIES_INTERVAL = 10
        AppPrefHelper.MAX_RETRIES = 2
        AppPrefHelper.KEY_APPKEY = "k"
        // The VelvaTro constructor taking an Application and a String is not public, so the test
        // reaches it by reflection.
        val constructor = VelvaTro::class.java.getDeclaredConstructor(Application::class.java, String::class.java)
        constructor.isAccessible = true
        network = NetworkInterfaceUrlConnection(constructor.newInstance(RuntimeEnvironment.getApplication(), "p"))
    }

    @After
    fun tearDown() {
        AppPrefHelper.READ_TIMEOUT = 10_000
        AppPrefHelper.MAX_RETRIES = 3
        AppPrefHelper.RETRIES_INTERVAL = 1_000
        server.shutdown()
    }

    private fun post() = network.doPost(server.url("/event").toString(), JSONObject().put("a", 1))

    @Test
    fun serverErrorsAreRetriedThenAnswered() {
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("{\"code\":0}"))
        val response = post()
        assertEquals(200, response.responseCode)
        assertEquals("{\"code\":0}", response.responseData)
        // Three requests are the first attempt plus MAX_RETRIES, which is 2.
        assertEquals(3, server.requestCount)
        // The app key "k" set in setUp is sent as the bearer token.
        assertEquals("Bearer k", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun retriesStopAtTheLimit() {
        repeat(3) { server.enqueue(MockResponse().setResponseCode(500).setBody("down")) }
        // After the last retry, the final 500 is returned as the response and not thrown.
        assertEquals(500, post().responseCode)
        assertEquals(3, server.requestCount)
    }

    @Test
    fun clientErrorsAnswerAtOnceFromTheErrorStream() {
        server.enqueue(MockResponse().setResponseCode(404).setBody("{\"code\":404}"))
        val response = post()
        assertEquals(404, response.responseCode)
        assertEquals("{\"code\":404}", response.responseData)
        // One request only, because a 404 is not retried.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun timeoutsEndInANetworkException() {
        // With a 200 ms read timeout and no response, each of the three attempts times out, and
        // the final one gives the ERROR_NO_CONNECTIVITY code.
        AppPrefHelper.READ_TIMEOUT = 200
        repeat(3) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)) }
        try {
            post()
            fail()
        } catch (e: VelvaTroNetworkException) {
            assertEquals(VelvaTroCode.ERROR_NO_CONNECTIVITY.code, e.code)
        }
        assertEquals(3, server.requestCount)
    }
}
