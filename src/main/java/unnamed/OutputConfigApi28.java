package unnamed;

import android.annotation.TargetApi;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Build;
import android.view.Surface;

/**
 * The output of a camera session from API 28.
 */
@TargetApi(Build.VERSION_CODES.P)
class OutputConfigApi28 extends OutputConfigApi26 {
    OutputConfigApi28(Surface surface) {
        super(surface);
    }

    OutputConfigApi28(OutputConfiguration outputConfiguration) {
        super(outputConfiguration);
    }

    static OutputConfigApi28 wrapApi28(OutputConfiguration outputConfiguration) {
        return new OutputConfigApi28(outputConfiguration);
    }
}
