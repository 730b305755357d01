package com.syneno.function.location

import android.content.Context
import com.syneno.function.camera.PhotoCaptureHelper
import com.syneno.ui.fragment.CameraFragment

/**
 * 打开带 AR 贴纸栏的相机（拍照模式）。
 */
object ArCameraLauncher {

    fun startCamera(context: Context, requestCode: Int, enterScene: String) {
        PhotoCaptureHelper.openCamera(context, requestCode, mode = CameraFragment.defaultMode(), entrance = enterScene)
    }
}
