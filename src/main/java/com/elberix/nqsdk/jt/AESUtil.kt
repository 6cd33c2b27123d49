package com.elberix.nqsdk.jt

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The pen's frame cipher: AES with the protocol key, each 16-byte block on its own (ECB) and no
 * padding, so frames must be whole blocks.
 */
object AESUtil {
    val KEY: ByteArray = "JT-Pen-Frame-Key".toByteArray(Charsets.US_ASCII)

    fun encrypt(data: ByteArray, key: ByteArray): ByteArray = run(Cipher.ENCRYPT_MODE, data, key)

    fun decrypt(data: ByteArray, key: ByteArray): ByteArray = run(Cipher.DECRYPT_MODE, data, key)

    private fun run(mode: Int, data: ByteArray, key: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/ECB/NoPadding")
        cipher.init(mode, SecretKeySpec(key, "AES"))
        return cipher.doFinal(data)
    }
}
