/*
 * Finds the status bar height in pixels by reading an internal dimen id through reflection, and
 * caches it in a field that initialStatusBarHeight fills when the object is first used.
 */
package com.android.absbase.utils

import android.content.Context
import android.graphics.Color
import unnamed.AppHelper

object StatusBarUtils {

    private var cachedStatusBarHeight = 0

    private val TRANSPARENT = Color.parseColor("#00000000")

    private val FILL_VERTICAL = 0x00000070
    /**
     * Runs once when the object is first used, so AppHelper must be initialized by then.
     */
    private var initialStatusBarHeight = getStatusBarHeight(AppHelper.getContext())

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // A failed lookup leaves 0, so the next call retries; once positive, the value is kept for
        // any context.
        if (cachedStatusBarHeight <= 0) {
            try {
                val clazz = Class.forName("com.android.internal.R\$dimen")
                val obj = clazz.newInstance()
                val field = clazz.getField("status_bar_height")
                val x = Integer.parseInt(field.get(obj).toString())
                cachedStatusBarHeight = context.resources.getDimensionPixelSize(x)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return cachedStatusBarHeight
    }
}
