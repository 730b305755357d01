/*
 * Installs a click listener that drops clicks arriving too soon after the last accepted one; by
 * default the interval is the system double-tap timeout.
 */
package com.syneno.ui.view.camera

import android.view.View
import android.view.ViewConfiguration

object ViewClickThrottle {

    // Clicks arriving within throttleInterval ms of the last accepted one are dropped.
    fun setThrottledClickListener(
        view: View,
        onClickListener: View.OnClickListener,
        listenerEnabled: Boolean = true,
        throttleInterval: Int = ViewConfiguration.getDoubleTapTimeout()
    ) {
        view.setOnClickListener(ThrottledClickListener(listenerEnabled, throttleInterval, onClickListener))
    }

    private class ThrottledClickListener(
        private val enableThrottle: Boolean,
        private val throttleInterval: Int,
        private val listener: View.OnClickListener
    ) : View.OnClickListener {

        /**
         * Starts at 0, so the first click always passes. With a 300 ms interval, a click at 1000
         * ms is taken and one at 1200 ms is dropped.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View?) {
            // When throttling is off, every click is forwarded and no time is recorded.
            if (enableThrottle) {
                val now = System.currentTimeMillis()
                if (now - lastClickTime < throttleInterval) {
                    return
                }
                lastClickTime = now
            }
            listener.onClick(v)
        }
    }
}
