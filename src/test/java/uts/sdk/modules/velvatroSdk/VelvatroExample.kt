/*
 * Runs the velvatroSdk module's JS-facing methods end to end in one Robolectric test and prints
 * what each callback receives. The companion's helpers, which VelvatroSdkTest also imports, handle
 * the timing. printing counts every callback into the shared received counter. settle and until
 * pump the main looper while real time passes for the SDK's background requests. openedPage turns
 * the intent the SDK started into a live CampaignWebviewActivity, and postMessage calls one of the
 * page's JavaScript bridges directly. run sets the host activity and points the SDK at a local
 * CampaignService before any SDK call. It then works through settings and init, user events, a
 * campaign page's bridges and the presentation settings, in that order.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.campaign.CampaignWebviewActivity
import ai.velvatro.sdk.helpers.AppPrefHelper
import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.utsArrayOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.velvatro.CampaignService
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

/**
 * Does the uni-app runtime's part for the velvatroSdk plug-in: a page calls each JS method against
 * the stand-in campaign service, opens a campaign page and plays the page's part on its bridges;
 * every callback prints what it receives.
 * Run: mvn -q test -Dtest=VelvatroExample
 */
@RunWith(RobolectricTestRunner::class)
class VelvatroExample {
    /**
     * Kept in the companion so that VelvatroSdkTest can import settle, until, openedPage and
     * postMessage; received is static, so it keeps counting across every callback made by printing
     * in the process.
     */
    companion object {
        /** How many callbacks have been received. */
        var received = 0

        /**
         * Each call builds a new callback object, but all of them bump the same received counter;
         * run's nextCallback waits for that counter to move past its last mark.
         */
        fun printing(name: String) = object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? {
                received++
                println("$name: ${args.joinToString()}")
                return null
            }
        }

        /** Lets the SDK's requests and the pages' callbacks run. */
        fun settle(ms: Long = 400) {
            val end = System.currentTimeMillis() + ms
            while (System.currentTimeMillis() < end) {
                // Robolectric's main looper is paused, so posted and delayed SDK tasks run only
                // when it is advanced. Each round moves it 10 ms and also sleeps 10 ms of real
                // time for work off the main thread. With the default of 400 ms this gives at most
                // 40 rounds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(10)
            }
        }

        /** Lets them run until the condition holds (the first TLS handshake can take seconds). */
        fun until(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            // The condition is checked before each 20 ms settle. After 15 s the loop gives up
            // without failing, and the caller sees whatever state there is, such as a null page
            // from openedPage.
            while (!condition() && System.currentTimeMillis() < end) settle(20)
        }

        /** Shows the campaign page the SDK asked to open, as the system would. */
        fun openedPage(activity: Activity): ActivityController<CampaignWebviewActivity>? {
            // nextStartedActivity removes the intent it returns, so a second call gives null until
            // the SDK starts another page; null here means nothing was started.
            val intent = shadowOf(activity).nextStartedActivity ?: return null
            // setup runs create, start and resume, so the page's views and JavaScript interfaces
            // exist before postMessage looks them up.
            return Robolectric.buildActivity(CampaignWebviewActivity::class.java, intent).setup()
        }

