/*
 * Keeps one SDK instance, made by autoInstance, and shared state in the companion object: user id,
 * session id, mode flags and the app's callbacks. Every request goes through post, which stamps
 * that shared state into the payload, runs the call on one background thread and hands the outcome
 * back on the main thread. SessionBuilder fills the session id and a pending campaign link from
 * the session answer. DefaultEvent and customEvent make VelvaTroEvent objects whose build ends in
 * sendEvent. The Campaign settings are read when a campaign page is built and created, and no
 * request is sent until autoInstance has run.
 */
package ai.velvatro.sdk

import ai.velvatro.sdk.campaign.CampaignBuilder
import ai.velvatro.sdk.events.VelvaTroEvent
import ai.velvatro.sdk.helpers.AppPrefHelper
import ai.velvatro.sdk.network.NetworkInterface
import ai.velvatro.sdk.network.NetworkInterfaceUrlConnection
import ai.velvatro.sdk.network.VelvaTroNetworkException
import ai.velvatro.sdk.request.response.EventResponse
import ai.velvatro.sdk.utils.VelvaTroCode
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors
import kotlin.reflect.KClass

/**
 * The campaign and deep-link SDK. autoInstance registers the app with the campaign service; then
 * the session, the user's profile and the app's events go to the service, and campaign pages open
 * in CampaignWebviewActivity, whose bridges report to the callbacks registered here.
 */
class VelvaTro private constructor(private val application: Application, private val projectId: String) {
    private val network: NetworkInterface = NetworkInterfaceUrlConnection(this)

    /** Posts to the service off the main thread; the answer's data, or the failure, comes back on it. */
    private fun post(path: String, payload: JSONObject, answer: (JSONObject?, Int, String) -> Unit) {
        // The shared values are read here on the calling thread, before the task is queued, so a
        // later change to userId or sessionId does not alter this request. JSONObject.put replaces
        // keys, so these fields override same-named keys the caller put into the payload.
        payload.put("project_id", projectId).put("package", application.packageName)
            .put("session_id", sessionId).put("user_id", userId).put("sdk_type", sdkType).put("plugin", plugin)
            .put("id_simple_mode", idSimpleMode).put("simple_parameter_mode", simpleParameterMode)
        // The executor has a single thread, so requests run one at a time in the order they were
        // posted.
        io.execute {
            val result: Triple<JSONObject?, Int, String> = try {
                val response = network.doPost(AppPrefHelper.BASE_URL + path, payload)
                val json = JSONObject(response.responseData)
                // Success needs both HTTP 200 and a body code of 0, and a missing code counts as
                // 0; on success the whole parsed body is passed on. For example, 200 with code
                // 1001 and msg "busy" gives (null, 1001, "busy"), while 500 with an empty object
                // falls back to (null, 500, "").
                if (response.responseCode == 200 && json.optInt("code") == 0) Triple(json, 0, "")
                else Triple(null, json.optInt("code", response.responseCode), json.optString("msg"))
            } catch (e: VelvaTroNetworkException) {
                // Transport failures keep the code that the network layer reports.
                Triple(null, e.code, e.message ?: "")
            } catch (e: Exception) {
                // A body that is not JSON makes the JSONObject constructor throw, which lands here
                // as ERROR_INVALID_RESPONSE with the parser's message.
                Triple(null, VelvaTroCode.ERROR_INVALID_RESPONSE.code, e.message ?: "")
            }
            if (result.first == null) VelvaTroLogger.w("$path failed: ${result.second} ${result.third}")
            // Every path ends here, so answers run on the main looper and callbacks may start
            // activities or touch views.
            main.post { answer(result.first, result.second, result.third) }
        }
    }

    /**
     * The activity may be null; then the session still opens, but a deferred link is only stored.
     */
    class SessionBuilder internal constructor(private val activity: Activity?) {
        /**
         * False by default: the redirect URL stays pending until the app calls
         * Campaign.loadDelayRedirectUrl itself.
         */
        private var autoInitialization = false

        fun isAutoInitialization(auto: Boolean): SessionBuilder {
            autoInitialization = auto
            return this
        }

        /** Opens a session; a deferred campaign link in the answer opens itself after the launch delay when automatic. */
        fun sessionInit() {
            // Without autoInstance no request is made, and the logged warning is the only trace;
            // the return yields the logger's Unit.
            val sdk = instance ?: return VelvaTroLogger.w("sessionInit before autoInstance")
            sdk.post("/session", JSONObject().put("device", Build.MODEL)) { data, _, _ ->
                if (data == null) return@post
                // Later requests carry this id; until the first successful session answer it is
                // empty.
                sessionId = data.optString("session_id")
                // An empty redirect_url becomes null, so each successful session replaces any link
                // an earlier one left pending.
                Campaign.pendingRedirectUrl = data.optString("redirect_url").ifEmpty { null }
                if (autoInitialization && activity != null) Campaign.loadDelayRedirectUrl(activity)
            }
        }
    }

