/*
 * Supplies CameraX with the Camera2 default configuration, falling back to a CameraXConfig built
 * with no options if that call throws.
 */
package unnamed

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig

interface CameraXConfigProvider : CameraXConfig.Provider {
    override fun getCameraXConfig(): CameraXConfig {
        return try {
            //camera-camera2
            Camera2Config.defaultConfig()
        } catch (e: Exception) {
            //camera-core
            CameraXConfig.Builder().build()
        }
    }
}
