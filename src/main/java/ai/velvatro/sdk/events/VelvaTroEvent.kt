package ai.velvatro.sdk.events

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.request.event.VelvaTroCustomProperties
import ai.velvatro.sdk.request.response.EventResponse
import android.app.Activity
import org.json.JSONObject

/**
 * One event to report: its name and data; build() sends it, and the service's answer reaches the
 * registered VelvaTroEventCallback.
 */
class VelvaTroEvent internal constructor(private val activity: Activity, private val name: String) {
    interface VelvaTroEventCallback {
        fun onSuccess(response: EventResponse)

        fun onFailure(code: Int, msg: String)
    }

    internal val data = JSONObject()

    fun setCustomProperties(properties: VelvaTroCustomProperties): VelvaTroEvent {
        data.put("custom", properties.toJson())
        return this
    }

    fun build() {
        VelvaTro.sendEvent(activity, name, data)
    }
}
