/*
 * Contract for a component that consumes touch events, reports through a listener and a callback,
 * and exposes its pressed and enabled state.
 */
package unnamed;

import android.view.MotionEvent;

public interface TouchHandler {

    void setListener(final TouchHandlerListener listener);

    void setCallback(final TouchEventListener callback);

    boolean onTouchEvent(final MotionEvent event);

    boolean isPressed();

    boolean isEnabled();

}
