package ai.velvatro.sdk.request.event

import org.json.JSONObject

/**
 * The custom key/value pairs sent with a custom event.
 */
class VelvaTroCustomProperties {
    internal val values = LinkedHashMap<String, String>()

    fun addKeyValue(key: String, value: String): VelvaTroCustomProperties {
        values[key] = value
        return this
    }

    internal fun toJson(): JSONObject = JSONObject(values as Map<*, *>)
}
