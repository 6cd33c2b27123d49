/*
 * Installs Timber's debug tree so that Timber log calls reach Android's log.
 */
package com.elberix.nqsdk.jt

import timber.log.Timber

object LogUtil {

    fun initLog() {
        // Each call plants another tree, so calling this more than once duplicates every log line.
        Timber.plant(Timber.DebugTree())
    }
}
