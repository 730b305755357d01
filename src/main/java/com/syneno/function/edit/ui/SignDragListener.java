/*
 * Drags a sign view inside a FaceSignLayout. A touch-down inside the sign's hit rect starts a
 * drag, each move adds the finger's displacement to the sign type's point under the layout's
 * transform, and any other action ends the drag and publishes the sign type through the layout's
 * signTypes. After every handled event the view is raised and redrawn, and the layout is asked to
 * lay out again.
 */
package com.syneno.function.edit.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class SignDragListener implements View.OnTouchListener {
    final FaceSignLayout faceLayout;
    Rect hitRect = new Rect();

    SignDragListener(FaceSignLayout faceLayout) {
        this.faceLayout = faceLayout;
    }

    /**
     * Finger position from the previous event; each move measures its displacement from these.
     */
    private int lastX;
    private int lastY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only y is shifted into the parent's frame; x stays a raw screen coordinate. Example:
        // parent at screen y 200 and raw y 650 give y 450.
        int offsetY = 0;
        if (v.getParent() instanceof ViewGroup) {
            int[] locations = new int[2];
            ((ViewGroup) v.getParent()).getLocationOnScreen(locations);
            offsetY = locations[1];
        }

        int x = (int) event.getRawX();
        int y = (int) event.getRawY() - offsetY;
        SignView sign = (SignView) v;
        SignView.MarkerType type = sign.getType();
        Point point = type.getPoint(faceLayout.transform);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.getHitRect(hitRect);
                // Returning false here declines the gesture, so a touch outside the sign starts no
                // drag.
                if (!hitRect.contains(x, y)) {
                    return false;
                }
                sign.setMoved(true);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: lastX 100 and x 112 move point.x right by 12.
                point.x += x - lastX;
                point.y += y - lastY;
                lastX = x;
                lastY = y;
                break;
            // Up, cancel and any other action end the drag and report which sign type changed.
            default:
                sign.setMoved(false);
                faceLayout.signTypes.setValue(type);
                break;
        }
        v.bringToFront();
        v.invalidate();
        faceLayout.requestLayout();
        return true;
    }
}
