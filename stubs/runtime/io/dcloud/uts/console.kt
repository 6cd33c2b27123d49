// Stand-in for the UTS runtime's console and number helpers.
package io.dcloud.uts

object console {
    fun log(vararg messages: Any?) {
        println(messages.joinToString(" "))
    }
}

/** Script numbers print as integers when they are whole. */
fun Number.toString(radix: Int): String {
    val d = toDouble()
    return if (d == Math.floor(d) && !d.isInfinite()) java.lang.Long.toString(toLong(), radix) else d.toString()
}

fun Any?.toString_number_nullable(): String = (this as? Number)?.toString(10) ?: toString()
