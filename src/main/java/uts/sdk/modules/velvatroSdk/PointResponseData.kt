/*
 * Copies the point event's campaign fields and position into a UTS JSON object, which
 * pointListenerCallback then passes to its UTS callback.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.campaign.properties.ListenerPointProperties

import io.dcloud.uts.UTSJSONObject

class PointResponseData : UTSJSONObject {

    var campaignTitle: String;
    var campaignLang: String;
    var campaignUrl: String;
    var user: String;
    var position: Int;

    /**
     * Each field is set once from the given properties, when the object is built.
     */
    constructor(properties: ListenerPointProperties): super() {
        this.campaignTitle = properties.campaignTitle
        this.campaignLang = properties.campaignLang
        this.campaignUrl = properties.campaignUrl
        this.user = properties.user
        this.position = properties.position
    }

}
