package com.syneno.function

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps each entry until it is taken or its delay runs out.
 */
object ExpiringCache : Handler.Callback {

    private val entries = ConcurrentHashMap<String, Any>()

    private val expiryHandler = Handler(Looper.getMainLooper(), this)

    /**
     * Each put schedules its own removal after delay milliseconds, one minute by default. A put
     * under the same key replaces the removal still pending for it.
     */
    fun put(key: String, data: Any, delay: Long = 60 * 1000L) {
        entries[key] = data
        scheduleExpiry(key, delay)
    }

    private fun scheduleExpiry(key: String, delay: Long) {
        val token = key.intern()
        expiryHandler.removeMessages(1, token)
        val msg = Message.obtain()
        msg.what = 1
        msg.obj = token
        expiryHandler.sendMessageDelayed(msg, delay)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg?.what) {
            1 -> (msg.obj as? String)?.let { entries.remove(it) }
        }
        return true
    }

    /**
     * Taking removes the entry, so a second take returns null.
     */
    fun take(key: String): Any? {
        return entries.remove(key)
    }
}
