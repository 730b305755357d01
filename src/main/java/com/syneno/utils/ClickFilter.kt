package com.syneno.utils

import android.view.View

/**
 * Drops a second tap that comes too soon after the first, so a double tap opens a screen once.
 */
object ClickFilter {
    private const val DEFAULT_INTERVAL_MS = 500L
    private var lastClickTime = 0L
    private var lastViewId = View.NO_ID

    /** True when a tap on the same view came less than [intervalMillis] ago. */
    @JvmStatic
    @JvmOverloads
    fun isRapidClick(view: View?, intervalMillis: Long = DEFAULT_INTERVAL_MS): Boolean {
        val now = System.currentTimeMillis()
        val id = view?.id ?: View.NO_ID
        val rapid = id == lastViewId && now - lastClickTime in 0 until intervalMillis
        lastClickTime = now
        lastViewId = id
        return rapid
    }

    @JvmStatic
    fun isRapidClickWithDefault(view: View?): Boolean = isRapidClick(view, DEFAULT_INTERVAL_MS)
}
