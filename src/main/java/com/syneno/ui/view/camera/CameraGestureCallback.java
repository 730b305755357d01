package com.syneno.ui.view.camera;

import android.view.MotionEvent;

/**
 * Gesture events from the camera view: begin, end, cancel, hold progress, scroll.
 */
public interface CameraGestureCallback {
    void onGestureBegin();

    void onGestureCancel();

    void onGestureEnd();

    void onHoldProgress(long elapsedMillis);

    void onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY);
}
