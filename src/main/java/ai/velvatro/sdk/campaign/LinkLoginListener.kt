/*
 * Bridges a WebView page's posted message to login handling: the message text is ignored, and a
 * registered login callback takes priority over launching the configured login activity.
 */
package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface

class LinkLoginListener(var context: Context) {
    @JavascriptInterface
    fun postMessage(message: String) {
        val loginListenerCallback: CampaignBuilder.LoginListenerCallback? = VelvaTro.loginListenerCallback
        // The activity is started only when no callback is registered; launch failures are logged
        // instead of propagating to the JavaScript caller.
        if (VelvaTro.loginActivity != null && loginListenerCallback == null) {
            try {
                val intent = Intent(
                    context,
                    VelvaTro.loginActivity?.java
                )
                context.startActivity(intent)
            } catch (exception: Exception) {
                VelvaTroLogger.w("An exception occurred when invoking the login activity reference.${exception.message}")
            }
        }
        loginListenerCallback?.onSuccess(context)
    }
}
