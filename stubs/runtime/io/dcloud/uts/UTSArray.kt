// Stand-in for the UTS runtime's script array.
package io.dcloud.uts

class UTSArray<E> : ArrayList<E>() {
    val length: Number
        get() = size

    fun forEach(callback: (E, Number) -> Unit) {
        for (i in indices) callback(this[i], i)
    }
}

fun <E> utsArrayOf(vararg items: E): UTSArray<E> = UTSArray<E>().apply { addAll(items) }
