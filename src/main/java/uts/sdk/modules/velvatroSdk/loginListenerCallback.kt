/*
 * Turns a login success from the campaign builder into a UTS callback with no arguments, then
 * closes the campaign screen.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.campaign.CampaignBuilder

import android.app.Activity
import android.content.Context

import io.dcloud.uts.UTSCallback

open class loginListenerCallback : CampaignBuilder.LoginListenerCallback {
    open var cbFunc: UTSCallback;

    constructor(callbackFunc : UTSCallback) {
        this.cbFunc = callbackFunc;
    }
    override fun onSuccess(campaignActivity: Context) {
        // The callback runs before finish(), and the cast on the next line throws if the context
        // given is not an Activity.
        this.cbFunc.invoke();
        (campaignActivity as Activity).finish();
    }
}
