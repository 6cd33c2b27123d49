/*
 * Wraps a redirect event's campaign fields, redirect type, app URL and optional reward details in
 * a UTS JSON object, which redirectListenerCallback passes to its UTS callback.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.campaign.properties.ListenerRedirectProperties
import ai.velvatro.sdk.deeplink.LinkDataProperties

import io.dcloud.uts.UTSJSONObject

class RedirectResponseData : UTSJSONObject {

    var campaignId: String;
    var campaignTitle: String;
    var campaignLang: String;
    var campaignUrl: String;
    var user: String;
    var type: Int;
    var appUrl: String;
    /**
     * The two reward fields are null whenever the event has no rewardInfo; the other fields are
     * always copied directly.
     */
    var rewardTitle: String?;
    var kvData: List<LinkDataProperties>?;

    constructor(properties: ListenerRedirectProperties): super() {
        this.campaignId = properties.campaignId
        this.campaignTitle = properties.campaignTitle
        this.campaignLang = properties.campaignLang
        this.campaignUrl = properties.campaignUrl
        this.user = properties.user
        this.type = properties.type
        this.appUrl = properties.appUrl
        // The safe call gives null here instead of throwing when rewardInfo is absent, and kvData
        // follows the same rule.
        this.rewardTitle = properties.rewardInfo?.title
        this.kvData = properties.rewardInfo?.kvData
    }

}
