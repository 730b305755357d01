package com.syneno.utils

import android.view.View

object ClickUtils {
    /** True for a second tap within 500 ms: the home cards open their feature once. */
    @JvmStatic
    fun isFastClick(view: View?): Boolean = ClickFilter.isRapidClickWithDefault(view)
}
