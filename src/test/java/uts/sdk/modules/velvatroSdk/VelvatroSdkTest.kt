/*
 * Tests VelvatroSdkByJs under Robolectric against a local CampaignService. Each test gets a new
 * host activity and service. Assertions read two things: the request log service.received, where
 * each entry is a path, a space and the JSON body, and the list calls, filled by record callbacks.
 * Because VelvatroSdkByJs is an object and the SDK keeps its settings in static fields, setUp
 * resets them before every test, and tearDown clears the application that one test sets. The
 * timing helpers settle and until, and the page helpers openedPage and postMessage, come from
 * VelvatroExample.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.CampaignWebviewActivity
import ai.velvatro.sdk.events.VelvaTroEvent
import ai.velvatro.sdk.helpers.AppPrefHelper
import ai.velvatro.sdk.request.response.EventResponse
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.app.Activity
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.utsArrayOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.velvatro.CampaignService
import uts.sdk.modules.velvatroSdk.VelvatroExample.Companion.openedPage
import uts.sdk.modules.velvatroSdk.VelvatroExample.Companion.postMessage
import uts.sdk.modules.velvatroSdk.VelvatroExample.Companion.settle
import uts.sdk.modules.velvatroSdk.VelvatroExample.Companion.until
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class VelvatroSdkTest {
    private lateinit var activity: Activity
    private lateinit var service: CampaignService
    /**
     * One entry per callback, the name followed by the arguments joined with ", "; tests compare
     * entries by position, so their order is the order of callbacks.
     */
    private val calls = mutableListOf<String>()
    /**
     * A singleton, so callbacks registered in one test stay registered in later tests unless they
     * are replaced.
     */
    private val sdk = VelvatroSdkByJs

    private fun record(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            calls.add("$name ${args.joinToString()}")
            return null
        }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The host activity, the socket factory and BASE_URL are all set before any SDK call, so
        // pages start from this test's activity and requests reach this test's service.
        UTSAndroid.activity = activity
        service = CampaignService("key")
        HttpsURLConnection.setDefaultSSLSocketFactory(service.clientSocketFactory())
        AppPrefHelper.BASE_URL = service.baseUrl()
        // Clearing the init flag lets autoInstanceByJs register again in every test, and the
        // remaining lines return the level, delay, night mode, language and logging to defaults
        // that the assertions rely on.
        VelvatroSdk.velvatroSDKIsInit = false
        VelvatroSdk.userLevel = ""
        VelvaTro.Campaign.setLaunchCampaignDelay(0)
        VelvaTro.Campaign.setNightMode(false)
        VelvaTro.Campaign.setLang("")
        VelvaTroLogger.enabled = false
    }

    @After
    fun tearDown() {
        // deferredLinkWaitsForLoadDelayRedirectUrlWithoutAnActivity sets the application; clearing
        // it keeps later tests from sharing that state.
        UTSAndroid.application = null
        service.close()
    }

    private fun init() {
        sdk.autoInstanceByJs("p-1", "key", "secret")
        // Waits until the /session request has arrived, then 50 ms more so the SDK can handle the
        // service's answers before the test goes on.
        until { bodies("/session").isNotEmpty() }
        settle(50)
    }

    /**
     * The trailing space keeps one path from matching a longer one: "/event {...}" matches
     * "/event", but "/events {...}" would not.
     */
    private fun bodies(path: String) = service.received.filter { it.startsWith("$path ") }

    /**
     * The user set before init goes into the single /register body. A second autoInstanceByJs adds
     * neither a register nor a session. The level then follows on /user, and a later
     * setAppUserByJs sends another /user with the new level.
     */
    @Test
    fun autoInstanceRegistersOnceWithTheCachedUser() {
        sdk.setAppUserByJs("u-7", "gold")
        init()
        sdk.autoInstanceByJs("p-1", "key", "secret")
        settle(100)
        assertEquals("key", AppPrefHelper.KEY_APPKEY)
        assertEquals(1, bodies("/register").size)
        assertTrue(bodies("/register")[0].contains("\"user_id\":\"u-7\""))
        assertEquals(1, bodies("/session").size)
        until { bodies("/user").any { it.contains("gold") } }
        assertTrue(bodies("/user").any { it.contains("\"user_level\":\"gold\"") })
        sdk.setAppUserByJs("u-8", "silver")
        until { bodies("/user").any { it.contains("silver") } }
        assertTrue(bodies("/user").last().contains("\"user_level\":\"silver\""))
    }

    @Test
    fun eventsReachTheServiceAndItsAnswerTheCallback() {
        init()
        sdk.onWithEventCallbackByJs(record("event"))
        sdk.loginByJs("u-1", "Ann", "", utsArrayOf("vip"), "INV-1")
        until { calls.isNotEmpty() }
        assertTrue(bodies("/event").last().contains("\"event\":\"login\""))
        // The entry itself is the assertion message, so a failure shows the whole callback text;
        // campaignId carries the project id given to autoInstanceByJs.
        assertTrue(calls.single(), calls.single().contains("campaignData={campaignId=p-1, title=login"))
        assertTrue(calls.single().contains("fromUser={userId=u-1, inviteCode=INV-1}"))
    }

    /**
     * A wrong key makes the service answer 401 with "unknown app key". The callback is set on
     * VelvaTro directly after init, and the failed code search reaches onFailure as "code
     * message".
     */
    @Test
    fun serviceFailuresReachOnFailure() {
        sdk.autoInstanceByJs("p-1", "wrong-key", "secret")
        until { bodies("/session").isNotEmpty() }
        val failures = mutableListOf<String>()
        VelvaTro.withEventCallback(object : VelvaTroEvent.VelvaTroEventCallback {
            override fun onSuccess(response: EventResponse) {}
            override fun onFailure(code: Int, msg: String) {
                failures.add("$code $msg")
            }
        })
        sdk.codeSearchByJs("X")
        until { failures.isNotEmpty() }
        assertEquals(listOf("401 unknown app key"), failures)
    }

    @Test
    fun enableLoggerWritesTheVerboseLog() {
        // Requests in this test go to plain http. Before enableLoggerByJs no VERBOSE entry appears
        // under the tag VelvaTro, and after it the logout call produces one.
        AppPrefHelper.BASE_URL = service.baseUrl().replace("https:", "http:")
        sdk.autoInstanceByJs("p-1", "key", "secret")
        settle(100)
        assertTrue(ShadowLog.getLogsForTag("VelvaTro").none { it.type == Log.VERBOSE })
        sdk.enableLoggerByJs()
        sdk.logoutByJs()
        until { ShadowLog.getLogsForTag("VelvaTro").any { it.type == Log.VERBOSE } }
        assertTrue(ShadowLog.getLogsForTag("VelvaTro").any { it.type == Log.VERBOSE })
    }

    @Test
    fun profileAndModesGoWithTheRequests() {
        init()
        // Both modes are false by default in the register body. init already sent one /user
        // request, so waiting for two means the profile update has arrived, now carrying both
        // modes as true.
        assertTrue(bodies("/register").single().contains("\"id_simple_mode\":false,\"simple_parameter_mode\":false"))
        sdk.setIdSimpleModeByJs()
        sdk.setSimpleParameterModeByJs()
        sdk.setAppUserInfoByJs("u-3", "Bo", "a.png", utsArrayOf("new"), "INV-3")
        until { bodies("/user").size == 2 }
        val user = bodies("/user").last()
        assertTrue(user, user.contains("\"nick_name\":\"Bo\",\"avatar\":\"a.png\",\"tags\":[\"new\"],\"invite_code\":\"INV-3\""))
        assertTrue(user.contains("\"user_id\":\"u-3\""))
        assertTrue(user.contains("\"id_simple_mode\":true,\"simple_parameter_mode\":true"))
    }

    @Test
    fun registerMakesTheUserCurrentUntilLogout() {
        // registerByJs makes u-2 the current user, so the logout event still carries u-2, while
        // the custom event sent after logout carries an empty user_id; the three events arrive in
        // call order.
        init()
        sdk.registerByJs("u-2", "Cy", "", utsArrayOf(), "INV-2")
        sdk.logoutByJs()
        sdk.customEventByJs("after", UTSJSONObject())
        until { bodies("/event").size == 3 }
        val events = bodies("/event")
        assertTrue(events[0], events[0].contains("\"event\":\"register\"") && events[0].contains("\"user_id\":\"u-2\""))
        assertTrue(events[1], events[1].contains("\"event\":\"logout\"") && events[1].contains("\"user_id\":\"u-2\""))
        assertTrue(events[2], events[2].contains("\"user_id\":\"\""))
    }

    @Test
    fun deferredLinkAndScannedCodesOpenTheirPages() {
        // The link is followed before init, so init's session yields it and, with the launch delay
        // at 0, the page opens. The empty code search opens nothing: only the A1 page follows, at
        // baseUrl + "/campaign/A1", and the final assertNull shows there is no third page.
        service.followLink("https://localhost/c/deferred")
        init()
        until { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("https://localhost/c/deferred", shadowOf(activity).nextStartedActivity.getStringExtra(CampaignWebviewActivity.EXTRA_URL))
        sdk.codeSearchByJs("")
        sdk.codeSearchByJs("A1")
        until { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(service.baseUrl() + "/campaign/A1", shadowOf(activity).nextStartedActivity.getStringExtra(CampaignWebviewActivity.EXTRA_URL))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun customEventKeepsStringsAndNumbersOnly() {
        init()
        val data = UTSJSONObject()
        data["name"] = "t"
        // The number 3.0 is sent as the string "3", and the boolean flag is dropped from "custom"
        // altogether.
        data["count"] = 3.0
        data["flag"] = true
        sdk.customEventByJs("buy", data)
        until { bodies("/event").isNotEmpty() }
        assertTrue(bodies("/event").last(), bodies("/event").last().contains("\"custom\":{\"name\":\"t\",\"count\":\"3\"}"))
    }

    @Test
    fun withoutAnActivityNothingIsSent() {
        init()
        // With no activity set, neither the logout event nor the page load produces an /event
        // request within 200 ms.
        UTSAndroid.activity = null
        sdk.logoutByJs()
        sdk.loadUrlByJs("https://localhost/c")
        settle(200)
        assertTrue(bodies("/event").isEmpty())
    }

    @Test
    fun campaignPageReportsItsLifeAndItsBridges() {
        // The language "de" is appended to the campaign URL as ?lang=de, and that URL is what both
        // the created and destroyed callbacks receive.
        sdk.setLangByJs("de")
        sdk.onWithCampaignCreateCallbackByJs(record("created"))
        sdk.onWithCampaignDestroyCallbackByJs(record("destroyed"))
        sdk.onWithPointListenerCallbackByJs(record("points"))
        sdk.onWithShareListenerCallbackByJs(record("share"))
        sdk.onWithEventListenerCallbackByJs(record("event"))
        sdk.onWithRegListenerCallbackByJs(record("register"))
        sdk.loadUrlByJs("https://localhost/c/1")
        settle(50)
        val page = openedPage(activity)!!
        assertEquals("created {campaignUrl=https://localhost/c/1?lang=de}", calls[0])

        postMessage(page.get(), "velvatroPoints", "{\"campaign_title\": \"T\", \"campaign_lang\": \"en\"}")
        // Fields missing from the bridge message default to empty strings, and position defaults
        // to 0.
        assertEquals("points {campaignTitle=T, campaignLang=en, campaignUrl=, user=, position=0}", calls[1])
        postMessage(page.get(), "velvatroShare", "{\"share_link\": \"L\"}")
        assertTrue(calls[2], calls[2].contains("shareLink=L"))
        postMessage(page.get(), "velvatroEvent", "{\"scheme\": \"app\"}")
        assertTrue(calls[3], calls[3].contains("scheme=app"))
        // Closing finishes the page, but its register bridge still delivers a callback afterwards;
        // the destroyed callback comes only with page.destroy().
        sdk.closeCampaignPageByJs()
        assertTrue(page.get().isFinishing)
        postMessage(page.get(), "velvatroRegister", "{}")
        assertEquals("register ", calls[4])
        page.destroy()
        assertEquals("destroyed {campaignUrl=https://localhost/c/1?lang=de}", calls[5])
    }

    @Test
    fun redirectCarriesTheReward() {
        sdk.onWithRedirectListenerCallbackByJs(record("redirect"))
        sdk.loadUrlByJs("https://localhost/c/2")
        settle(50)
        val page = openedPage(activity)!!
        // The reward title is taken from reward_info.title and reported next to type and appUrl.
        postMessage(page.get(), "velvatroRedirect", "{\"campaign_id\": \"c\", \"campaign_title\": \"t\", \"campaign_lang\": \"en\", \"campaign_url\": \"u\", \"user\": \"x\", \"type\": 2, \"app_url\": \"app://r\", \"reward_info\": {\"title\": \"Coupon\", \"kv_data\": [{\"key\": \"k\", \"value\": \"v\"}]}}")
        assertTrue(calls.single(), calls.single().contains("type=2, appUrl=app://r, rewardTitle=Coupon"))
        sdk.closeCampaignPageByJs()
        assertTrue(page.get().isFinishing)
    }

    @Test
    fun loginBridgeOpensTheLoginScreenOnlyWithoutACallback() {
        // While no login callback is registered, the login bridge starts loginActivity. Once one
        // is registered, the bridge calls it, starts nothing and finishes the page. loginActivity
        // is static, so it is reset at the end.
        VelvaTro.loginActivity = Activity::class
        sdk.loadUrlByJs("https://localhost/c/3")
        settle(50)
        val page = openedPage(activity)!!.get()
        postMessage(page, "velvatroLogin", "{}")
        assertEquals(Activity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        sdk.onWithLoginListenerCallbackByJs(record("login"))
        postMessage(page, "velvatroLogin", "{}")
        assertNull(shadowOf(page).nextStartedActivity)
        assertEquals(listOf("login "), calls)
        assertTrue(page.isFinishing)
        VelvaTro.loginActivity = null
    }

    @Test
    fun pageFollowsThePresentationSettingsAndRetriesAfterAnError() {
        sdk.setNightModeByJs(true)
        sdk.setScreenOrientationAllByJs()
        sdk.setInitTitleByJs("Hello")
        sdk.setTitleSizeByJs(22)
        sdk.loadUrlByJs("https://localhost/c/4")
        settle(50)
        val page = openedPage(activity)!!.get()
        // setScreenOrientationAllByJs gives full-sensor orientation, and night mode selects the
        // night theme.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, page.requestedOrientation)
        val title = page.requireViewById<android.widget.TextView>(ai.velvatro.sdk.R.id.tvTitle)
        assertEquals("Hello", title.text.toString())
        // The title size is in sp, so its pixel size scales with scaledDensity: 22 at a
        // scaledDensity of 2.0 gives 44 px.
        assertEquals(22f * page.resources.displayMetrics.scaledDensity, title.textSize, 0.01f)
        assertEquals(ai.velvatro.sdk.R.style.Theme_VelvaTroWebThemeNight, shadowOf(page).callGetThemeResId())

        val webView = page.requireViewById<WebView>(ai.velvatro.sdk.R.id.webView)
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse("https://localhost/c/4")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A main-frame host-lookup error shows errorView. Retry reloads the WebView once, and the
        // next onPageFinished hides errorView again.
        shadowOf(webView).webViewClient.onReceivedError(webView, request, object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        assertEquals(View.VISIBLE, page.requireViewById<View>(ai.velvatro.sdk.R.id.errorView).visibility)
        page.requireViewById<View>(ai.velvatro.sdk.R.id.retryBtn).performClick()
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://localhost/c/4")
        assertEquals(View.GONE, page.requireViewById<View>(ai.velvatro.sdk.R.id.errorView).visibility)
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun deferredLinkWaitsForLoadDelayRedirectUrlWithoutAnActivity() {
        // With an application but no activity, the deferred link is kept in pendingRedirectUrl
        // instead of opening. Once the activity is back, loadDelayRedirectUrlByJs opens it after
        // the 200 ms delay: nothing has started at 100 ms, and the page has started by about 300
        // ms.
        UTSAndroid.application = activity.application
        UTSAndroid.activity = null
        service.followLink("https://localhost/c/deferred")
        init()
        until { VelvaTro.Campaign.pendingRedirectUrl != null }
        UTSAndroid.activity = activity
        sdk.setLaunchCampaignDelayByJs(200)
        sdk.loadDelayRedirectUrlByJs()
        settle(100)
        assertNull(shadowOf(activity).nextStartedActivity)
        settle(200)
        assertEquals("https://localhost/c/deferred", shadowOf(activity).nextStartedActivity.getStringExtra(CampaignWebviewActivity.EXTRA_URL))
    }

    @Test
    fun urlsBelongByDomainWord() {
        // allapp.io addresses count as belonging, and example.org does not.
        assertTrue(sdk.isUrlBelongVelvaTroByJs("https://x.allapp.io/a"))
        assertFalse(sdk.isUrlBelongVelvaTroByJs("https://example.org"))
    }
}