        /** What the page's script would call: window.<name>.postMessage(json). */
        fun postMessage(page: Activity, bridge: String, json: String) {
            // Finds the object the page registered under that bridge name on its WebView. An
            // unregistered name gives null, and the reflective call on the next line then throws.
            val target = shadowOf(page.requireViewById<WebView>(ai.velvatro.sdk.R.id.webView)).getJavascriptInterface(bridge)
            target.javaClass.getMethod("postMessage", String::class.java).invoke(target, json)
        }
    }

    @Test
    fun run() {
        // The SDK starts its pages from UTSAndroid.activity, and shadowOf(activity) reads the
        // intents it started, so both have to refer to the same activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.activity = activity
        // use closes the service when the block ends. The default HTTPS socket factory and
        // BASE_URL are both switched to the service before autoInstanceByJs, so every SDK request,
        // the first one included, reaches it.
        CampaignService("demo-app-key").use { service ->
            HttpsURLConnection.setDefaultSSLSocketFactory(service.clientSocketFactory())
            AppPrefHelper.BASE_URL = service.baseUrl()
            val sdk = VelvatroSdkByJs
            // seen is the value of received at the last wait; each nextCallback needs at least one
            // callback beyond it.
            var seen = received
            // waits for the next callback, then for the page that the SDK opens after the launch delay
            fun nextCallback() {
                until { received > seen }
                seen = received
            }
            fun nextPage(): ActivityController<CampaignWebviewActivity>? {
                until { shadowOf(activity).peekNextStartedActivity() != null }
                // Moves the mark past callbacks fired while the page is created, such as "campaign
                // created", so the next nextCallback waits for a new one.
                return openedPage(activity).also { seen = received }
            }

            println("-- callbacks, settings, init (a link followed before install opens after the delay)")
            sdk.onWithEventCallbackByJs(printing("event"))
            sdk.onWithEventListenerCallbackByJs(printing("page event"))
            sdk.onWithPointListenerCallbackByJs(printing("points"))
            sdk.onWithRedirectListenerCallbackByJs(printing("redirect"))
            sdk.onWithShareListenerCallbackByJs(printing("share"))
            sdk.onWithLoginListenerCallbackByJs(printing("login page"))
            sdk.onWithRegListenerCallbackByJs(printing("register page"))
            sdk.onWithCampaignCreateCallbackByJs(printing("campaign created"))
            sdk.onWithCampaignDestroyCallbackByJs(printing("campaign destroyed"))
            sdk.enableLoggerByJs()
            sdk.setLangByJs("en")
            sdk.setIdSimpleModeByJs()
            sdk.setSimpleParameterModeByJs()
            // A 300 ms launch delay, so the deferred page opens only after the main looper has
            // advanced that far; nextPage's until covers this.
            sdk.setLaunchCampaignDelayByJs(300)
            sdk.setAppUserByJs("u-1", "gold")
            // The link is recorded before autoInstanceByJs, so the session that init opens can
            // hand it back as a deferred page.
            service.followLink("https://localhost/campaign/welcome")
            sdk.autoInstanceByJs("project-1", "demo-app-key", "demo-secret")
            println("deferred page: " + nextPage()?.get()?.intent?.getStringExtra(CampaignWebviewActivity.EXTRA_URL))
            sdk.loadDelayRedirectUrlByJs()
            // Advances the looper 400 ms, past the 300 ms delay, so that a second delayed start,
            // if loadDelayRedirectUrlByJs caused one, would already be recorded for the next line
            // to find.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            println("nothing more pending: " + (shadowOf(activity).nextStartedActivity == null))

            println("-- user and events (a boolean custom value is logged and left out)")
            sdk.setAppUserInfoByJs("u-1", "Ann", "https://localhost/a.png", utsArrayOf("vip"), "INV-9")
            sdk.loginByJs("u-1", "Ann", "https://localhost/a.png", utsArrayOf("vip"), "INV-9")
            // loginByJs, registerByJs, codeSearchByJs, customEventByJs and logoutByJs are each
            // followed by a wait for one more callback before the next call.
            nextCallback()
            sdk.registerByJs("u-1", "Ann", "", utsArrayOf(), "INV-9")
            nextCallback()
            sdk.codeSearchByJs("ABC123")
            nextCallback()
            println("scanned code's page: " + nextPage()?.get()?.intent?.getStringExtra(CampaignWebviewActivity.EXTRA_URL))
            val custom = UTSJSONObject()
            custom["item"] = "ticket"
            custom["price"] = 12.5
            custom["gift"] = true
            sdk.customEventByJs("purchase", custom)
            nextCallback()
            sdk.logoutByJs()
            nextCallback()

            println("-- a campaign page, its bridges called as the page would")
            sdk.loadUrlByJs("https://localhost/campaign/spring")
            // !! throws if no page was started within until's 15 s.
            val page = nextPage()!!
            // The shared campaign fields are spliced into several bridge messages below; the
            // malformed "{broken" message goes to the same bridge in between.
            val common = "\"campaign_id\": \"c-1\", \"campaign_title\": \"Spring\", \"campaign_lang\": \"en\", \"campaign_url\": \"https://localhost/campaign/spring\", \"user\": \"u-1\""
            postMessage(page.get(), "velvatroPoints", "{$common, \"position\": 3}")
            postMessage(page.get(), "velvatroPoints", "{broken")
            postMessage(page.get(), "velvatroRedirect", "{$common, \"type\": 2, \"app_url\": \"app://rewards\", \"reward_info\": {\"title\": \"Coupon\", \"kv_data\": [{\"key\": \"amount\", \"value\": \"5\"}]}}")
            postMessage(page.get(), "velvatroShare", "{\"campaign_id\": \"c-1\", \"share_link\": \"https://localhost/s/1\", \"share_text\": \"Join me\"}")
            postMessage(page.get(), "velvatroEvent", "{$common, \"arguments\": \"a=1\", \"scheme\": \"app\", \"additional_param\": \"x\"}")
            postMessage(page.get(), "velvatroRegister", "{}")
            postMessage(page.get(), "velvatroLogin", "{}")
            // With a login callback registered, the login bridge finishes the page instead of
            // opening a screen, which VelvatroSdkTest also asserts.
            println("login page finished the campaign page: " + page.get().isFinishing)
            sdk.closeCampaignPageByJs()
            // destroy drives the page to onDestroy, which is where the "campaign destroyed"
            // callback comes from.
            page.destroy()

            println("-- presentation settings")
            sdk.setScreenOrientationAllByJs()
            sdk.setNightModeByJs(true)
            sdk.setInitTitleByJs("Spring sale")
            sdk.setTitleSizeByJs(20)
            // With a delay of 0 the night page opens without waiting, and nextPage returns as soon
            // as the intent appears.
            sdk.setLaunchCampaignDelayByJs(0)
            sdk.loadUrlByJs("https://localhost/campaign/night")
            val night = nextPage()!!.get()
            println("night page: orientation ${night.requestedOrientation}, title '" +
                    night.requireViewById<android.widget.TextView>(ai.velvatro.sdk.R.id.tvTitle).text + "'")

            println("isUrlBelongVelvaTro: " + sdk.isUrlBelongVelvaTroByJs("https://go.velvatro.example/c/1") +
                    ", " + sdk.isUrlBelongVelvaTroByJs("https://example.org/"))
        }
    }
}
