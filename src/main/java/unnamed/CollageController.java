package unnamed;

import android.annotation.TargetApi;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Build;
import android.view.Surface;

/**
 * The output of a camera session from API 24: wraps a framework {@link OutputConfiguration}.
 */
@TargetApi(Build.VERSION_CODES.N)
class CollageController implements OutputConfigurationCompat.OutputConfigurationImpl {
    final OutputConfiguration outputConfiguration;

    CollageController(Surface surface) {
        this(new OutputConfiguration(surface));
    }

    CollageController(OutputConfiguration outputConfiguration) {
        this.outputConfiguration = outputConfiguration;
    }

    static CollageController wrapApi24(OutputConfiguration outputConfiguration) {
        return new CollageController(outputConfiguration);
    }

    @Override
    public Object getOutputConfiguration() {
        return outputConfiguration;
    }

    @Override
    public Surface getSurface() {
        return outputConfiguration.getSurface();
    }

    /**
     * A physical camera is chosen only from API 28; the framework has no getter for it.
     */
    @Override
    public String getPhysicalCameraId() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CollageController
                && outputConfiguration.equals(((CollageController) obj).outputConfiguration);
    }

    @Override
    public int hashCode() {
        return outputConfiguration.hashCode();
    }
}
