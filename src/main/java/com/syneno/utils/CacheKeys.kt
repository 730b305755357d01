package com.syneno.utils

import java.security.MessageDigest

/**
 * Cache and file names derived from a path or URL: the lowercase hex MD5 of its UTF-8 bytes, so
 * the same input always gives the same name. Null for a null or empty input.
 */
object CacheKeys {

    @JvmStatic
    fun md5(text: String?): String? {
        if (text.isNullOrEmpty()) return null
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            sb.append(Character.forDigit((b.toInt() shr 4) and 0xf, 16))
            sb.append(Character.forDigit(b.toInt() and 0xf, 16))
        }
        return sb.toString()
    }
}
