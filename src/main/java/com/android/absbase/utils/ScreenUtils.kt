package com.android.absbase.utils

import android.content.Context

object ScreenUtils {
    /** The height of the system navigation bar, 0 where the system declares none. */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val res = context.resources
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