    /** Events of the user's account; login and register make the user the current one, logout clears it. */
    object DefaultEvent {
        /**
         * userId is switched as soon as the event object is made, before build sends anything, so
         * the new id goes into this request and every later one.
         */
        private fun profile(activity: Activity, name: String, userId: String, nickName: String, avatar: String,
                            tags: Array<String>, inviteCode: String) = VelvaTroEvent(activity, name).also {
            VelvaTro.userId = userId
            it.data.put("user_id", userId).put("nick_name", nickName).put("avatar", avatar)
                .put("tags", JSONArray(tags)).put("invite_code", inviteCode)
        }

        fun login(activity: Activity, userId: String, nickName: String, avatar: String, tags: Array<String>, inviteCode: String) =
            profile(activity, "login", userId, nickName, avatar, tags, inviteCode)

        fun register(activity: Activity, userId: String, nickName: String, avatar: String, tags: Array<String>, inviteCode: String) =
            profile(activity, "register", userId, nickName, avatar, tags, inviteCode)

        /**
         * sendEvent clears the user id only after this event's payload was built, so the logout
         * request still carries the old id.
         */
        fun logout(activity: Activity) = VelvaTroEvent(activity, "logout")

        /** Reports a scanned code; the campaign page that the service answers with opens as loadUrl opens it. */
        fun codeSearch(activity: Activity, code: String) = VelvaTroEvent(activity, "code_search").also { it.data.put("code", code) }
    }

    /** How campaign pages open and look. */
    object Campaign {
        /**
         * lang and launchDelay are read when CampaignBuilder.build runs, and the rest when
         * CampaignWebviewActivity is created, so changes affect only pages started afterwards. An
         * empty lang adds no lang parameter.
         */
        internal var lang = ""
        /**
         * Milliseconds, used as the postDelayed delay for every campaign page start, including
         * deferred links and code_search answers.
         */
        internal var launchDelay = 0L
        /**
         * When true, the page follows the sensor in all orientations; otherwise it is locked to
         * portrait.
         */
        internal var screenOrientationAll = false
        internal var nightMode = false
        /**
         * Shown until the page reports a non-empty title.
         */
        internal var initTitle = ""
        /**
         * Title text size, in sp.
         */
        internal var titleSize = 18
        /**
         * Set from each session answer and consumed by loadDelayRedirectUrl.
         */
        internal var pendingRedirectUrl: String? = null

        fun setLang(lang: String) {
            this.lang = lang
        }

        fun loadUrl(activity: Activity, url: String) = CampaignBuilder(activity, url)

        fun setLaunchCampaignDelay(delay: Int) {
            launchDelay = delay.toLong()
        }

        /** Opens the campaign link the session brought along, once. */
        fun loadDelayRedirectUrl(activity: Activity) {
            // The link is cleared before the page is built, so a second call does nothing until
            // another session brings a link.
            val url = pendingRedirectUrl ?: return
            pendingRedirectUrl = null
            loadUrl(activity, url).build()
        }

        fun setScreenOrientationAll() {
            screenOrientationAll = true
        }

        fun setNightMode(nightMode: Boolean) {
            this.nightMode = nightMode
        }

        fun setInitTitle(title: String) {
            initTitle = title
        }

        fun setTitleSize(size: Int) {
            titleSize = size
        }
    }

