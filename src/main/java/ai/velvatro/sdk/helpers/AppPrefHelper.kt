package ai.velvatro.sdk.helpers

/**
 * The SDK's settings: where the campaign service is, how long a request may take, how often a
 * failed one is retried, and the app key (set by autoInstance) that authorizes the requests.
 */
object AppPrefHelper {
    /** The campaign service's base URL (https), set by the app. */
    @JvmField var BASE_URL = ""
    @JvmField var CONNECT_TIMEOUT = 10_000
    @JvmField var READ_TIMEOUT = 10_000
    @JvmField var MAX_RETRIES = 3
    @JvmField var RETRIES_INTERVAL = 1_000
    @JvmField var KEY_APPKEY = ""
}
