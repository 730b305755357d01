package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A two-finger gesture detector: it keeps the event the gesture started from and, on each
 * update, the vector between the first two fingers then and now, their pressures and the time
 * between the two events. Subclasses handle the events before and during the gesture.
 */
public abstract class BaseGestureDetector {
    protected final Context context;
    protected boolean gestureInProgress;
    protected MotionEvent prevEvent;
    protected MotionEvent currEvent;
    protected float prevPressure;
    protected float currPressure;
    protected long timeDelta;
    protected float prevFingerDiffX;
    protected float prevFingerDiffY;
    protected float currFingerDiffX;
    protected float currFingerDiffY;
    private final float edgeSlop;

    protected BaseGestureDetector(Context context) {
        this.context = context;
        this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /**
     * Events before the gesture has begun go to handleStartProgressEvent, later ones to
     * handleInProgressEvent. Every event is consumed, so the rest of the gesture keeps arriving.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (!gestureInProgress) {
            handleStartProgressEvent(action, event);
        } else {
            handleInProgressEvent(action, event);
        }
        return true;
    }

    protected abstract void handleStartProgressEvent(int action, MotionEvent event);

    protected abstract void handleInProgressEvent(int action, MotionEvent event);

    /**
     * Compares the event with prevEvent; both must hold at least two pointers.
     */
    protected void updateStateByEvent(MotionEvent curr) {
        final MotionEvent prev = prevEvent;
        if (currEvent != null) {
            currEvent.recycle();
        }
        currEvent = MotionEvent.obtain(curr);

        timeDelta = curr.getEventTime() - prev.getEventTime();
        currPressure = curr.getPressure(curr.getActionIndex());
        prevPressure = prev.getPressure(prev.getActionIndex());

        prevFingerDiffX = prev.getX(1) - prev.getX(0);
        prevFingerDiffY = prev.getY(1) - prev.getY(0);
        currFingerDiffX = curr.getX(1) - curr.getX(0);
        currFingerDiffY = curr.getY(1) - curr.getY(0);
    }

    /**
     * True while one of the first two fingers lies within the edge slop of the screen's border,
     * where touches are unreliable.
     */
    protected boolean isSloppyGesture(MotionEvent event) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float rightSlopEdge = metrics.widthPixels - edgeSlop;
        final float bottomSlopEdge = metrics.heightPixels - edgeSlop;
        final float offsetX = event.getRawX() - event.getX();
        final float offsetY = event.getRawY() - event.getY();
        for (int i = 0; i < 2 && i < event.getPointerCount(); i++) {
            final float x = event.getX(i) + offsetX;
            final float y = event.getY(i) + offsetY;
            if (x < edgeSlop || y < edgeSlop || x > rightSlopEdge || y > bottomSlopEdge) {
                return true;
            }
        }
        return false;
    }

    protected void resetState() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        gestureInProgress = false;
    }
}
