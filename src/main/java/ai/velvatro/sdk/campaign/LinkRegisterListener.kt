package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.VelvaTro
import android.content.Context
import android.webkit.JavascriptInterface

/**
 * Exposed to page JavaScript; postMessage ignores the message text and asks the app to register
 * the user.
 */
class LinkRegisterListener(var context: Context) {
    @JavascriptInterface
    fun postMessage(message: String) {
        VelvaTro.regListenerCallback?.onSuccess(context)
    }
}
