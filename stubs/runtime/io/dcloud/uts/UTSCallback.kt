// Stand-in for the UTS runtime's handle on a script callback.
package io.dcloud.uts

abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}
