package ai.velvatro.sdk.utils

import android.util.Log

/**
 * The SDK's log, silent until VelvaTro.enableLogger; warnings and errors always go out.
 */
object VelvaTroLogger {
    private const val TAG = "VelvaTro"
    var enabled = false

    fun v(message: String) {
        if (enabled) Log.v(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
