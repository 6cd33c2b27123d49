/*
 * Matches the creation adapter for campaign teardown: on onSuccess the stored UTSCallback gets a
 * JSON object holding just the campaign URL, and the context passed in is not used.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.campaign.CampaignBuilder
import ai.velvatro.sdk.campaign.properties.CampaignCallbackProperties

import android.content.Context

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

class campaignDestroyCallback(callbackFunc: UTSCallback) : CampaignBuilder.CampaignDestroyCallback {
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
