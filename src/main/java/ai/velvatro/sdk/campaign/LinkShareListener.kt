/*
 * Turns a share request from page JavaScript into ListenerShareProperties for the share callback
 * held by VelvaTro; CampaignWebviewActivity registers it under the name velvatroShare.
 */
package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.content.Context
import android.webkit.JavascriptInterface
import org.json.JSONException
import org.json.JSONObject

/**
 * Exposed to page JavaScript; postMessage receives what the page wants shared and forwards it to
 * the registered share callback. Absent keys stay empty.
 */
class LinkShareListener(var context: Context) {
    /**
     * WebView calls this on its own background thread, not the main thread, so the share callback
     * runs there too.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        val properties = ListenerShareProperties()
        try {
            val json = JSONObject(message)
            properties.setCampaignId(json.optString("campaign_id"))
                .setTargetScheme(json.optString("target_scheme"))
                .setNoInstallPrompt(json.optString("no_install_prompt"))
                .setShareLink(json.optString("share_link"))
                .setShareText(json.optString("share_text"))
                .setSharingText(json.optString("sharing_text"))
        } catch (exception: JSONException) {
            VelvaTroLogger.w("Parsing share listener content is occurs exception.${exception.message}")
        }
        // Reached even when the message is not JSON, in which case every field is empty.
        VelvaTro.shareListenerCallback?.onSuccess(context, properties)
    }
}
