package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * An item placed on the editing canvas: a picture, a text or a sticker layer. The canvas moves,
 * turns, scales and crops it through these calls; each kind of item handles the calls it needs
 * and leaves the others doing nothing.
 */
public interface BeanItem {
    int getType();

    RectF getBounds();

    float getRotation();

    Matrix getRotationMatrix();

    Integer getOriginalBitmapHashCode();

    void translate(float x, float y);

    void addRotation(float rotation);

    void scaleByPoints(float startX, float startY, float endX, float endY);

    void setIsTouch(boolean isTouch);

    void onDestroy();

    RectF getLeftHandle();

    RectF getRightHandle();

    RectF getBottomHandle();

    default Bitmap getBitmap() {
        return getResultBitmap();
    }

    default Bitmap getResultBitmap() {
        return null;
    }

    default Bitmap copyBitmap(boolean forceClone, boolean onlyMask) {
        return null;
    }

    default Bitmap getMaskBitmap(boolean left, boolean top) {
        return null;
    }

    default RectF getTopHandle() {
        return null;
    }

    default RectF getTopLeftHandle() {
        return null;
    }

    default RectF getTopRightHandle() {
        return null;
    }

    default RectF getBottomLeftHandle() {
        return null;
    }

    default RectF getBottomRightHandle() {
        return null;
    }

    default RectF getBottomRightHandle2() {
        return null;
    }

    default RectF getRightHandleRect() {
        return null;
    }

    default RectF getContentRect() {
        return getBounds();
    }

    default RectF getHandleBounds() {
        return getBounds();
    }

    default RectF getHitBounds() {
        return getBounds();
    }

    default RectF getLastBounds() {
        return getBounds();
    }

    default RectF getTouchBounds() {
        return getBounds();
    }

    default RectF getCropRect() {
        return null;
    }

    default void setCropRect(RectF rect, float xStart, float yStart) {
    }

    default boolean isCropping() {
        return false;
    }

    default boolean isFlipped() {
        return false;
    }

    default void clearState() {
    }

    default void moveTo(RectF destRegion, float downX, float downY) {
    }

    default void rotate(float originX, float originY, float x, float y) {
    }

    default void rotateByPoints(float centerX, float centerY, float touchX, float touchY) {
    }

    default void scale(float scale) {
    }

    default void setScale(float scale) {
    }

    default void setScale(boolean horizontal, float scale) {
    }

    default void setScaleX(float scaleX) {
    }

    default void setScaleY(float scaleY) {
    }

    default void resizeCornerTopLeft(float scale) {
    }

    default void resizeCornerTopRight(float scale) {
    }

    default void resizeCornerBottomLeft(float scale) {
    }

    default void resizeCornerBottomRight(float scale) {
    }

    default void stretchLeft(float distance) {
    }

    default void stretchTop(float distance) {
    }

    default void stretchRight(float distance) {
    }

    default void stretchBottom(float distance) {
    }

    default void setOpacity(float opacity) {
    }

    default void setOpacityFor(boolean mainSource, float opacity) {
    }

    default void setSecondaryOpacity(float opacity) {
    }

    default void updateSnapshot() {
    }
}
