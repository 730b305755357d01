package com.android.absbase.utils

import unnamed.AppHelper

/**
 * Density conversions against the application context, in whole pixels.
 */
object DensityUtils {
    @JvmStatic
    fun getDensity(): Float = DeviceUtils.getDensity(AppHelper.getContext())

    @JvmStatic
    fun dp2px(dp: Float): Int = DeviceUtils.dpToPxInt(dp)
}

typealias DimenUtils = DensityUtils
