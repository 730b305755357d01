package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;

/**
 * Opens a capture session on a camera device, in the way the platform level allows.
 */
abstract class CaptureSessionCreatorBase {
    public abstract void createCaptureSession(CameraDevice cameraDevice, CaptureSessionConfig captureSessionConfig)
            throws CameraAccessException;
}
