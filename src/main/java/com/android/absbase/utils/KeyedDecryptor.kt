package com.android.absbase.utils

/**
 * Holds the key for the app's encrypted built-in strings. Those strings are hidden on purpose and
 * are not decoded in this build (see README), so decrypt refuses.
 */
class KeyedDecryptor(private val key: ByteArray) {
    fun decrypt(crypt: ByteArray): String =
        throw UnsupportedOperationException("hidden strings are not decoded in this build")
}
