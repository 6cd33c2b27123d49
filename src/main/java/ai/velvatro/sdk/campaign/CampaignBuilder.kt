/*
 * Builds the intent for CampaignWebviewActivity and starts it later on the main thread. The nested
 * interfaces are the callback types that VelvaTro stores through its with* methods. The campaign
 * activity and its bridges call them, each passing the campaign activity as the Context.
 */
package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.properties.CampaignCallbackProperties
import ai.velvatro.sdk.campaign.properties.ListenerEventProperties
import ai.velvatro.sdk.campaign.properties.ListenerPointProperties
import ai.velvatro.sdk.campaign.properties.ListenerRedirectProperties
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

/**
 * Opens a campaign page: build() starts CampaignWebviewActivity on the URL (with the campaign
 * language, when one is set) after the launch delay. The interfaces are what the page's bridges
 * report to the app.
 */
class CampaignBuilder(private val activity: Activity, private val url: String) {

    interface LoginListenerCallback {
        fun onSuccess(campaignActivity: Context)
    }

    interface RegListenerCallback {
        fun onSuccess(campaignActivity: Context)
    }

    interface PointListenerCallback {
        fun onSuccess(campaignActivity: Context, listenerPointProperties: ListenerPointProperties)
    }

    interface RedirectListenerCallback {
        fun onSuccess(campaignActivity: Context, listenerRedirectProperties: ListenerRedirectProperties)
    }

    interface ShareListenerCallback {
        fun onSuccess(campaignActivity: Context, listenerShareProperties: ListenerShareProperties)
    }

    interface EventListenerCallback {
        fun onSuccess(campaignActivity: Context, listenerEventProperties: ListenerEventProperties)
    }

    interface CampaignCreateCallback {
        fun onSuccess(campaignActivity: Context, campaignCallbackProperties: CampaignCallbackProperties)
    }

    interface CampaignDestroyCallback {
        fun onSuccess(campaignActivity: Context, campaignCallbackProperties: CampaignCallbackProperties)
    }

    /**
     * lang and launchDelay are read at call time. With lang "en", a page URL whose query is id=1
     * becomes one whose query is id=1&lang=en. appendQueryParameter encodes the value and adds a
     * second lang if the URL already has one.
     */
    fun build() {
        val lang = VelvaTro.Campaign.lang
        val page = if (lang.isEmpty()) url else Uri.parse(url).buildUpon().appendQueryParameter("lang", lang).build().toString()
        val intent = Intent(activity, CampaignWebviewActivity::class.java).putExtra(CampaignWebviewActivity.EXTRA_URL, page)
        // A new main-thread Handler waits launchDelay milliseconds. With 0, the start is still
        // posted, so it happens after the current call returns.
        Handler(Looper.getMainLooper()).postDelayed({ activity.startActivity(intent) }, VelvaTro.Campaign.launchDelay)
    }
}
