// Stand-in for OpenCV's BaseLoaderCallback, gone from the served OpenCV 4.9; see the class comment.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for OpenCV's BaseLoaderCallback, which the served OpenCV 4.9 no longer has. A status
 * other than SUCCESS that the subclass passes on is logged; the app goes on without OpenCV.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    private static final String TAG = "OpenCV/StandIn";

    protected final Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.w(TAG, "OpenCV not loaded, status " + status);
        }
    }
}
