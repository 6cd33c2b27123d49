/*
 * Bridges a uni-app UTS plugin to the VelvaTro Android SDK through static companion-object state.
 * User identity fields are cached on every setter, login and register call. autoInstance replays
 * the cached values once at init, and after that setAppUser and setAppUserInfo forward to the SDK
 * at once. Event and page methods need the current uni activity and do nothing when it is null.
 * Each listener method wraps a UTSCallback with a helper function and hands the result to the SDK.
 */
package uts.sdk.modules.velvatroSdk

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.request.event.VelvaTroCustomProperties
import android.app.Activity
import android.app.Application
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.resolveUTSKeyIterator
import io.dcloud.uts.toString_number_nullable
import io.dcloud.uts.utsArrayOf

abstract class VelvatroSdk: IVelvatroSdk {
    companion object {
        /**
         * Guards autoInstance so it runs once, and decides whether setAppUser and setAppUserInfo
         * only cache or also forward.
         */
        public var velvatroSDKIsInit: Boolean = false;
        /**
         * closeCampaignPage finishes this activity and then clears it.
         */
        public var clickEventCampaignActivity: Activity? = null;
        /**
         * These user fields are overwritten by setAppUser, setAppUserInfo, login and register, and
         * autoInstance reads them when it runs.
         */
        public var userID: String = "";
        public var userLevel: String = "";
        public var nickName: String = "";
        public var avatar: String = "";
        public var tags: UTSArray<String> = UTSArray<String>();
        public var inviteCode: String = "";

        fun autoInstance(projectID: String, appKey: String, appSecret: String) {
            // A second call does nothing, so a later projectID, appKey or appSecret is ignored.
            if(!velvatroSDKIsInit) {
                VelvaTro.setSDKType("uni-app");
                VelvaTro.setIsPlugin();
                // The current userID is passed at init, and a level cached by setAppUser before
                // autoInstance is sent right after it, so that call is carried into the SDK here.
                VelvaTro.autoInstance(UTSAndroid.getAppContext() as Application, projectID, appKey, appSecret, userID);
                if (userLevel.isNotEmpty()) VelvaTro.setAppUser(userID, userLevel);
                // This is sent on every init, even when no setter ran before, in which case it
                // carries empty strings and an empty tag array.
                VelvaTro.setAppUserInfo(userID, nickName, avatar, tags.toTypedArray(), inviteCode);
                // The flag is set before the session starts, so setters called from now on go
                // straight to the SDK.
                velvatroSDKIsInit = true;
                // The session is built on whatever uni activity is current at init time.
                VelvaTro.activitySessionBuilder(UTSAndroid.getUniActivity())
                    .isAutoInitialization(true)
                    .sessionInit();
            }
        }
        fun enableLogger() {
            VelvaTro.enableLogger();
        }
        fun setAppUser(userID: String,userLevel: String) {
            // The level is sent with the ID, so both must be given together even when only one
            // changes.
            this.userID = userID;
            this.userLevel = userLevel;
            // Before init the values are only cached, and autoInstance sends them.
            if(velvatroSDKIsInit) {
                VelvaTro.setAppUser(this.userID,this.userLevel);
            }
        }
        fun setAppUserInfo(userID: String,nickName: String,avatar: String,tags: UTSArray<String>,inviteCode: String) {
            // The tags field keeps the caller's array reference, and toTypedArray copies it into a
            // plain array only when sending.
            this.userID = userID;
            this.nickName = nickName;
            this.avatar = avatar;
            this.tags = tags;
            this.inviteCode = inviteCode;
            if(velvatroSDKIsInit) {
                VelvaTro.setAppUserInfo(
                    this.userID,
                    this.nickName,
                    this.avatar,
                    this.tags.toTypedArray(),
                    this.inviteCode
                );
            }
        }

        /**
         * This setter and the mode, delay and page-style setters below forward at once, with no
         * init check and no caching.
         */
        fun setLang(language: String) {
            VelvaTro.Campaign.setLang(language);
        }

        fun setIdSimpleMode() {
            VelvaTro.setIdSimpleMode();
        }
        fun setSimpleParameterMode() {
            VelvaTro.setSimpleParameterMode()	;
        }

        //登录事件
        fun login(userID: String,nickName: String, avatar: String, tags: UTSArray<String>,inviteCode: String) {
            // The cached fields change even when no activity exists and the event is dropped. An
            // init that has not run yet will still send these values.
            this.userID = userID;
            this.nickName = nickName;
            this.avatar = avatar;
            this.tags = tags;
            this.inviteCode = inviteCode;
            UTSAndroid.getUniActivity() ?.let { uniActivity ->
                VelvaTro.DefaultEvent.login(
                    uniActivity,
                    this.userID,
                    this.nickName,
                    this.avatar,
                    this.tags.toTypedArray(),
                    this.inviteCode
                )
                    .build();
            }
        }
        //登出事件
        fun logout() {
            // Logging out does not clear the cached user fields, so a later autoInstance would
            // still send the last user.
            UTSAndroid.getUniActivity() ?.let { uniActivity ->
                VelvaTro.DefaultEvent.logout(uniActivity).build();
            }
        }

        //注册事件
        fun register(userID: String,nickName: String, avatar: String, tags: UTSArray<String>,inviteCode: String) {
            // Same caching as login: the fields are kept even when the register event cannot be
            // sent.
            this.userID = userID;
            this.nickName = nickName;
            this.avatar = avatar;
            this.tags = tags;
            this.inviteCode = inviteCode;
            UTSAndroid.getUniActivity() ?.let { uniActivity ->
                VelvaTro.DefaultEvent.register(
                    uniActivity,
                    this.userID,
                    this.nickName,
                    this.avatar,
                    this.tags.toTypedArray(),
                    this.inviteCode
                ).build();
            }
        }
        //code 搜索事件
        fun codeSearch(code: String) {
            UTSAndroid.getUniActivity() ?.let { uniActivity ->
                VelvaTro.DefaultEvent.codeSearch(
                    uniActivity,
                    code
                ).build();
            }
        }
        //自定义事件
        fun customEvent(eventID: String,customData: UTSJSONObject) {
            // Only strings and numbers become properties. For {"name":"a","level":3,"vip":true},
            // "name" is added as is, "level" is turned into text, and "vip" is skipped with a log
            // line.
            var properties = VelvaTroCustomProperties();
            for(key in resolveUTSKeyIterator(customData)) {
                when(UTSAndroid.`typeof`(customData[key])) {
                    "string" -> {
                        properties.addKeyValue(key, customData[key] as String);
                    }
                    "number", "Int" -> properties.addKeyValue(key,customData[key].toString_number_nullable());
                    else -> console.log("key: ${key} value,It should be a string type.");
                }
            }
            // Properties are built before the activity check, so without an activity the work is
            // discarded and no event is sent.
            UTSAndroid.getUniActivity() ?.let { uniActivity ->
                VelvaTro.customEvent(uniActivity,eventID)
                    .setCustomProperties(properties).build();
            }
        }
        //事件回调
        fun onWithEventCallback(callbackFunc: UTSCallback) {
            // Each on... method below follows this pattern: it wraps the UTS callback with a
            // matching helper and passes it to the SDK.
            VelvaTro.withEventCallback(eventCallback(callbackFunc));
        }
        //加载链接
        fun loadUrl(url: String) {
            UTSAndroid.getUniActivity() ?.let { uniActivity ->
                VelvaTro.Campaign.loadUrl(uniActivity,url)
                    .build();
            }
        }

        //事件监听器

        fun onWithEventListenerCallback(callbackFunc: UTSCallback) {
            VelvaTro.withEventListenerCallback(eventListenerCallback(callbackFunc));
        }

        //Point 监听回调
        fun onWithPointListenerCallback(callbackFunc: UTSCallback) {
            VelvaTro.withPointListenerCallback(pointListenerCallback(callbackFunc));
        }

        //跳转监听回调
        fun onWithRedirectListenerCallback(callbackFunc: UTSCallback) {
            VelvaTro.withRedirectListenerCallback(redirectListenerCallback(callbackFunc));
        }

        //分享监听回调
        fun onWithShareListenerCallback(callbackFunc: UTSCallback) {
            VelvaTro.withShareListenerCallback(shareListenerCallback(callbackFunc));
        }

        //登录监听回调
        fun onWithLoginListenerCallback(callbackFunc: UTSCallback) {
            VelvaTro.withLoginListenerCallback(loginListenerCallback(callbackFunc));
        }

        //注册监听回调
        fun onWithRegListenerCallback(callbackFunc: UTSCallback) {
            VelvaTro.withRegListenerCallback(regListenerCallback(callbackFunc));
        }

        //活动页加载
        fun onWithCampaignCreateCallback(callbackFunc: UTSCallback) {
            VelvaTro.withCampaignCreateCallback(campaignCreateCallback(callbackFunc));
        }
        //活动页关闭
        fun onWithCampaignDestroyCallback(callbackFunc: UTSCallback) {
            VelvaTro.withCampaignDestroyCallback(campaignDestroyCallback(callbackFunc));
        }
        //设置活动启动延迟
        fun setLaunchCampaignDelay(delayTime: Int) {
            VelvaTro.Campaign.setLaunchCampaignDelay(delayTime);
        }
        fun loadDelayRedirectUrl() {
            // With no uni activity, the delayed redirect is not loaded.
            UTSAndroid.getUniActivity() ?.let { uniActivity ->
                VelvaTro.Campaign.loadDelayRedirectUrl(uniActivity);
            }
        }
        fun closeCampaignPage() {
            // The reference is cleared after finishing, so a second call does nothing.
            if(clickEventCampaignActivity != null) {
                clickEventCampaignActivity?.finish()
                clickEventCampaignActivity = null;
            }
        }
        //设置横竖屏
        fun setScreenOrientationAll() {
            VelvaTro.Campaign.setScreenOrientationAll();
        }
        //设置夜间模式
        fun setNightMode(nightMode: Boolean) {
            VelvaTro.Campaign.setNightMode(nightMode);
        }
        //设置初始标题
        fun setInitTitle(title: String) {
            VelvaTro.Campaign.setInitTitle(title);
        }
        //设置标题大小
        fun setTitleSize(titleSize: Int) {
             VelvaTro.Campaign.setTitleSize(titleSize);
        }
        //判断 URL 是否属于指定的平台
        fun isUrlBelongVelvaTro(url: String): Boolean {
            val velvaTroDomainItem: UTSArray<String> = utsArrayOf(
                "allapp",
                "allappf",
                "branchcn",
                "velvatro"
            )
            var returnValue: Boolean = false;
            // The loop does not stop at the first match. Later items can only set true again, so
            // the result is the same. An empty URL matches nothing and returns false.
            velvaTroDomainItem.forEach(fun (item: String, index: Number) {
                if (url.contains(item)) {
                    returnValue = true;
                }
            })
            return returnValue;
        }
        
    }
}
