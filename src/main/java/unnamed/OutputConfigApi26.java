package unnamed;

import android.annotation.TargetApi;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Build;
import android.view.Surface;

/**
 * The output of a camera session from API 26.
 */
@TargetApi(Build.VERSION_CODES.O)
class OutputConfigApi26 extends CollageController {
    OutputConfigApi26(Surface surface) {
        super(surface);
    }

    OutputConfigApi26(OutputConfiguration outputConfiguration) {
        super(outputConfiguration);
    }

    static OutputConfigApi26 wrapApi26(OutputConfiguration outputConfiguration) {
        return new OutputConfigApi26(outputConfiguration);
    }
}
