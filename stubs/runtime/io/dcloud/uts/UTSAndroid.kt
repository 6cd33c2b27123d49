// Stand-in for the uni-app UTS runtime's Android bridge: the host sets the page's activity, and
// dispatchers run blocks on background threads.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import java.util.concurrent.Executors

object UTSAndroid {
    /** The page's activity and the application, set by the host. */
    @JvmStatic
    var activity: Activity? = null

    @JvmStatic
    var application: Context? = null

    private val background = Executors.newCachedThreadPool()

    class Dispatcher {
        fun async(block: () -> Unit) {
            background.execute(block)
        }
    }

    fun getAppContext(): Context? = application ?: activity?.applicationContext

    fun getUniActivity(): Activity? = activity

    fun getDispatcher(name: String?): Dispatcher = Dispatcher()

    fun `typeof`(value: Any?): String = when (value) {
        null -> "null"
        is String -> "string"
        is Number -> "number"
        is Boolean -> "boolean"
        is Function<*> -> "function"
        else -> "object"
    }
}
