package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns raw touch events into taps, drags, flings, pinches and two-finger turns and hands them to
 * a listener. Listeners handle the callbacks they need; the rest do nothing.
 */
public class GestureHelper {

    public interface GestureListener {
        default void onTouchStart(float x, float y) {
        }

        default boolean onDownConfirm(float x, float y) {
            return false;
        }

        default boolean canHandleTouch(float x, float y) {
            return true;
        }

        default void onPressSimple(float x, float y) {
        }

        default boolean onSingleTap(float x, float y) {
            return false;
        }

        default boolean onDoubleTap(float x, float y) {
            return false;
        }

        default void onLongPressEnd(float x, float y) {
        }

        default boolean onPanBegin(float x, float y) {
            return false;
        }

        default boolean beginDrag() {
            return false;
        }

        default boolean onJoin(float firstX, float firstY) {
            return false;
        }

        default boolean shouldIgnoreScroll(float firstX, float firstY) {
            return false;
        }

        /** dx and dy are the distance moved since the last call, as GestureDetector gives it. */
        default boolean onScroll(float firstX, float firstY, float dx, float dy, float curX, float curY) {
            return false;
        }

        /**
         * x and y are the point under the finger (a collage cell there is the swap target); dx and
         * dy are the distance since the last call as GestureDetector gives it (a cell pans its
         * picture by it), deltaX and deltaY the movement since the last call.
         */
        default boolean onScrollMove(float x, float y, float dx, float dy, float deltaX, float deltaY) {
            return false;
        }

        /** A two-finger turn, in degrees since the last call. */
        default boolean onScroll(float degrees) {
            return false;
        }

        default boolean onScaleStart(float scale) {
            return false;
        }

        default boolean onScale(float focusX, float focusY, float scale) {
            return false;
        }

        default boolean onScaleEnd() {
            return false;
        }

        default boolean shouldInterceptFling(float firstX, float firstY) {
            return false;
        }

        default boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        default void onScrollEnd(float x, float y) {
        }

        default void onSlideEnd(float x, float y) {
        }

        default void onPanEnd() {
        }

        default void endDrag() {
        }

        default void onAnimateBack() {
        }

        default void onTouchEnd(float x, float y) {
        }

        default void onGestureEnd() {
        }
    }

    private final GestureListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private float firstX;
    private float firstY;
    private boolean scrolling;
    private boolean scaling;
    private float lastAngle = Float.NaN;

    public GestureHelper(Context context, GestureListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                GestureHelper.this.listener.onPressSimple(e.getX(), e.getY());
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return GestureHelper.this.listener.onSingleTap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return GestureHelper.this.listener.onDoubleTap(e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                GestureHelper.this.listener.onLongPressEnd(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaling || e2.getPointerCount() > 1) {
                    return false;
                }
                GestureListener l = GestureHelper.this.listener;
                if (!scrolling) {
                    scrolling = true;
                    l.onPanBegin(firstX, firstY);
                    l.beginDrag();
                    l.onJoin(firstX, firstY);
                }
                if (l.shouldIgnoreScroll(firstX, firstY)) {
                    return false;
                }
                l.onScrollMove(e2.getX(), e2.getY(), distanceX, distanceY, -distanceX, -distanceY);
                return l.onScroll(firstX, firstY, distanceX, distanceY, e2.getX(), e2.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                GestureListener l = GestureHelper.this.listener;
                if (l.shouldInterceptFling(firstX, firstY)) {
                    return true;
                }
                return l.onFling(e1, e2, velocityX, velocityY);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                GestureHelper.this.listener.onScaleStart(detector.getScaleFactor());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return GestureHelper.this.listener.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                GestureHelper.this.listener.onScaleEnd();
            }
        });
    }

    public boolean handleTouch(MotionEvent event) {
        return onTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstX = x;
                firstY = y;
                scrolling = false;
                scaling = false;
                lastAngle = Float.NaN;
                listener.onTouchStart(x, y);
                listener.onDownConfirm(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                    if (!Float.isNaN(lastAngle) && angle != lastAngle) {
                        float delta = lastAngle - angle;
                        if (delta > 180f) {
                            delta -= 360f;
                        } else if (delta < -180f) {
                            delta += 360f;
                        }
                        listener.onScroll(delta);
                    }
                    lastAngle = angle;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastAngle = Float.NaN;
                break;
            default:
                break;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (scrolling) {
                listener.onScrollEnd(x, y);
                listener.onSlideEnd(x, y);
                listener.onPanEnd();
                listener.endDrag();
            }
            if (scaling) {
                listener.onAnimateBack();
            }
            listener.onTouchEnd(x, y);
            listener.onGestureEnd();
            scrolling = false;
            scaling = false;
        }
        return true;
    }
}
