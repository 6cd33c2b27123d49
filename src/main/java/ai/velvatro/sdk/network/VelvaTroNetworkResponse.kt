package ai.velvatro.sdk.network

/**
 * A service answer: the HTTP status and the body text.
 */
class VelvaTroNetworkResponse(val responseCode: Int, val responseData: String) {
    var requestId: String = ""
        private set

    fun setRequestId(requestId: String) {
        this.requestId = requestId
    }
}
