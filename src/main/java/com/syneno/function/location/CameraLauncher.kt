/*
 * Forwards three camera entry points to PhotoCaptureHelper.openCamera. Each one sets a different
 * photo-mode flag and capture mode. Each passes the scene string as the entrance.
 */
package com.syneno.function.location

import android.content.Context
import com.syneno.function.camera.PhotoCaptureHelper
import com.syneno.ui.fragment.CameraFragment

/**
 * 相机启动入口，委托给 [PhotoCaptureHelper]。
 */
object CameraLauncher {

    /**
     * 启动相机（拍照模式）。
     */
    fun launch(
        context: Context,
        requestCode: Int,
        enterScene: String,
        blockBack: Boolean = false
    ) {
        // Photo mode: isPhotoCameraModel is true and the mode comes from
        // CameraFragment.primaryCaptureMode(). blockBack is handed over under the name
        // imageCapture.
        PhotoCaptureHelper.openCamera(
            context,
            requestCode,
            true,                                         // isPhotoCameraModel
            mode = CameraFragment.primaryCaptureMode(),
            entrance = enterScene,
            imageCapture = blockBack
        )
    }

    /**
     * 启动相机（非拍照模式）。
     */
    fun openCamera(
        context: Context,
        requestCode: Int,
        enterScene: String,
        blockBack: Boolean = false
    ) {
        // Same call as launch, but with isPhotoCameraModel false and the secondary capture mode.
        PhotoCaptureHelper.openCamera(
            context,
            requestCode,
            false,                                        // isPhotoCameraModel
            mode = CameraFragment.secondaryCaptureMode(),
            entrance = enterScene,
            imageCapture = blockBack
        )
    }

    /**
     * 启动相机，拍好的照片交给个人报告。
     */
    fun startCamera(context: Context, requestCode: Int, fromPersonReport: Boolean, source: String) {
        // Passes two false positional flags, then fromPersonReport positionally. mode and
        // imageCapture are left to openCamera's defaults.
        PhotoCaptureHelper.openCamera(context, requestCode, false, false, fromPersonReport, entrance = source)
    }
}
