/*
 * Opens a camera capture session on a device from a wrapped session configuration.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.SessionConfiguration;

class Camera2SessionCreator extends CaptureSessionCreatorBase {

    @Override
    public void createCaptureSession(CameraDevice cameraDevice, CaptureSessionConfig captureSessionConfig)
            throws CameraAccessException {
        // A null device fails fast here with NullPointerException.
        androidx.core.util.Preconditions.checkNotNull(cameraDevice);
        // The cast throws ClassCastException if the wrapped object is not a SessionConfiguration.
        SessionConfiguration sessionConfig =
                (SessionConfiguration) captureSessionConfig.unwrap();
        androidx.core.util.Preconditions.checkNotNull(sessionConfig);
        cameraDevice.createCaptureSession(sessionConfig);
    }
}
