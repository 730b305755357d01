package com.syneno.utils

import android.content.Context

/**
 * dp to px conversions with the context's display density, rounded to the nearest pixel.
 */
object DensityUtils {
    @JvmStatic
    fun getDensity(context: Context): Float = context.resources.displayMetrics.density

    @JvmStatic
    fun dpToPxInt(context: Context, dp: Float): Int = (dp * getDensity(context) + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dpToPxInt(context, dp)

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = dpToPxInt(context, dp)

    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int =
        if (context == null) dp.toInt() else dpToPxInt(context, dp)
}
