/*
 * Receives JSON messages posted from a web page through a JavaScript bridge, reads campaign and
 * reward fields into local values, and hands them to the redirect callback registered with
 * VelvaTro, together with the stored context. Each call to postMessage parses its message on its
 * own, and the callback is invoked even when parsing fails.
 */
package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.properties.ListenerRedirectProperties
import ai.velvatro.sdk.campaign.properties.RewardInfoProperties
import ai.velvatro.sdk.deeplink.LinkDataProperties
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.content.Context
import android.webkit.JavascriptInterface
import org.json.JSONException
import org.json.JSONObject

class LinkRedirectListener(var context: Context) {
    /**
     * Only methods with this annotation can be called from JavaScript once the object is added to
     * a WebView.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        var campaignId = ""
        var user = ""
        var campaignTitle = ""
        var campaignUrl = ""
        var campaignLang = ""
        // If parsing stops before "type" is read, the callback receives 1.
        var type = 1
        var appUrl = ""
        var rewardInfo: RewardInfoProperties? = null
        var parseException: JSONException? = null

        try {
            // Each getString or getInt throws when its key is missing, so key order matters. For
            // example, a message lacking "campaign_title" still sets campaignId, but leaves lang,
            // url, user, type and appUrl at their defaults.
            val jsonObject = JSONObject(message)
            campaignId = jsonObject.getString("campaign_id")
            campaignTitle = jsonObject.getString("campaign_title")
            campaignLang = jsonObject.getString("campaign_lang")
            campaignUrl = jsonObject.getString("campaign_url")
            user = jsonObject.getString("user")
            type = jsonObject.getInt("type")
            appUrl = jsonObject.getString("app_url")

            // Created before the "reward_info" check, so a message without reward info yields an
            // empty object. Only a failure earlier in the block leaves it null.
            rewardInfo = RewardInfoProperties();
            if (jsonObject.has("reward_info")) {
                val rewardInfoObject = jsonObject.getJSONObject("reward_info")
                if(rewardInfoObject.has("title")) {
                    rewardInfo.setTitle(rewardInfoObject.getString("title"))

                    // "kv_data" is required once "title" exists. If it is missing, the throw
                    // leaves the title already set but no key-value list.
                    val kvDataArray = rewardInfoObject.getJSONArray("kv_data")
                    val kvDataList = ArrayList<LinkDataProperties>()
                    for (i in 0 until kvDataArray.length()) {
                        val kvDataObject = kvDataArray.getJSONObject(i)
                        kvDataList.add(
                            LinkDataProperties()
                                .setKey(kvDataObject.getString("key"))
                                .setValue(kvDataObject.getString("value"))
                        )
                    }
                    rewardInfo.setKvData(kvDataList)
                }
            }

        } catch (e: JSONException) {
            parseException = e;
        }

        // Fields parsed before a failure are kept; the rest stay at their defaults.
        if(parseException != null) {
            VelvaTroLogger.w("Parsing link redirect listener content is occurs exception." + parseException.message)
        }

        val listenerProperties: ListenerRedirectProperties = ListenerRedirectProperties()
            .setCampaignId(campaignId)
            .setCampaignTitle(campaignTitle)
            .setCampaignLang(campaignLang)
            .setCampaignUrl(campaignUrl)
            .setUser(user)
            .setType(type)
            .setAppUrl(appUrl)
            .setRewardInfo(rewardInfo)

        // When no callback is registered, the parsed result is dropped without notice.
        VelvaTro.getRedirectListenerCallback()?.onSuccess(context, listenerProperties)
    }
}
