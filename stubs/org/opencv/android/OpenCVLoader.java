// Stand-in for OpenCV's Android helpers (OpenCVLoader), which the desktop OpenCV jar lacks; see the class comment.
package org.opencv.android;

import android.util.Log;

/**
 * Stand-in for OpenCV's Android loader: initDebug loads the desktop jar's native library for this
 * machine (nu.pattern.OpenCV, an extracted copy per class loader) and tells whether it loaded.
 */
public class OpenCVLoader {

    private static final String TAG = "OpenCV/StandIn";

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "OpenCV's native library did not load", e);
            return false;
        }
    }
}
