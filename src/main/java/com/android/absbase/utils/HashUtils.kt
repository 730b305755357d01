/*
 * Turns strings or byte arrays into lowercase hex digests through MessageDigest, and fills a
 * 256-entry CRC lookup table when the object is first used.
 */
package com.android.absbase.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Hash digest helpers.
 */
object HashUtils {
    private val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    /**
     * Digest the given string with given algorithm.
     */
    @JvmStatic
    fun digestString(value: String?, algorithm: String = "MD5"): String? = value?.toByteArray()?.let { digest(it, algorithm) }

    /**
     * Decrypt data 'crypt' with 'key'.
     */
    @JvmStatic
    fun decryptWithKey(key: ByteArray, crypt: ByteArray): String = KeyedDecryptor(key).decrypt(crypt)

    /**
     * Returns null for null or empty input, and for an unknown algorithm after printing the stack
     * trace, so digestString("") also yields null.
     */
    @JvmStatic
    fun digest(bytes: ByteArray?, algorithm: String): String? {
        return if (bytes == null || bytes.isEmpty()) {
            null
        } else {
            try {
                val md = MessageDigest.getInstance(algorithm)
                md.update(bytes)
                toHex(md.digest())
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                null
            }

        }
    }

    private fun toHex(bytes: ByteArray?): String? {
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        // Two chars per byte, e.g. 32 chars for a 16-byte MD5 digest.
        val digest = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            val b = bytes[i].toInt()
            // High nibble goes first; masking after the shift drops sign extension, so byte 0xAB
            // (Int -85) gives 'a' (-85 shr 4 = -6, and 0xf = 10), then 'b'.
            digest[i * 2 + 1] = HEX_DIGITS[b and 0xf]
            digest[i * 2] = HEX_DIGITS[b shr 4 and 0xf]
        }
        return String(digest)
    }

    private const val CRC_POLY = -7661587058870466123L
    private const val ALL_ONES = -0x1L

    private val CRC_TABLE = LongArray(256)

    // Lookup table for a reflected 64-bit CRC
    init {
        for (i in 0..255) {
            var sc = i.toLong()
            for (j in 0..7) {
                sc = (sc shr 1) xor if (sc and 1L != 0L) CRC_POLY else 0L
            }
            CRC_TABLE[i] = sc
        }
    }

}
