package uts.sdk.modules.velvatroSdk

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Most members register a callback or set a flag; the callback argument lists in the comments give
 * the order in which values are passed.
 */
interface IVelvatroSdk {


    /**
     * 初始化、仅在要手动实现点击link时调用
     *
     * @param [projectID]
     * @param [appKey]
     * @param [appSecret]
     */
    fun autoInstance(projectID : String, appKey : String, appSecret : String)
    /**
     * 开启日志、主要用于调试是否是turbolink产生的点击和跳转
     */
    fun enableLogger()
    /**
     * 设置初始化title
     *
     * @param [title]
     */
    fun setInitTitle(title : String)
    /**
     * 设置页面title栏是否使用夜间模式
     *
     * @param [nightMode]
     */
    fun setNightMode(nightMode : Boolean)
    /**
     * 设置点击渠道的参数是否使用简洁形式，默认是繁琐形式
     */
    fun setSimpleParameterMode()
    /**
     * 立即上报app和用户信息
     *
     * @param [userID]
     * @param [nickName]
     * @param [avatar]
     * @param [tags]
     * @param [inviteCode]
     */
    fun setAppUserInfo(
      userID : String,
      nickName : String,
      avatar : String,
      tags : UTSArray<String>,
      inviteCode : String
    )
    /**
     * 上报用户
     *
     * @param [userID]
     * @param [userLevel]
     */
    fun setAppUser(userID : String, userLevel : String)
    /**
     * Set the launch campaign delay
     *
     * @param [delayTime]
     */
    fun setLaunchCampaignDelay(delayTime : Int)
    /**
     * app在展示推荐下载页监听
     *
     * @param [callbackFunc] - (userId) => {}
     */
    fun onWithRedirectListenerCallback(callbackFunc : UTSCallback)
    /**
     * 主要处理App积分变化事件回调，统一扣除积分/增加积分  和app结合紧密的APP待回调
     *
     * @param [callbackFunc] - (points, userId) => {}
     */
    fun onWithPointListenerCallback(callbackFunc : UTSCallback)
    /**
     * 统一分享事件回调接口
     *
     * @param [callbackFunc] - (hashId) => {}
     */
    fun onWithShareListenerCallback(callbackFunc : UTSCallback)
    /**
     * app在注册页展示监听
     *
     * @param [callbackFunc] - (userId, appId) => {}
     */
    fun onWithRegListenerCallback(callbackFunc : UTSCallback)
    /**
     * app在登录页展示监听
     *
     * @param [callbackFunc] - (userId) => {}
     */
    fun onWithLoginListenerCallback(callbackFunc : UTSCallback)
    /**
     * 记录Turbolink 专题页事件统计(打开、点击、安装、注册、登录、积分、分享)数量
     *
     * @param [callbackFunc] - (eventType, campaignId, userId, data) => {}
     */
    fun onWithEventListenerCallback(callbackFunc : UTSCallback)
    /**
     * app event(用于app 调取 h5)
     *
     * @param [callbackFunc] - (eventID, data) => {}
     */
    fun onWithEventCallback(callbackFunc : UTSCallback)
    /**
     * 关闭直达机提供的activity
     */
    fun closeCampaignPage()
    /**
     * 监听直达机回调 app 创建 launchcampaignactivity (仅 appkey 模式生效)
     *
     * @param [callbackFunc] - (activity, caller, webView) => {}
     */
    fun onWithCampaignCreateCallback(callbackFunc : UTSCallback)
    /**
     * 监听直达机回调 app 销毁 launchcampaignactivity (仅 appkey 模式生效)
     *
     * @param [callbackFunc] - (activity, caller, webView) => {}
     */
    fun onWithCampaignDestroyCallback(callbackFunc : UTSCallback)
    /**
     * 设置h5是否翻译为中文繁体或者英文
     *
     * @param [language] - 需要转换的目标语言(lang:zh-Hans、lang:zh-Hant、lang:en)
     */
    fun setLang(language : String)
    /**
     * 加载使用直达机预读的链接
     */
    fun loadDelayRedirectUrl()
    /**
     * 加载直达机链接
     *
     * @param [url]
     */
    fun loadUrl(url : String)
    /**
     * 会扫描二维码中的参数，并加载对应的活动 url
     *
     * @param [code]
     */
    fun codeSearch(code : String)
    /**
     * 设置直达机 Activity 屏幕支持所有方向
     */
    fun setScreenOrientationAll()
    /**
     * 确认url是否属于直达机链接
     *
     * @param [url]
     * @returns - true 和 false
     */
    fun isUrlBelongVelvaTro(url : String): Boolean
    /**
     * 设置显示的页面title字体大小
     *
     * @param [titleSize] - 不建议字号太小
     */
    fun setTitleSize(titleSize : Int)
    /**
     * 自定义事件上报
     *
     * @param [eventID]
     * @param [customData] - {"action":"active"}
     */
    fun customEvent(eventID : String, customData : UTSJSONObject)
    /**
     * 退出已登录用户
     */
    fun logout()
    /**
     * 立即上报无独立账户用户的注册
     *
     * @param [userID] - 用户ID
     * @param [nickName] - 显示用户名称
     * @param [avatar] - 头像地址
     * @param [tags] - 用户标签,字符串数组
     * @param [inviteCode] - 邀请码
     */
    fun register(
      userID : String,
      nickName : String,
      avatar : String,
      tags : UTSArray<String>,
      inviteCode : String
    )
    /**
     * 立即上报无独立账户用户的登录
     *
     * @param [userID] - 用户ID
     * @param [nickName] - 显示用户名称
     * @param [avatar] - 头像地址
     * @param [tags] - 用户标签,字符串数组
     * @param [inviteCode] - 邀请码
     */
    fun login(userID : String, nickName : String, avatar : String, tags : UTSArray<String>, inviteCode : String)
    /**
     * Counterpart of setSimpleParameterMode for user IDs; it takes no arguments and returns
     * nothing.
     */
    fun setIdSimpleMode()
}
