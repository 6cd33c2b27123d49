package ai.velvatro.sdk.network

import org.json.JSONObject

/**
 * How the SDK talks to the campaign service.
 */
abstract class NetworkInterface {
    abstract fun doGet(url: String)

    abstract fun doPost(url: String, payload: JSONObject): VelvaTroNetworkResponse
}
