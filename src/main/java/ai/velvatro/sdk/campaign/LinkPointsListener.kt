/*
 * Receives a JSON message from a WebView page, reads campaign and user fields from it, and
 * forwards them as ListenerPointProperties to the globally registered point callback. Parsing
 * failures are logged rather than thrown, so the callback still fires with whatever fields were
 * read.
 */
package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.properties.ListenerPointProperties
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.content.Context
import android.webkit.JavascriptInterface
import org.json.JSONException
import org.json.JSONObject

class LinkPointsListener(var context: Context) {
    @JavascriptInterface
    fun postMessage(message: String) {
        var campaignId = ""
        var campaignTitle = ""
        var campaignLang = ""
        var campaignUrl = ""
        var user = ""
        var position = 0
        try {
            // Fields parsed before a failure keep their values; the rest stay at their defaults.
            val responseJson = JSONObject(message)
            // campaign_id is optional; every later field is required, so a missing one throws
            // JSONException and stops reading the rest.
            if (responseJson.has("campaign_id")) {
                campaignId = responseJson.getString("campaign_id")
            }
            campaignTitle = responseJson.getString("campaign_title")
            campaignLang = responseJson.getString("campaign_lang")
            campaignUrl = responseJson.getString("campaign_url")
            user = responseJson.getString("user")
            // getInt also accepts a numeric string such as "3", but a non-numeric value throws.
            position = responseJson.getInt("position")
        } catch (exception: JSONException) {
            VelvaTroLogger.w("Parsing point listener content is occurs exception.${exception.message}")
        }
        val listenerPointProperties = ListenerPointProperties()
        listenerPointProperties.setCampaignId(campaignId).setCampaignTitle(campaignTitle)
            .setCampaignLang(campaignLang)
            .setCampaignUrl(campaignUrl).setUser(user).setPosition(position)
        // With no callback registered, the parsed properties are discarded.
        if (VelvaTro.pointListenerCallback != null) {
            VelvaTro.pointListenerCallback?.onSuccess(context, listenerPointProperties)
        }
    }
}
