/*
 * Receives touch-down, move and up events as MotionEvents.
 */
package unnamed;

import android.view.MotionEvent;

public interface TouchEventListener {
    void onTouchDown(MotionEvent e);

    void onTouchMove(MotionEvent e);

    void onTouchUp(MotionEvent e);
}
