package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.properties.ListenerEventProperties
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.content.Context
import android.webkit.JavascriptInterface
import org.json.JSONException
import org.json.JSONObject

/**
 * Exposed to page JavaScript; postMessage receives an event the page raises for the app and
 * forwards it to the registered event listener. Absent keys stay empty.
 */
class LinkEventListener(var context: Context) {
    @JavascriptInterface
    fun postMessage(message: String) {
        val properties = ListenerEventProperties()
        try {
            val json = JSONObject(message)
            properties.setArguments(json.optString("arguments"))
                .setScheme(json.optString("scheme"))
                .setCampaignUrl(json.optString("campaign_url"))
                .setAdditionalParam(json.optString("additional_param"))
                .setCampaignId(json.optString("campaign_id"))
                .setCampaignTitle(json.optString("campaign_title"))
                .setCampaignLang(json.optString("campaign_lang"))
                .setUser(json.optString("user"))
        } catch (exception: JSONException) {
            VelvaTroLogger.w("Parsing event listener content is occurs exception.${exception.message}")
        }
        VelvaTro.eventListenerCallback?.onSuccess(context, properties)
    }
}
