package com.syneno.function.camera

import android.util.DisplayMetrics
import unnamed.AppHelper

/**
 * Screen sizes in pixels, and the camera preview's size: the full width at 9:16.
 */
object CameraDisplay {

    private val metrics: DisplayMetrics
        get() = AppHelper.getContext().resources.displayMetrics

    @get:JvmName("screenWidthPx")
    val screenWidth: Int
        get() = metrics.widthPixels

    @get:JvmName("screenHeightPx")
    val screenHeight: Int
        get() = metrics.heightPixels

    val previewWidth: Int
        get() = screenWidth

    val previewHeight: Int
        get() = screenWidth * 16 / 9

    @JvmStatic
    fun getScreenWidth(): Int = screenWidth

    @JvmStatic
    fun getScreenHeight(): Int = screenHeight

    @JvmStatic
    fun getDisplayWidth(): Int = screenWidth

    @JvmStatic
    fun getDisplayHeight(): Int = screenHeight

    @JvmStatic
    fun width(): Int = screenWidth

    @JvmStatic
    fun height(): Int = screenHeight
}
