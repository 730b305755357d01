/*
 * Passes one value from a setting thread to waiting threads: the first setValue stores it and
 * opens a one-count latch, and awaitValue blocks until then or until the timeout.
 */
package com.android.absbase.utils

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class BlockingValue<E> @JvmOverloads constructor(name: String? = null) {
    private var value: E? = null
    private var name: String? = null
    private val lock = Any()
    private val latch = CountDownLatch(1)

    init {
        this.name = if (name == null) BlockingValue::class.java.name else name
    }

    fun setValue(newValue: E?) {
        synchronized(lock) {
            // Only the first call stores; later ones find the count at zero and are ignored.
            if (latch!!.getCount() > 0) {
                value = newValue
                latch!!.countDown()
            }
        }
    }

    fun awaitValue(default: E?, timeoutMillis: Long): E? {
        try {
            if (latch!!.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                return value
            }
        } catch (ie: InterruptedException) {
            val s = "get() : Interrupted after $timeoutMillis ms"
        }

        return default
    }
}
