/*
 * Copies a share event's campaign id, target scheme, prompt text, link and texts into a UTS JSON
 * object, which shareListenerCallback passes to its UTS callback.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.campaign.properties.ListenerShareProperties

import io.dcloud.uts.UTSJSONObject

class ShareResponseData : UTSJSONObject {

    var campaignId: String;
    var targetScheme: String;
    var noInstallPrompt: String;
    var shareLink: String;
    var shareText: String;
    var sharingText: String;

    /**
     * All six fields are copied as they are, with no defaults or checks.
     */
    constructor(properties: ListenerShareProperties): super() {
        this.campaignId = properties.campaignId
        this.targetScheme = properties.targetScheme
        this.noInstallPrompt = properties.noInstallPrompt
        this.shareLink = properties.shareLink
        this.shareText = properties.shareText
        this.sharingText = properties.sharingText
    }

}
