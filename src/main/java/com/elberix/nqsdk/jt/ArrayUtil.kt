package com.elberix.nqsdk.jt

/**
 * Byte helpers for the pen protocol and its advertising data.
 */
object ArrayUtil {
    /** Upper-case hex of the bytes; "null" for none. */
    fun toHex(data: ByteArray?): String = data?.joinToString("") { "%02X".format(it) } ?: "null"

    /** The int's four bytes, low byte first. */
    fun int2byte(value: Int): ByteArray = byteArrayOf(
        value.toByte(), (value shr 8).toByte(), (value shr 16).toByte(), (value shr 24).toByte()
    )
}
