/*
 * Turns a Velvatro event response into a nested JSON object and hands it to the stored script
 * callback. Link and device fields are copied as they are at the top level, while campaign and
 * inviting-user details each go into their own sub-object.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.events.VelvaTroEvent
import ai.velvatro.sdk.request.response.EventResponse

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

class eventCallback(callbackFunc: UTSCallback) : VelvaTroEvent.VelvaTroEventCallback {
    var cbFunc = callbackFunc
    override fun onSuccess(response: EventResponse) {
        val data = UTSJSONObject()
        data.set("linkHashId", response.linkHashId)
        data.set("blackBox", response.blackbox)
        data.set("deviceStatus", response.deviceStatus)
        data.set("linkData", response.linkData)
        data.set("campaignData", object : UTSJSONObject() {
            var campaignId: String = response.campaignData.campaignId
            var title: String = response.campaignData.title
            // Start, end and status are converted with toString, so the script always receives
            // text whatever their types are in the response.
            var start: String = response.campaignData.start.toString()
            var end: String = response.campaignData.end.toString()
            var status: String = response.campaignData.status.toString()
        })
        data.set("fromUser", object : UTSJSONObject() {
            var userId: String = response.fromUser.userId
            var inviteCode: String = response.fromUser.inviteCode
        })
        cbFunc.invoke(data)
    }

    override fun onFailure(code: Int, msg: String) {
    }
}
