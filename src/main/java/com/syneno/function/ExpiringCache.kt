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
     * Each put schedules its own removal after delay milliseconds, one minute by default. Removal
     * goes by key, so it drops whatever value is then stored under that key.
     */
    fun put(key: String, data: Any, delay: Long = 60 * 1000L) {
        entries[key] = data
        scheduleExpiry(key, delay)
    }

    private fun scheduleExpiry(key: String, delay: Long) {
        val msg = Message.obtain()
        msg.what = 1
        msg.obj = key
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
