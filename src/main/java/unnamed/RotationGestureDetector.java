/*
 * Turns two-finger touch events into rotation callbacks. When a second finger goes down, the
 * detector resets, records the event and decides whether the gesture is sloppy. Once the gesture
 * is not sloppy it calls onRotationBegin, and that result marks the gesture as in progress. While
 * the gesture is in progress, moves report onRotate, and a cancel or a lifted finger ends it.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

public class RotationGestureDetector extends BaseGestureDetector {

    private final Listener listener;

    private boolean started;

    public RotationGestureDetector(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Gives the angle in degrees between the previous and current finger vectors. For example, a
     * previous vector (1,0) gives 0 and a current vector (0,1) gives π/2, so the result is -90.
     */
    public float getRotation() {
        final double angle = Math.atan2(prevFingerDiffY, prevFingerDiffX) - Math.atan2(currFingerDiffY, currFingerDiffX);
        return (float) (angle * 180 / Math.PI);
    }

    @Override
    protected void handleStartProgressEvent(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // At least the second finger is on screen now
                resetState();
                prevEvent = MotionEvent.obtain(event);
                timeDelta = 0;
                updateStateByEvent(event);
                // started stays true while the gesture still counts as sloppy, and begin is
                // reported only once it is not.
                started = isSloppyGesture(event);
                if (!started) {
                    gestureInProgress = listener.onRotationBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A sloppy start is checked again on every move, so rotation can begin later once
                // the fingers settle.
                if (started) {
                    started = isSloppyGesture(event);
                    if (!started) {
                        gestureInProgress = listener.onRotationBegin(this);
                    }
                }
                break;
        }
    }

    @Override
    protected void resetState() {
        super.resetState();
        started = false;
    }

    @Override
    protected void handleInProgressEvent(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                // onRotationEnd is called only if the gesture was not left sloppy, but state is
                // reset either way.
                if (!started) {
                    listener.onRotationEnd(this);
                }
                resetState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                updateStateByEvent(event);
                if (!started) {
                    listener.onRotationEnd(this);
                }
                resetState();
                break;
            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);

                // Only act once the current-to-previous pressure ratio exceeds 0.67
                if (currPressure / prevPressure > 0.67f) {
                    // prevEvent is replaced only when the listener returns true, so moves it does
                    // not consume keep measuring from the older event. The old event is recycled
                    // before it is replaced.
                    if (listener.onRotate(this)) {
                        prevEvent.recycle();
                        prevEvent = MotionEvent.obtain(event);
                    }
                }
                break;
        }
    }

    public interface Listener {

        boolean onRotationBegin(RotationGestureDetector detector);

        boolean onRotate(RotationGestureDetector detector);

        void onRotationEnd(RotationGestureDetector detector);

    }

}
