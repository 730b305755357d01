package com.syneno.ui.view.camera;

import android.view.MotionEvent;

/**
 * Gesture events from the camera view: begin, end, cancel, hold timeout, scroll.
 */
public interface CameraGestureCallback {
    void onGestureBegin();

    void onGestureCancel();

    void onGestureEnd();

    void onHoldTimeout(long j);

    void onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2);
}
