/*
 * Relays a campaign page event to the script side. onSuccess copies the event's string properties
 * into a JSON object, stores the campaign context in VelvatroSdk's shared
 * clickEventCampaignActivity, and only then invokes the stored callback, so that field already
 * points at this page when the script runs.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.campaign.CampaignBuilder
import ai.velvatro.sdk.campaign.properties.ListenerEventProperties

import android.app.Activity
import android.content.Context

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

class eventListenerCallback(callbackFunc: UTSCallback) : CampaignBuilder.EventListenerCallback {
    var cbFunc = callbackFunc
    override fun onSuccess(campaignActivity: Context, listenerEventProperties: ListenerEventProperties) {
        // Each property becomes a field of this anonymous object, so the script reads the values
        // under these exact field names.
        val responseData = object : UTSJSONObject() {
            var arguments: String = listenerEventProperties.arguments
            var scheme: String = listenerEventProperties.scheme
            var campaignUrl: String = listenerEventProperties.campaignUrl
            var additionalParam: String = listenerEventProperties.additionalParam
            var campaignId: String = listenerEventProperties.campaignId
            var campaignTitle: String = listenerEventProperties.campaignTitle
            var campaignLang: String = listenerEventProperties.campaignLang
            var user: String = listenerEventProperties.user
        }
        // Remember the campaign page before handing the event to the script side
        VelvatroSdk.clickEventCampaignActivity = campaignActivity as Activity
        cbFunc.invoke(responseData)
    }
}
