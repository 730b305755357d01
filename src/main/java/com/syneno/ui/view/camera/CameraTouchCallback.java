/*
 * Receives camera item presses and releases with their CameraSettings, and raw move events.
 */
package com.syneno.ui.view.camera;

import android.view.MotionEvent;

import unnamed.CameraSettings;

public interface CameraTouchCallback {
    void onItemDown(CameraSettings cameraSettings);

    void onItemUp(CameraSettings cameraSettings);

    void onTouchMove(MotionEvent motionEvent);
}
