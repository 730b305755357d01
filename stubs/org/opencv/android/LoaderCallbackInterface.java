// Stand-in for OpenCV's LoaderCallbackInterface, gone from the served OpenCV 4.9; see the class comment.
package org.opencv.android;

/**
 * Stand-in for OpenCV's loader callback interface, which the served OpenCV 4.9 no longer has (it
 * belonged to the OpenCV Manager route). Only the statuses the app reads.
 */
public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int MARKET_ERROR = 2;
    int INSTALL_CANCELED = 3;
    int INCOMPATIBLE_MANAGER_VERSION = 4;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
