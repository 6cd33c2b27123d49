package uts.sdk.modules.velvatroSdk

import android.app.Activity

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Every member lives in the companion object, so the script side reaches these entry points
 * statically and never needs an instance of this abstract class.
 */
abstract class VelvatroSdkByJs : VelvatroSdk() {
    companion object {
        /**
         * These fields copy the parent's values once, when the companion is first loaded; later
         * changes in VelvatroSdk do not show up here, and writes here do not reach VelvatroSdk.
         */
        var velvatroSDKIsInit: Boolean = VelvatroSdk.velvatroSDKIsInit
        var userID: String = VelvatroSdk.userID
        var userLevel: String = VelvatroSdk.userLevel
        var nickName: String = VelvatroSdk.nickName
        var avatar: String = VelvatroSdk.avatar
        var tags: UTSArray<String> = VelvatroSdk.tags
        var inviteCode: String = VelvatroSdk.inviteCode
        /**
         * Stays whatever VelvatroSdk held at load time; the event listener callback writes
         * VelvatroSdk.clickEventCampaignActivity, not this field.
         */
        var clickEventCampaignActivity: Activity? = VelvatroSdk.clickEventCampaignActivity

        /**
         * Each ByJs method forwards its arguments unchanged and adds no checks, so empty strings
         * and arrays reach VelvatroSdk as given.
         */
        fun autoInstanceByJs(projectID: String, appKey: String, appSecret: String) {
            VelvatroSdk.autoInstance(projectID, appKey, appSecret)
        }

        fun enableLoggerByJs() {
            VelvatroSdk.enableLogger()
        }

        fun setAppUserByJs(userID: String, userLevel: String) {
            VelvatroSdk.setAppUser(userID, userLevel)
        }

        fun setAppUserInfoByJs(
            userID: String,
            nickName: String,
            avatar: String,
            tags: UTSArray<String>,
            inviteCode: String
        ) {
            VelvatroSdk.setAppUserInfo(userID, nickName, avatar, tags, inviteCode)
        }

        fun setLangByJs(language: String) {
            VelvatroSdk.setLang(language)
        }

        fun setIdSimpleModeByJs() {
            VelvatroSdk.setIdSimpleMode()
        }

        fun setSimpleParameterModeByJs() {
            VelvatroSdk.setSimpleParameterMode()
        }

        fun loginByJs(
            userID: String,
            nickName: String,
            avatar: String,
            tags: UTSArray<String>,
            inviteCode: String
        ) {
            VelvatroSdk.login(userID, nickName, avatar, tags, inviteCode)
        }

        fun logoutByJs() {
            VelvatroSdk.logout()
        }

        fun registerByJs(
            userID: String,
            nickName: String,
            avatar: String,
            tags: UTSArray<String>,
            inviteCode: String
        ) {
            VelvatroSdk.register(userID, nickName, avatar, tags, inviteCode)
        }

        fun codeSearchByJs(code: String) {
            VelvatroSdk.codeSearch(code)
        }

        fun customEventByJs(eventID: String, customData: UTSJSONObject) {
            VelvatroSdk.customEvent(eventID, customData)
        }

        /**
         * The callback is handed over as is; any wrapping into an SDK listener happens inside
         * VelvatroSdk.
         */
        fun onWithEventCallbackByJs(callbackFunc: UTSCallback) {
            VelvatroSdk.onWithEventCallback(callbackFunc)
        }

        fun loadUrlByJs(url: String) {
            VelvatroSdk.loadUrl(url)
        }

        fun onWithEventListenerCallbackByJs(callbackFunc: UTSCallback) {
            VelvatroSdk.onWithEventListenerCallback(callbackFunc)
        }

        fun onWithPointListenerCallbackByJs(callbackFunc: UTSCallback) {
            VelvatroSdk.onWithPointListenerCallback(callbackFunc)
        }

        fun onWithRedirectListenerCallbackByJs(callbackFunc: UTSCallback) {
            VelvatroSdk.onWithRedirectListenerCallback(callbackFunc)
        }

        fun onWithShareListenerCallbackByJs(callbackFunc: UTSCallback) {
            VelvatroSdk.onWithShareListenerCallback(callbackFunc)
        }

        fun onWithLoginListenerCallbackByJs(callbackFunc: UTSCallback) {
            VelvatroSdk.onWithLoginListenerCallback(callbackFunc)
        }

        fun onWithRegListenerCallbackByJs(callbackFunc: UTSCallback) {
            VelvatroSdk.onWithRegListenerCallback(callbackFunc)
        }

        fun onWithCampaignCreateCallbackByJs(callbackFunc: UTSCallback) {
            VelvatroSdk.onWithCampaignCreateCallback(callbackFunc)
        }

        fun onWithCampaignDestroyCallbackByJs(callbackFunc: UTSCallback) {
            VelvatroSdk.onWithCampaignDestroyCallback(callbackFunc)
        }

        /**
         * The delay value is passed through without a range check, so zero or negative values go
         * straight to VelvatroSdk.
         */
        fun setLaunchCampaignDelayByJs(delayTime: Int) {
            VelvatroSdk.setLaunchCampaignDelay(delayTime)
        }

        fun loadDelayRedirectUrlByJs() {
            VelvatroSdk.loadDelayRedirectUrl()
        }

        fun closeCampaignPageByJs() {
            VelvatroSdk.closeCampaignPage()
        }

        fun setScreenOrientationAllByJs() {
            VelvatroSdk.setScreenOrientationAll()
        }

        fun setNightModeByJs(nightMode: Boolean) {
            VelvatroSdk.setNightMode(nightMode)
        }

        fun setInitTitleByJs(title: String) {
            VelvatroSdk.setInitTitle(title)
        }

        fun setTitleSizeByJs(titleSize: Int) {
            VelvatroSdk.setTitleSize(titleSize)
        }

        /**
         * The only wrapper that returns a value; the script gets VelvatroSdk's answer directly.
         */
        fun isUrlBelongVelvaTroByJs(url: String): Boolean {
           return VelvatroSdk.isUrlBelongVelvaTro(url)
        }

    }
}
