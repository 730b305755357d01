/*
 * Groups small Kotlin extension helpers: safe closing, screen and foreground checks, nested JSON
 * lookup and conversion to plain maps and lists, lenient parsing and splitting, date formatting,
 * MD5, AES, CRC32 and URL joining. Many helpers catch failures and return a default, null or false
 * instead of throwing, while the AES helpers let exceptions reach the caller. The MiscUtils object
 * forwards to these extensions so Java code can call them as static methods.
 */
package com.android.absbase.utils

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import android.os.Process
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.io.Closeable
import java.security.MessageDigest
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.CRC32
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Any Throwable from close, including errors, is discarded.
 */
internal fun Closeable.closeSafe() {
    try {
        close()
    } catch (ignored: Throwable) {
    }
}

internal fun Context.isScreenOn(): Boolean = getSystemService(Context.POWER_SERVICE).let { if (it is PowerManager) it.isScreenOn else false }

internal fun Context.isForeground(): Boolean {
    return try {
        val am = getSystemService(Context.ACTIVITY_SERVICE).let { if (it is ActivityManager) it else null }
        val km = if (am == null) null else getSystemService(Context.KEYGUARD_SERVICE).let { if (it is KeyguardManager) it else null }
        // The result is true only when this process's entry in runningAppProcesses has foreground
        // importance, the keyguard is not restricting input and the screen is on. A missing
        // service, a null process list or no matching pid all give false.
        if (am == null || km == null) false else am.runningAppProcesses?.firstOrNull {
            Process.myPid() == it.pid
        }?.let {
            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    !km.inKeyguardRestrictedInputMode() &&
                    isScreenOn()
        } == true
    } catch (ignored: Throwable) {
        false
    }
}

/**
 * Looks up a nested value by a path such as "a/b/c".
 */
internal fun JSONObject.getBySiameseKeys(
        keys: String,
        separator: String = "/",
        fallback: (() -> Any)? = null
): Any? = getByKeysArray(keys.split(separator).toTypedArray(), fallback)

internal fun JSONObject.getByKeysArray(keys: Array<String>, fallback: (() -> Any)?): Any?
        = getByKeys(fallback, *keys)

/**
 * Walks nested JSONObjects along the given keys; returns the fallback's value when nothing is found.
 */
internal fun JSONObject.getByKeys(fallback: (() -> Any)?, vararg keys: String): Any? {

    var result: Any? = null
    // The first key is read from the receiver, and each later key needs the previous result to be
    // a JSONObject. With keys ["a","b"], {"a":{"b":1}} yields 1, but {"a":5} stops at the second
    // step and gives null.
    for (index in keys.indices) {
        val s = keys[index]
        if (index > 0 && result is JSONObject) {
            result = result.opt(s)
        } else if (index == 0) {
            result = this.opt(s)
        } else {
            result = null
            break
        }
    }

    // opt returns null for a missing key, so the fallback applies. An explicit JSON null is
    // returned as JSONObject.NULL, which is not null, so it is returned without the fallback.
    return result ?: fallback?.invoke()
}

internal fun <T> LiveData<T>.observer(observer: Observer<T>, owner: LifecycleOwner?) {
    // With an owner, the observer follows that lifecycle. Without one, it stays registered until
    // the caller removes it.
    if (owner != null) observe(owner, observer) else observeForever(observer)
}

/**
 * 为字符串的解析提供默认值
 */
internal fun parseInt(valueStr: String, defaultValue: Int)
        = try {
    // Characters up to and including space are trimmed, so " 42 " gives 42, while "4x" or an empty
    // string gives defaultValue.
    valueStr.trim { it <= ' ' }.toInt()
} catch (ignored: Exception) {
    defaultValue
}

/**
 * Unlike splitTrimed, trailing empty parts are kept: "a,b," split on "," gives ["a","b",""].
 */
internal fun splitTrimedAll(valueStr: String, split: String): Array<String>
        = valueStr.trim { it <= ' ' }.split(split.toRegex()).toTypedArray()

/**
 * Splits the trimmed string and drops trailing empty parts.
 */
