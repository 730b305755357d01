package unnamed;

import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * The cells of a collage, as the collage layout drives them with touch gestures.
 */
public class CollageGroup {

    /**
     * A cell's gesture callbacks; a cell handles those it needs, the others do nothing.
     */
    public interface Element {
        default void updateRects(RectF drawingRect, RectF modelRect) {
        }

        default boolean onScroll(float velocity) {
            return false;
        }

        default boolean onTouchStart(float x, float y) {
            return false;
        }

        default boolean canHandleTouch(float x, float y) {
            return false;
        }

        default boolean onScrollMove(float firstX, float firstY, float curX, float curY, float deltaX, float deltaY) {
            return false;
        }

        default boolean beginDrag() {
            return false;
        }

        default boolean onScale(float focusX, float focusY, float scale) {
            return false;
        }

        default void endDrag() {
        }

        default boolean shouldInterceptFling(float x, float y) {
            return false;
        }

        default void endTouch(float x, float y) {
        }

        default void onTouchEnd(float x, float y) {
        }

        default void onSlideEnd(float x, float y) {
        }

        default void animateScaleBack() {
        }

        default boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        default boolean shouldIgnoreScroll(float x, float y) {
            return false;
        }
    }
}
