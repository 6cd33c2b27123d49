/*
 * Adapts the campaign builder's creation notice into a script callback: when onSuccess fires, the
 * stored UTSCallback gets a JSON object that holds only the campaign URL, and the context is not
 * used.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.campaign.CampaignBuilder
import ai.velvatro.sdk.campaign.properties.CampaignCallbackProperties

import android.content.Context

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

class campaignCreateCallback(callbackFunc: UTSCallback) : CampaignBuilder.CampaignCreateCallback {
    var cbFunc = callbackFunc
    override fun onSuccess(
        campaignActivity: Context,
        campaignCallbackProperties: CampaignCallbackProperties
    ) {
        cbFunc.invoke(
            object : UTSJSONObject() {
                var campaignUrl: String = campaignCallbackProperties.campaignUrl
            }
        )
    }
}
