package com.syneno.ui.view.camera

import com.android.absbase.utils.DeviceUtils
import unnamed.AppHelper

/**
 * The screen's size in pixels, for laying out the camera preview.
 */
object ScreenMetrics {
    val screenWidth: Int
        get() = DeviceUtils.getScreenWidth(AppHelper.getContext())

    val screenHeight: Int
        get() = DeviceUtils.getScreenHeight(AppHelper.getContext())

    fun width(): Int = screenWidth

    fun height(): Int = screenHeight
}
