package com.syneno.function.camera

/**
 * Screen width and height in pixels.
 */
object ScreenSize {

    fun getScreenWidth(): Int = CameraDisplay.getScreenWidth()

    fun getScreenHeight(): Int = CameraDisplay.getScreenHeight()
}