    /**
     * This state is shared by all callers for the life of the process.
     */
    companion object {
        private val main = Handler(Looper.getMainLooper())
        private val io = Executors.newSingleThreadExecutor()
        /**
         * Null until the first autoInstance; each later call replaces it.
         */
        private var instance: VelvaTro? = null
        /**
         * Sent as sdk_type; setSDKType overrides it.
         */
        private var sdkType = "android"
        private var plugin = false
        private var idSimpleMode = false
        private var simpleParameterMode = false
        private var userId = ""
        private var sessionId = ""

        /** The app's login screen, opened by a campaign page when no login callback is set. */
        var loginActivity: KClass<*>? = null
        /**
         * The setters are private, so the with* methods below are the only way to set these.
         * CampaignWebviewActivity and the Link* bridges read them when a page reports.
         */
        var loginListenerCallback: CampaignBuilder.LoginListenerCallback? = null
            private set
        var pointListenerCallback: CampaignBuilder.PointListenerCallback? = null
            private set
        var shareListenerCallback: CampaignBuilder.ShareListenerCallback? = null
            private set
        var regListenerCallback: CampaignBuilder.RegListenerCallback? = null
            private set
        var eventListenerCallback: CampaignBuilder.EventListenerCallback? = null
            private set
        var campaignCreateCallback: CampaignBuilder.CampaignCreateCallback? = null
            private set
        var campaignDestroyCallback: CampaignBuilder.CampaignDestroyCallback? = null
            private set
        private var redirectCallback: CampaignBuilder.RedirectListenerCallback? = null
        private var eventCallback: VelvaTroEvent.VelvaTroEventCallback? = null

        fun getRedirectListenerCallback() = redirectCallback

        fun setSDKType(type: String) {
            sdkType = type
        }

        fun setIsPlugin() {
            plugin = true
        }

        fun enableLogger() {
            VelvaTroLogger.enabled = true
        }

        fun setIdSimpleMode() {
            idSimpleMode = true
        }

        fun setSimpleParameterMode() {
            simpleParameterMode = true
        }

        /**
         * Sends the 32-bit String.hashCode of appSecret rather than the secret, and ignores the
         * answer. The app key is stored before the instance exists. Calling this again replaces
         * the instance but keeps the shared state.
         */
        fun autoInstance(application: Application, projectId: String, appKey: String, appSecret: String, userId: String) {
            AppPrefHelper.KEY_APPKEY = appKey
            this.userId = userId
            val sdk = VelvaTro(application, projectId)
            instance = sdk
            sdk.post("/register", JSONObject().put("app_secret_hash", appSecret.hashCode())) { _, _, _ -> }
        }

        /**
         * The user id changes even before autoInstance, but the request is sent only when an
         * instance exists.
         */
        fun setAppUser(userId: String, userLevel: String) {
            this.userId = userId
            instance?.post("/user", JSONObject().put("user_level", userLevel)) { _, _, _ -> }
        }

        fun setAppUserInfo(userId: String, nickName: String, avatar: String, tags: Array<String>, inviteCode: String) {
            this.userId = userId
            instance?.post("/user", JSONObject().put("nick_name", nickName).put("avatar", avatar)
                .put("tags", JSONArray(tags)).put("invite_code", inviteCode)) { _, _, _ -> }
        }

        fun activitySessionBuilder(activity: Activity?) = SessionBuilder(activity)

        fun customEvent(activity: Activity, eventId: String) = VelvaTroEvent(activity, eventId)

        /**
         * Without an instance, the failure goes to the event callback, if one is set, with
         * ERROR_NOT_INITIALIZED, and nothing is sent.
         */
        internal fun sendEvent(activity: Activity, name: String, data: JSONObject) {
            val sdk = instance
            if (sdk == null) {
                eventCallback?.onFailure(VelvaTroCode.ERROR_NOT_INITIALIZED.code, "autoInstance first")
                return
            }
            // The activity's local class name is sent as activity. On success,
            // EventResponse.fromJson of the body goes to the event callback; on failure, its code
            // and message go there.
            sdk.post("/event", JSONObject().put("event", name).put("activity", activity.localClassName).put("data", data)) { answer, code, msg ->
                if (answer != null) eventCallback?.onSuccess(EventResponse.fromJson(answer))
                else eventCallback?.onFailure(code, msg)
                // a scanned code's answer carries the campaign it stands for
                if (name == "code_search") answer?.optString("redirect_url")?.ifEmpty { null }?.let { Campaign.loadUrl(activity, it).build() }
            }
            // This runs right after post has copied userId into the payload, so the logout request
            // still names the old user and only later requests carry an empty id.
            if (name == "logout") userId = ""
        }

        /**
         * Each with* setter replaces the previous callback, so only one of each kind is kept.
         */
        fun withEventCallback(callback: VelvaTroEvent.VelvaTroEventCallback) {
            eventCallback = callback
        }

        fun withLoginListenerCallback(callback: CampaignBuilder.LoginListenerCallback) {
            loginListenerCallback = callback
        }

        fun withPointListenerCallback(callback: CampaignBuilder.PointListenerCallback) {
            pointListenerCallback = callback
        }

        fun withRedirectListenerCallback(callback: CampaignBuilder.RedirectListenerCallback) {
            redirectCallback = callback
        }

        fun withShareListenerCallback(callback: CampaignBuilder.ShareListenerCallback) {
            shareListenerCallback = callback
        }

        fun withRegListenerCallback(callback: CampaignBuilder.RegListenerCallback) {
            regListenerCallback = callback
        }

        fun withEventListenerCallback(callback: CampaignBuilder.EventListenerCallback) {
            eventListenerCallback = callback
        }

        fun withCampaignCreateCallback(callback: CampaignBuilder.CampaignCreateCallback) {
            campaignCreateCallback = callback
        }

        fun withCampaignDestroyCallback(callback: CampaignBuilder.CampaignDestroyCallback) {
            campaignDestroyCallback = callback
        }
    }
}
