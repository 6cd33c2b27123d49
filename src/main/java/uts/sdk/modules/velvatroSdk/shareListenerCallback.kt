/*
 * Turns a share event into a ShareResponseData and hands it to a UTS callback, after storing the
 * campaign activity in the shared VelvatroSdk field.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.campaign.CampaignBuilder
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties

import android.app.Activity
import android.content.Context

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class shareListenerCallback : CampaignBuilder.ShareListenerCallback {
    open var cbFunc: UTSCallback;

    constructor(callbackFunc : UTSCallback) {
        this.cbFunc = callbackFunc;
    }
    override fun onSuccess(campaignActivity: Context, listenerShareProperties: ListenerShareProperties) {
        val data: UTSJSONObject = ShareResponseData(listenerShareProperties);
        // The field is set before the callback runs, so it holds this activity during the
        // callback; the activity stays open here, and the cast throws for a non-Activity context.
        VelvatroSdk.clickEventCampaignActivity = campaignActivity as Activity
        this.cbFunc.invoke(data)
    }
}
