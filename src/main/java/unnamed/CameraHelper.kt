package unnamed

import android.content.Context
import android.hardware.camera2.CameraManager

/**
 * Gives the system camera service of the application.
 */
class CameraHelper private constructor(private val context: Context) {

    fun getCameraManager(): CameraManager? =
            context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager

    companion object {
        @Volatile
        private var instance: CameraHelper? = null

        @JvmStatic
        fun getInstance(context: Context): CameraHelper =
                instance ?: synchronized(this) {
                    instance ?: CameraHelper(context.applicationContext ?: context).also { instance = it }
                }
    }
}