internal fun splitTrimed(valueStr: String, split: String): Array<String>
        = valueStr.trim { it <= ' ' }.split(split.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

/**
 * The pattern also swallows spaces around each comma: "a , b,c" gives ["a","b","c"].
 */
internal fun splitCommaList(valueStr: String) = splitTrimed(valueStr, "\\s*,\\s*")

internal fun String.toDate(pattern: String)
        = if (isEmpty())
    null
else
    try {
        // Parsing with a ParsePosition returns null on failure instead of throwing, and it accepts
        // text that has extra characters after a matching prefix.
        SimpleDateFormat(pattern).parse(this, ParsePosition(0))
    } catch (ignored: Exception) {
        null
    }

/**
 * Uses the device's default locale and time zone.
 */
internal fun Long.formatDate(pattern: String = "yyyy-MM-dd HH:mm:ss")
        = SimpleDateFormat(pattern).format(Date(this))

/**
 * JSONArray -> List<Any?>
 */
internal fun JSONArray.toList(): ArrayList<Any?> = ArrayList<Any?>().apply {
    // Nested arrays and objects are converted recursively. JSONObject.NULL elements are added
    // unchanged.
    for (i in 0 until this@toList.length()) {
        var value: Any? = this@toList.opt(i)
        if (value is JSONArray) value = value.toList()
        else if (value is JSONObject) value = value.toMap()

        add(value)
    }
}

/**
 * JSONObject -> HashMap<String, Any?>
 */
internal fun JSONObject.toMap(): HashMap<String, Any?> = HashMap<String, Any?>().apply {
    this@toMap.keys().forEach {
        var value: Any? = this@toMap.opt(it)
        if (value is JSONObject) value = value.toMap()
        else if (value is JSONArray) value = value.toList()

        put(it, value)
    }
}

/**
 * Copies the keys of the given objects into this one; existing keys are replaced only when [overwrite] is true.
 */
internal fun JSONObject.merge(overwrite: Boolean, vararg jsonObjs: JSONObject) {
    jsonObjs.forEach { j ->
        j.keys().forEach {
            // return@forEach skips only the current key, so the other keys and objects are still
            // merged.
            if (!overwrite && this@merge.has(it)) return@forEach
            try {
                // If put throws, that key is left out and merging continues.
                this@merge.put(it, j.opt(it))
            } catch (ignored: Exception) {
            }
        }
    }
}

/**
 * Uses the standard Base64 alphabet with padding and no line breaks.
 */
internal fun ByteArray.toBase64(): String = java.util.Base64.getEncoder().encodeToString(this)

/**
 * Returns the 16-byte digest, or null if the digest cannot be created.
 */
internal fun ByteArray.toMD5Bytes(): ByteArray? = try {
    val md = MessageDigest.getInstance("MD5")
    md.update(this)
    md.digest()
} catch (e: Exception) {
    e.printStackTrace()
    null
}

@Throws(Exception::class)
internal fun ByteArray.aesEncrypt(key: ByteArray): ByteArray {
    // The key must be 16, 24 or 32 bytes, or init throws. ECB mode takes no IV, so a given key and
    // plaintext always give the same output.
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
    return cipher.doFinal(this)
}

@Throws(Exception::class)
internal fun ByteArray.aesDecrypt(key: ByteArray): ByteArray {
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"))
    return cipher.doFinal(this)
}

internal fun buildUrl(host: String, path: String): String {
    // Exactly one slash joins the parts: "host/" and "/path" give "host/path". Only one side's
    // slashes are removed at each end.
    return host.trimEnd('/') + "/" + path.trimStart('/')
}

internal fun ByteArray.toCrc32Long(): Long {
    val crc = CRC32()
    crc.update(this)
    return crc.value
}

@Throws(Exception::class)
internal fun ByteArray.toCrc32(): String {
    // The hex is not zero-padded, so a CRC of 0xabcd gives "abcd", not "0000abcd".
    return java.lang.Long.toHexString(toCrc32Long())
}

/** Splits on commas and trims each part. */
fun String.splitTrim(): Array<String> = splitCommaList(this)

/**
 * The helpers above under one name, taking the receiver as the first argument, for callers that
 * reach them as MiscUtils.x(...).
 */
object MiscUtils {
    // JvmOverloads also creates a Java overload that uses the default pattern.
    @JvmStatic
    @JvmOverloads
    fun formatDate(time: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String = time.formatDate(pattern)

    @JvmStatic
    fun toDate(value: String, pattern: String): Date? = value.toDate(pattern)

    @JvmStatic
    fun toMap(json: JSONObject): HashMap<String, Any?> = json.toMap()

    @JvmStatic
    fun toList(array: JSONArray): ArrayList<Any?> = array.toList()

    @JvmStatic
    fun merge(target: JSONObject, overwrite: Boolean, vararg jsonObjs: JSONObject) = target.merge(overwrite, *jsonObjs)

    @JvmStatic
    fun <T> observe(liveData: LiveData<T>, observer: Observer<T>, owner: LifecycleOwner?) = liveData.observer(observer, owner)

    @JvmStatic
    @JvmOverloads
    fun getBySiameseKeys(root: JSONObject, key: String, separator: String = "/"): Any? = root.getBySiameseKeys(key, separator)

    @JvmStatic
    fun isForeground(context: Context): Boolean = context.isForeground()

    @JvmStatic
    fun toBase64(bytes: ByteArray): String = bytes.toBase64()

    @JvmStatic
    fun splitCommaList(value: String): Array<String> = com.android.absbase.utils.splitCommaList(value)

    // Trailing empty parts are dropped, as in splitTrimed.
    @JvmStatic
    fun splitByRegex(value: String, regex: String): Array<String> = splitTrimed(value, regex)

    @JvmStatic
    fun buildUrl(host: String, path: String): String = com.android.absbase.utils.buildUrl(host, path)
}
