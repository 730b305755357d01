/*
 * Keeps objects in memory under string keys in a ConcurrentHashMap, so any thread can read them.
 * It also acts as a Handler.Callback: a posted message with what == 1 and a String obj evicts that
 * key.
 */
package com.android.permissions.compat

import android.os.Handler
import android.os.Message
import java.util.concurrent.ConcurrentHashMap

object DataCache : Handler.Callback {
    private val cache: MutableMap<String, Any> = ConcurrentHashMap()

    // timeoutMs is not applied; entries are only removed by a message with what == 1
    fun cache(key: String, data: Any, timeoutMs: Long = 60000L) {
            cache[key] = data
    }

    fun get(key: String): Any? {
        return cache[key]
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 1) {
            val key = msg.obj as? String
            if (key != null) {
                cache.remove(key)
            }
        }
        // Every message is reported as handled, including ones with another what value.
        return true
    }
}
