/*
 * An editable animated image on a canvas. It holds two animation sources opened from the same
 * path, an unrotated crop rect, a separate rotation angle in degrees, and seven handle touch areas
 * derived from the rect. The constructor sizes the image from the source's dimensions times the
 * scale, clamps it into a fit box, centers it in the given bounds and starts playback. After that,
 * each frame delivered through u replaces the displayed bitmap and notifies the change listener.
 * The gesture methods change cropRect or rotation, and most of them then rebuild the handles and
 * copy cropRect into boundsRect. Rotation is never baked into the rect; it is applied around the
 * rect's center only when needed.
 */
package com.syneno.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.kooky.R;

import pl.droidsonroids.gif.B.B_2;

import unnamed.AngleUtil;
import unnamed.AnimatedImage;
import unnamed.AppHelper;
import unnamed.BeanItem;
import unnamed.BitmapUtils;
import unnamed.GifFile;
import unnamed.Line2D;

/**
 * startAnimation hands this object to mainSource.setOnFrameListener, which is how frames reach u.
 */
public class ImageItem implements BeanItem, B_2 {
    /**
     * Degrees, as passed to Matrix.postRotate. It starts at 0 and is only ever added to, so it is
     * not wrapped and can pass 360 or go below 0.
     */
    private float rotation;
    /**
     * Each handle is a square of side 2 * operationButtonSize centered on a corner or edge
     * midpoint of cropRect. There are seven, with no bottom-left one.
     */
    private RectF bottomHandle, topHandle;
    private RectF leftHandle, rightHandle;
    private RectF topRightHandle, topLeftHandle;
    private RectF bottomRightHandle;

    /**
     * Replaced by a new instance in setScale and in the stretch methods, and edited in place
     * elsewhere. Getters hand out copies, so outside code never holds this object.
     */
    private RectF cropRect;
    /**
     * Always the same object, because every update goes through set() and copies cropRect into it;
     * getBounds exposes it directly.
     */
    private RectF boundsRect;
    /**
     * Static fields are resolved once, when the class is initialized, so the context from
     * AppHelper must be usable before any ImageItem is first touched.
     */
    public static final int minScaleWidth = AppHelper.
            getContext().getResources().
            getDimensionPixelSize(R.dimen.scale_smallest_size);
    /**
     * Upper width limit, checked only by setScale; the stretch methods test the lower limit only.
     */
    public static final float maxScaleWidth = BitmapUtils.maxBitmapSize;
    /**
     * Half the side of each handle square, not the full side.
     */
    public static final int operationButtonSize = AppHelper.
            getContext().getResources().
            getDimensionPixelSize(R.dimen.image_edit_operation_button_size);

    /**
     * Set only in the constructor, so later scaling or stretching does not change these values.
     */
    public int scaledWidth, scaledHeight;
    /**
     * Fit box used by clampSize; half of BitmapUtils.maxBitmapSize on each side.
     */
    private int fitWidth = BitmapUtils.maxBitmapSize / 2;
    private int fitHeight = BitmapUtils.maxBitmapSize / 2;
    /**
     * Stored by setOpacity and setOpacityFor; this class itself does not use it when drawing.
     */
    private float opacity;
    private float secondaryOpacity;

    /**
     * Reused by getRotationMatrix, so every caller gets the same instance, and it is overwritten
     * on each call.
     */
    private Matrix matrix;

    private OnChangeListener changeListener;

    /**
     * The order is required. The scaled size needs the source dimensions, clampSize must run
     * before centerInRect because centering uses the clamped size, and playback starts last, once
     * the rect and handles exist.
     */
    public ImageItem(RectF bounds, String path, boolean loop, float scale) {
        boundsRect = new RectF();
        this.path = path;
        // Overrides the field initializer of 1.0f, which runs before this body.
        this.scale = scale;
        rotation = 0;

        matrix = new Matrix();

        cropRect = new RectF();
        bottomRightHandle = new RectF();
        topLeftHandle = new RectF();
        topRightHandle = new RectF();

        leftHandle = new RectF();
        topHandle = new RectF();
        rightHandle = new RectF();
        bottomHandle = new RectF();

        touched = false;

        opacity = 1.0f;
        secondaryOpacity = 1.0f;

        looping = loop;
        // Two separate sources are opened on one path. startAnimation plays mainSource, while
        // getFrame reads by index from frameSource.
        if (looping) {
            mainSource = new GifFile(path, true);
            frameSource = new GifFile(path, true);
        } else {
            mainSource = new GifFile(path);
            frameSource = new GifFile(path);
        }
        // Gives getBitmap a frame before the first frame callback arrives.
        bitmap = mainSource.getCurrentFrame();

        // The int casts truncate: a 333-pixel side at scale 1.5 gives 499, not 500.
        scaledWidth = (int) (mainSource.getWidth() * scale);
        scaledHeight = (int) (mainSource.getHeight() * scale);
        clampSize();
        centerInRect(bounds);
        startAnimation();
    }

    /**
     * Builds cropRect so its size equals the scaled size and it is centered in bounds.
     */
    private void centerInRect(RectF bounds) {
        float xGap, yGap;

        // The gaps go negative when the image is larger than the bounds; the rect then overhangs
        // both sides equally. For example, bounds 0..1000 wide with scaledWidth 400 give a gap of
        // 300, so the rect spans 300..700.
        xGap = (bounds.width() - scaledWidth) / 2.0f;
        yGap =(bounds.height() - scaledHeight) / 2.0f;

        cropRect.left = bounds.left + xGap;
        cropRect.top = bounds.top + yGap;
        cropRect.right = bounds.right - xGap;
        cropRect.bottom = bounds.bottom - yGap;

        // boundsRect must match cropRect before the handles are derived from it.
        boundsRect.set(cropRect);

        updateHandles();
    }

    /**
     * Width is checked first, then height. Proportions are kept, with the int casts
     * truncating. With a fit of 1000, a 2000x1500 image becomes 1000x750.
     */
    private void clampSize() {
        if (scaledWidth > fitWidth) {
            scaledHeight = (int) (scaledHeight * fitWidth * 1.0f / scaledWidth);
            scaledWidth = fitWidth;
        }
        // Runs after the width pass, so a tall image can shrink a second time. With a fit of 1000,
        // 1200x2400 first becomes 1000x2000 and then 500x1000.
        if (scaledHeight > fitHeight) {
            scaledWidth = (int) (scaledWidth * fitHeight * 1.0f / scaledHeight);
            scaledHeight = fitHeight;
        }
    }

    // Places the touch areas of the eight handles around the crop rect.
    private void updateHandles() {
        // With operationButtonSize 20 and a rect whose right is 300 and bottom is 400, this square
        // spans 280..320 by 380..420.
        bottomRightHandle.left = cropRect.right - operationButtonSize;
        bottomRightHandle.top = cropRect.bottom - operationButtonSize;
        bottomRightHandle.right = cropRect.right + operationButtonSize;
        bottomRightHandle.bottom = cropRect.bottom + operationButtonSize;

        topLeftHandle.left = cropRect.left - operationButtonSize;
        topLeftHandle.top = cropRect.top - operationButtonSize;
        topLeftHandle.right = cropRect.left + operationButtonSize;
        topLeftHandle.bottom = cropRect.top + operationButtonSize;

        topRightHandle.left = cropRect.right - operationButtonSize;
        topRightHandle.top = cropRect.top - operationButtonSize;
        topRightHandle.right = cropRect.right + operationButtonSize;
        topRightHandle.bottom = cropRect.top + operationButtonSize;

        leftHandle.left = cropRect.left - operationButtonSize;
        // The side handles sit on the vertical midpoint of the rect, and the top and bottom
        // handles sit on the horizontal midpoint.
        leftHandle.top = (cropRect.top + cropRect.bottom) / 2.0f
                - operationButtonSize;
        leftHandle.right = cropRect.left + operationButtonSize;
        leftHandle.bottom = (cropRect.top + cropRect.bottom) / 2.0f
                + operationButtonSize;

        rightHandle.left = cropRect.right - operationButtonSize;
        rightHandle.top = (cropRect.top + cropRect.bottom) / 2.0f
                - operationButtonSize;
        rightHandle.right = cropRect.right + operationButtonSize;
        rightHandle.bottom = (cropRect.top + cropRect.bottom) / 2.0f
                + operationButtonSize;

        topHandle.left = (cropRect.left + cropRect.right) / 2.0f
                - operationButtonSize;
        topHandle.top = cropRect.top - operationButtonSize;
        topHandle.right = (cropRect.right + cropRect.left) / 2.0f
                + operationButtonSize;
        topHandle.bottom = cropRect.top + operationButtonSize;

        bottomHandle.left = (cropRect.left + cropRect.right) / 2.0f
                - operationButtonSize;
        bottomHandle.top = cropRect.bottom - operationButtonSize;
        bottomHandle.right = (cropRect.left + cropRect.right) / 2.0f
                + operationButtonSize;
        bottomHandle.bottom = cropRect.bottom + operationButtonSize;
    }


    @Override
    public RectF getTopRightHandle() {
        // Returns a copy, so a caller can't move the stored handle.
        return new RectF(topRightHandle);
    }

    @Override
    public void setScale(float newScale) {
        // newScale is relative to the current rect, not to the source size. A value of 2 doubles
        // the present size around the center, which keeps the rect centered where it was.
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(newScale, newScale,
                cropRect.centerX(), cropRect.centerY());

        RectF scaleRect = new RectF();
        scaleMatrix.mapRect(scaleRect, cropRect);
        // Only the width is tested. A result outside the range is dropped and the rect, bounds and
        // handles stay unchanged. For example, width 300 with minScaleWidth 100 and newScale 0.3
        // gives 90, which is rejected.
        if (scaleRect.width() >= minScaleWidth &&
                scaleRect.width() <= maxScaleWidth) {
            cropRect = scaleRect;
            updateHandles();
            boundsRect.set(cropRect);
        }
    }

    @Override
    public RectF getLeftHandle() {
        return new RectF(leftHandle);
    }

    @Override
    public void scaleByPoints(float downX, float downY,
                              float moveX, float moveY) {
        // Resizes by the ratio of the move point's distance from the rect center to the down
        // point's distance. The result is applied to the current rect on each call.
        float centerX, centerY;
        centerX = cropRect.centerX();
        centerY = cropRect.centerY();

        double oldDistance = Math.sqrt(
                (downX - centerX) * (downX - centerX) +
                        (downY - centerY) * (downY - centerY)
        );
        double newDistance = Math.sqrt(
                (moveX - centerX) * (moveX - centerX) +
                        (moveY - centerY) * (moveY - centerY)
        );
        // A down point 100 from the center and a move point 150 away give 1.5. If the down point
        // is the center itself, the ratio is not finite, and setScale's range test turns it away.
        float scaleFactor = (float) (newDistance / oldDistance);

        setScale(scaleFactor);
    }

    @Override
    public RectF getTopHandle() {
        return new RectF(topHandle);
    }

    @Override
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    /**
     * Despite the name, this moves the rect's right-hand edge, meaning its top-right and
     * bottom-right corners as seen after rotation, along the direction of the rotated top edge.
     * The left corners stay fixed. The distance is split into x and y by the edge's angle, the
     * shifted corners are rotated back about the new shape's center, and the bounds of the result
     * become cropRect.
     */
    @Override
    public void stretchTop(float horizontalDistance) {
        float[] pTopLeft = {cropRect.left, cropRect.top};
        float[] pTopRight = {cropRect.right, cropRect.top};
        float[] pBottomLeft = {cropRect.left, cropRect.bottom};
        float[] pBottomRight = {cropRect.right, cropRect.bottom};

        float[] rTopLeft = new float[2];
        float[] rTopRight = new float[2];
        float[] rBottomLeft = new float[2];
        float[] rBottomRight = new float[2];

        // Corners as they appear on screen after rotation.
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(getRotation(),
                cropRect.centerX(), cropRect.centerY());
        rotationMatrix.mapPoints(rTopLeft, pTopLeft);
        rotationMatrix.mapPoints(rTopRight, pTopRight);
        rotationMatrix.mapPoints(rBottomLeft, pBottomLeft);
        rotationMatrix.mapPoints(rBottomRight, pBottomRight);

        Line2D line;
        double translationX = 0.0f;
        double translationY = 0.0f;
        double tX, tY;

        // y is negated so the line's angle is measured with y pointing up; the translations below
        // are then applied in screen coordinates, where y points down.
        line = new Line2D(
                rTopLeft[0],
                -rTopLeft[1],
                rTopRight[0],
                -rTopRight[1]
        );
        // When Line2D reports the edge as horizontal, the whole distance goes to x. An unrotated
        // rect spanning 100..300 with d = 50 would end up spanning 100..350.
        if (line.isHorizontal()) {
            translationX = horizontalDistance;
        } else if (line.isVertical()) {
            translationY = horizontalDistance;
        } else {
            // Split the drag distance along the rotated edge direction.
            double offsetDegree = AngleUtil.getLineDegree(line,
                    AngleUtil.getQuadrant(
                            rTopRight[0] - rTopLeft[0],
                            rTopRight[1] - rTopLeft[1]));
            // Under 90 degrees, x = d * cos and y = -d * sin. At 30 degrees with d = 10, that
            // gives x of about 8.66 and y = -5.
            if (offsetDegree < 90) {
                double radians = Math.toRadians(offsetDegree);
                if (horizontalDistance < 0) {
                    tX = horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = -horizontalDistance;
                    translationY = tY * Math.sin(radians);
                } else {
                    tX = horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = -horizontalDistance;
                    translationY = tY * Math.sin(radians);
                }
            } else if (offsetDegree < 180) {
                // The angle is folded to 180 minus offset, and both parts take -d. At 150 degrees
                // with d = 10, x is about -8.66 and y = -5.
                double radians = Math.toRadians(180 - offsetDegree);
                if (horizontalDistance < 0) {
                    tY = -horizontalDistance;
                    translationX = tY * Math.cos(radians);
                    translationY = tY * Math.sin(radians);
                } else {
                    tY = -horizontalDistance;
                    translationX = tY * Math.cos(radians);
                    translationY = tY * Math.sin(radians);
                }
            } else if (offsetDegree < 270) {
                // Folded to 270 minus offset; here sin feeds x and cos feeds y, with x taking -d
                // and y taking d.
                double radians = Math.toRadians(270 - offsetDegree);
                if (horizontalDistance < 0) {
                    tY = -horizontalDistance;
                    translationX = tY * Math.sin(radians);
                    tX = horizontalDistance;
                    translationY = tX * Math.cos(radians);
                } else {
                    tY = -horizontalDistance;
                    translationX = tY * Math.sin(radians);
                    tX = horizontalDistance;
                    translationY = tX * Math.cos(radians);
                }
            } else {
                // Folded to 360 minus offset. Both parts take d, so at 330 degrees with d = 10, x
                // is about 8.66 and y = 5.
                double radians = Math.toRadians(360 - offsetDegree);
                if (horizontalDistance < 0) {
                    tX = horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = horizontalDistance;
                    translationY = tY * Math.sin(radians);
                } else {
                    tX = horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = horizontalDistance;
                    translationY = tY * Math.sin(radians);
                }
            }
        }

        float[] stretchPointLeft = new float[2];
        float[] stretchPointRight = new float[2];

        // Only the right-hand pair is shifted; rTopLeft and rBottomLeft keep their rotated
        // positions.
        stretchPointLeft[0] = rTopRight[0] + (float) translationX;
        stretchPointLeft[1] = rTopRight[1] + (float) translationY;
        stretchPointRight[0] = rBottomRight[0] + (float) translationX;
        stretchPointRight[1] = rBottomRight[1] + (float) translationY;

        RectF stretchRotatedBounds =
                AngleUtil.getBounds(
                        rTopLeft, rBottomLeft,
                        stretchPointLeft, stretchPointRight);

        // Undo the rotation around the new center to get the unrotated rect.
        rotationMatrix.reset();
        // The pivot is the center of the stretched shape, not the old cropRect center. A rotation
        // keeps its pivot fixed, so the new rect is placed around the stretched shape's center.
        rotationMatrix.postRotate(-getRotation(),
                stretchRotatedBounds.centerX(), stretchRotatedBounds.centerY());
        rotationMatrix.mapPoints(rTopLeft);
        rotationMatrix.mapPoints(rBottomLeft);
        rotationMatrix.mapPoints(stretchPointLeft);
        rotationMatrix.mapPoints(stretchPointRight);

        stretchRotatedBounds = AngleUtil.getBounds(
                rTopLeft, rBottomLeft,
                stretchPointLeft, stretchPointRight);

        // Written as a negated >= so that a NaN width is also refused. When the method returns
        // here, the rect, bounds and handles are left as they were.
        if (!(stretchRotatedBounds.width() >= minScaleWidth)) {
            return;
        }

        cropRect = new RectF(stretchRotatedBounds);

        if (cropRect.left > cropRect.right) {
            cropRect.left = Math.min(cropRect.left, cropRect.right);
        }

        boundsRect.set(cropRect);
        updateHandles();
    }

    @Override
    public RectF getRightHandle() {
        return null;
    }

    @Override
    public void translate(float x, float y) {
        // Handles are offset in place rather than rebuilt, since a pure shift keeps their layout
        // relative to the rect. Rotation is untouched.
        cropRect.offset(x, y);
        bottomRightHandle.offset(x, y);
        topLeftHandle.offset(x, y);
        topRightHandle.offset(x, y);

        leftHandle.offset(x, y);
        rightHandle.offset(x, y);
        topHandle.offset(x, y);
        bottomHandle.offset(x, y);

        boundsRect.set(cropRect);
    }

    @Override
    public boolean isFlipped() {
        return false;
    }

    public float getProgress() {
        if (mainSource == null) return 0;
        return (float) (mainSource.getCurrentPosition() / (mainSource.getDuration() * 1.0 / 1000));
    }

    @Override
    public void rotateByPoints(float centerX, float centerY,
                              float touchX, float touchY) {
        // The rotation pivot is the cropRect center. The centerX and centerY arguments are the
        // earlier touch point, and touchX and touchY are the current one.
        double angleOne, angleTwo;
        float px, py;
        float rotateCenterX = cropRect.centerX();
        float rotateCenterY = cropRect.centerY();
        // The reference point one pixel to the right makes both angles be measured against the
        // positive x axis at the pivot.
        px = rotateCenterX + 1;
        py = rotateCenterY;
        angleOne = AngleUtil.getAngle(
                rotateCenterX, rotateCenterY,
                centerX, centerY,
                px, py);
        angleTwo = AngleUtil.getAngle(
                rotateCenterX, rotateCenterY,
                touchX, touchY,
                px, py);


        int quadrantOne, quadrantTwo;
        quadrantOne = AngleUtil.getQuadrant(
                centerX - rotateCenterX,
                centerY - rotateCenterY);
        quadrantTwo = AngleUtil.getQuadrant(
                touchX - rotateCenterX,
                touchY - rotateCenterY);
        // Points in quadrants 1 and 2 get their angle negated, turning the AngleUtil result into a
        // signed angle. The difference of the two signed angles is the amount added to rotation.
        if (quadrantTwo == 1 || quadrantTwo == 2) {
            angleTwo = -angleTwo;
        }
        if (quadrantOne == 1 || quadrantOne == 2) {
            angleOne = -angleOne;
        }
        addRotation((float) (angleTwo - angleOne));

    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void clearState() {

    }

    public AnimatedImage getMainSource() {
        return mainSource;
    }

    public void startAnimation() {
        if (mainSource != null ) {
            // The listener is registered before start so that frames from the beginning of
            // playback reach u. Only mainSource is started; frameSource is never played here.
            mainSource.setLoopCount(65535);
            mainSource.setOnFrameListener(this);
            mainSource.start();
        }
    }

    @Override
    public Matrix getRotationMatrix() {
        // Rotates by minus the rotation about the current rect center, which is the inverse of the
        // rotation the stretch methods apply to find on-screen corners.
        matrix.setRotate(-rotation, cropRect.centerX(),
                cropRect.centerY());
        return matrix;
    }

    @Override
    public RectF getTopLeftHandle() {
        return new RectF(topLeftHandle);
    }

    public Bitmap getFrame(int index) {
        // Reads from frameSource, the second source opened on the same path.
        return frameSource.getFrame(index);
    }

    @Override
    public RectF getBottomRightHandle() {
        return new RectF(bottomRightHandle);
    }

    @Override
    public void addRotation(float offsetAngle) {
        // Plain accumulation. Neither the rect nor the handles change, because the rotation is
        // applied only when a matrix is built.
        rotation += offsetAngle;
    }

    public interface OnChangeListener {
        void onChanged();
    }
    @Override
    public RectF getBounds() {
        // Returns the live boundsRect rather than a copy, so a caller's changes affect this item.
        // It is updated by the constructor, setScale, translate and the stretch methods; moveTo
        // leaves it as it was.
        return boundsRect;
    }

    public void setChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public Integer getOriginalBitmapHashCode() {
        return 0;
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public RectF getRightHandleRect() {
        return new RectF(rightHandle);
    }

    @Override
    public void moveTo(RectF destRegion, float downX, float downY) {
        // Sets the rect to destRegion shifted back by the down offset, taking destRegion's size.
        // Dest (200,300,500,600) with down (50,40) gives (150,260,450,560).
        cropRect.left = destRegion.left - downX;
        cropRect.right = destRegion.right - downX;
        cropRect.top = destRegion.top - downY;
        cropRect.bottom = destRegion.bottom - downY;

        updateHandles();
    }

    /**
     * Moves the rect's top edge, meaning its top-left and top-right corners after rotation, along
     * the direction of the rotated left edge, while the bottom corners stay fixed. The steps are
     * the same as in stretchTop, with every translation term of the opposite sign.
     */
    @Override
    public void stretchBottom(float horizontalDistance) {
        float[] pTopLeft = {cropRect.left, cropRect.top};
        float[] pTopRight = {cropRect.right, cropRect.top};
        float[] pBottomLeft = {cropRect.left, cropRect.bottom};
        float[] pBottomRight = {cropRect.right, cropRect.bottom};

        float[] rTopLeft = new float[2];
        float[] rTopRight = new float[2];
        float[] rBottomLeft = new float[2];
        float[] rBottomRight = new float[2];

        // Corners as they appear on screen after rotation.
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(getRotation(),
                cropRect.centerX(), cropRect.centerY());
        rotationMatrix.mapPoints(rTopLeft, pTopLeft);
        rotationMatrix.mapPoints(rTopRight, pTopRight);
        rotationMatrix.mapPoints(rBottomLeft, pBottomLeft);
        rotationMatrix.mapPoints(rBottomRight, pBottomRight);

        Line2D line;
        double translationX = 0.0f;
        double translationY = 0.0f;
        double tX, tY;

        line = new Line2D(
                rTopLeft[0],
                -rTopLeft[1],
                rBottomLeft[0],
                -rBottomLeft[1]
        );
        if (line.isHorizontal()) {
            translationX = horizontalDistance;
        } else if (line.isVertical()) {
            // When the left edge is reported as vertical, all of d goes to y. For an unrotated
            // rect spanning 100..400 vertically, d = 20 moves the top down to 120, so the rect
            // gets shorter.
            translationY = horizontalDistance;
        } else {
            // Split the drag distance along the rotated edge direction.
            double offsetDegree = AngleUtil.getLineDegree(line,
                    AngleUtil.getQuadrant(
                            rTopLeft[0] - rBottomLeft[0],
                            rTopLeft[1] - rBottomLeft[1]));
            // Each branch here is the negation of the matching branch in stretchTop. For example,
            // at 30 degrees with d = 10, x is about -8.66 and y = 5.
            if (offsetDegree < 90) {
                double radians = Math.toRadians(offsetDegree);
                if (horizontalDistance < 0) {
                    tX = -horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = horizontalDistance;
                    translationY = tY * Math.sin(radians);
                } else {
                    tX = -horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = horizontalDistance;
                    translationY = tY * Math.sin(radians);
                }
            } else if (offsetDegree < 180) {
                double radians = Math.toRadians(180 - offsetDegree);
                if (horizontalDistance < 0) {
                    tY = horizontalDistance;
                    translationX = tY * Math.cos(radians);
                    translationY = tY * Math.sin(radians);
                } else {
                    tY = horizontalDistance;
                    translationX = tY * Math.cos(radians);
                    translationY = tY * Math.sin(radians);
                }
            } else if (offsetDegree < 270) {
                double radians = Math.toRadians(270 - offsetDegree);
                if (horizontalDistance < 0) {
                    tY = horizontalDistance;
                    translationX = tY * Math.sin(radians);
                    tX = -horizontalDistance;
                    translationY = tX * Math.cos(radians);
                } else {
                    tY = horizontalDistance;
                    translationX = tY * Math.sin(radians);
                    tX = -horizontalDistance;
                    translationY = tX * Math.cos(radians);
                }
            } else {
                double radians = Math.toRadians(360 - offsetDegree);
                if (horizontalDistance < 0) {
                    tX = -horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = -horizontalDistance;
                    translationY = tY * Math.sin(radians);
                } else {
                    tX = -horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = -horizontalDistance;
                    translationY = tY * Math.sin(radians);
                }
            }
        }

        float[] stretchPointLeft = new float[2];
        float[] stretchPointRight = new float[2];

        // Only the top pair moves; rBottomLeft and rBottomRight are reused as they are.
        stretchPointLeft[0] = rTopLeft[0] + (float) translationX;
        stretchPointLeft[1] = rTopLeft[1] + (float) translationY;
        stretchPointRight[0] = rTopRight[0] + (float) translationX;
        stretchPointRight[1] = rTopRight[1] + (float) translationY;

        RectF stretchRotatedBounds = AngleUtil.getBounds(
                stretchPointLeft, rBottomLeft,
                stretchPointRight, rBottomRight);

        // Undo the rotation around the new center to get the unrotated rect.
        rotationMatrix.reset();
        // As in stretchTop, the rotation is undone about the stretched shape's own center.
        rotationMatrix.postRotate(-getRotation(),
                stretchRotatedBounds.centerX(), stretchRotatedBounds.centerY());
        rotationMatrix.mapPoints(stretchPointLeft);
        rotationMatrix.mapPoints(rBottomLeft);
        rotationMatrix.mapPoints(stretchPointRight);
        rotationMatrix.mapPoints(rBottomRight);

        stretchRotatedBounds = AngleUtil.getBounds(stretchPointLeft, rBottomLeft,
                stretchPointRight, rBottomRight);

        // Only the width of the result is tested, even though this method changes the height; when
        // it fails, nothing is written.
        if (!(stretchRotatedBounds.width() >= minScaleWidth)) {
            return;
        }

        this.cropRect = new RectF(stretchRotatedBounds);

        if (this.cropRect.left > this.cropRect.right) {
            this.cropRect.left = Math.min(this.cropRect.left, this.cropRect.right);
        }
        boundsRect.set(cropRect);
        updateHandles();
    }

    @Override
    public void setSecondaryOpacity(float sOpacity) {
        // Stored only; setOpacityFor(false, value) writes the same field.
        this.secondaryOpacity = sOpacity;
    }

    /**
     * Moves the rect's bottom edge, meaning its bottom-left and bottom-right corners after
     * rotation, along the direction of the rotated left edge, taken here from bottom to top. The
     * top corners stay fixed. The angle branches use the same formulas as stretchTop.
     */
    @Override
    public void stretchLeft(float horizontalDistance) {
        float[] pTopLeft = {cropRect.left, cropRect.top};
        float[] pTopRight = {cropRect.right, cropRect.top};
        float[] pBottomLeft = {cropRect.left, cropRect.bottom};
        float[] pBottomRight = {cropRect.right, cropRect.bottom};

        float[] rTopLeft = new float[2];
        float[] rTopRight = new float[2];
        float[] rBottomLeft = new float[2];
        float[] rBottomRight = new float[2];

        // Corners as they appear on screen after rotation.
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(getRotation(),
                cropRect.centerX(), cropRect.centerY());
        rotationMatrix.mapPoints(rTopLeft, pTopLeft);
        rotationMatrix.mapPoints(rTopRight, pTopRight);
        rotationMatrix.mapPoints(rBottomLeft, pBottomLeft);
        rotationMatrix.mapPoints(rBottomRight, pBottomRight);

        Line2D line;
        double translationX = 0.0f;
        double translationY = 0.0f;
        double tX, tY;

        line = new Line2D(
                rBottomLeft[0], -rBottomLeft[1],
                rTopLeft[0], -rTopLeft[1]
        );
        if (line.isHorizontal()) {
            translationX = horizontalDistance;
        } else if (line.isVertical()) {
            // When the edge is reported as vertical, all of d goes to y. For an unrotated rect,
            // positive d moves the bottom edge down and the rect gets taller.
            translationY = horizontalDistance;
        } else {
            // Split the drag distance along the rotated edge direction.
            double offsetDegree = AngleUtil.getLineDegree(line,
                    AngleUtil.getQuadrant(
                            rBottomLeft[0] - rTopLeft[0],
                            rBottomLeft[1] - rTopLeft[1]));
            if (offsetDegree < 90) {
                double radians = Math.toRadians(offsetDegree);
                if (horizontalDistance < 0) {
                    tX = horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = -horizontalDistance;
                    translationY = tY * Math.sin(radians);
                } else {
                    tX = horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = -horizontalDistance;
                    translationY = tY * Math.sin(radians);
                }
            } else if (offsetDegree < 180) {
                double radians = Math.toRadians(180 - offsetDegree);
                if (horizontalDistance < 0) {
                    tY = -horizontalDistance;
                    translationX = tY * Math.cos(radians);
                    translationY = tY * Math.sin(radians);
                } else {
                    tY = -horizontalDistance;
                    translationX = tY * Math.cos(radians);
                    translationY = tY * Math.sin(radians);
                }
            } else if (offsetDegree < 270) {
                double radians = Math.toRadians(270 - offsetDegree);
                if (horizontalDistance < 0) {
                    tY = -horizontalDistance;
                    translationX = tY * Math.sin(radians);
                    tX = horizontalDistance;
                    translationY = tX * Math.cos(radians);
                } else {
                    tY = -horizontalDistance;
                    translationX = tY * Math.sin(radians);
                    tX = horizontalDistance;
                    translationY = tX * Math.cos(radians);
                }
            } else {
                double radians = Math.toRadians(360 - offsetDegree);
                if (horizontalDistance < 0) {
                    tX = horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = horizontalDistance;
                    translationY = tY * Math.sin(radians);
                } else {
                    tX = horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = horizontalDistance;
                    translationY = tY * Math.sin(radians);
                }
            }
        }

        float[] stretchPointLeft = new float[2];
        float[] stretchPointRight = new float[2];

        // Only the bottom pair is shifted; the top corners stay in their rotated positions.
        stretchPointLeft[0] = rBottomLeft[0] + (float) translationX;
        stretchPointLeft[1] = rBottomLeft[1] + (float) translationY;
        stretchPointRight[0] = rBottomRight[0] + (float) translationX;
        stretchPointRight[1] = rBottomRight[1] + (float) translationY;

        RectF stretchRotatedBounds = AngleUtil.getBounds(rTopLeft,
                stretchPointLeft, rTopRight, stretchPointRight);

        // Undo the rotation around the new center to get the unrotated rect.
        rotationMatrix.reset();
        rotationMatrix.postRotate(-getRotation(),
                stretchRotatedBounds.centerX(), stretchRotatedBounds.centerY());
        rotationMatrix.mapPoints(rTopLeft);
        rotationMatrix.mapPoints(stretchPointLeft);
        rotationMatrix.mapPoints(rTopRight);
        rotationMatrix.mapPoints(stretchPointRight);

        stretchRotatedBounds = AngleUtil.getBounds(rTopLeft, stretchPointLeft,
                rTopRight, stretchPointRight);

        // Only the width is tested here too; a result narrower than minScaleWidth leaves every
        // rect unchanged.
        if (!(stretchRotatedBounds.width() >= minScaleWidth)) {
            return;
        }

        cropRect = new RectF(stretchRotatedBounds);

        if (cropRect.left > cropRect.right) {
            cropRect.left = Math.min(cropRect.left, cropRect.right);
        }
        boundsRect.set(cropRect);
        updateHandles();
    }

    @Override
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public void onDestroy() {
        // Sources that are already recycled are skipped, so a second call does not recycle them
        // again.
        if (mainSource != null && !mainSource.isRecycled()) {
            mainSource.recycle();
        }
        if (frameSource != null && !frameSource.isRecycled()) {
            frameSource.recycle();
        }
        // Later frame callbacks still replace the bitmap but notify no one, because u checks the
        // listener for null.
        changeListener = null;
    }

    @Override
    public Bitmap getMaskBitmap(boolean left, boolean top) {
        return null;
    }

    @Override
    public void setOpacityFor(boolean mainSource, float opacity) {
        // The boolean parameter shadows the mainSource field inside this method; true selects the
        // primary opacity and false the secondary one.
        if (mainSource) {
            this.opacity = opacity;
        } else {
            this.secondaryOpacity = opacity;
        }
    }

    @Override
    public RectF getBottomHandle() {
        return new RectF(bottomHandle);
    }

    @Override
    public void setIsTouch(boolean isTouch) {
        this.touched = isTouch;
    }

    // Receives each new frame of the running animation.
    @Override
    public void u(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The listener is null until setChangeListener is called and again after onDestroy.
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * Moves the rect's left edge, meaning its top-left and bottom-left corners after rotation,
     * along the direction of the rotated top edge, while the right corners stay fixed. The angle
     * branches use the same formulas as stretchBottom, which are the negation of stretchTop's.
     */
    @Override
    public void stretchRight(float horizontalDistance) {
        float[] pTopLeft = {cropRect.left, cropRect.top};
        float[] pTopRight = {cropRect.right, cropRect.top};
        float[] pBottomLeft = {cropRect.left, cropRect.bottom};
        float[] pBottomRight = {cropRect.right, cropRect.bottom};

        float[] rTopLeft = new float[2];
        float[] rTopRight = new float[2];
        float[] rBottomLeft = new float[2];
        float[] rBottomRight = new float[2];

        // Corners as they appear on screen after rotation.
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(getRotation(),
                cropRect.centerX(), cropRect.centerY());
        rotationMatrix.mapPoints(rTopLeft, pTopLeft);
        rotationMatrix.mapPoints(rTopRight, pTopRight);
        rotationMatrix.mapPoints(rBottomLeft, pBottomLeft);
        rotationMatrix.mapPoints(rBottomRight, pBottomRight);

        Line2D line;
        double translationX = 0.0f;
        double translationY = 0.0f;
        double tX, tY;

        line = new Line2D(
                rTopLeft[0], -rTopLeft[1],
                rTopRight[0], -rTopRight[1]
        );
        // When the edge is reported as horizontal, all of d goes to x. For an unrotated rect
        // spanning 100..300 horizontally, d = 40 moves the left edge to 140, so the rect gets
        // narrower.
        if (line.isHorizontal()) {
            translationX = horizontalDistance;
        } else if (line.isVertical()) {
            translationY = horizontalDistance;
        } else {
            // Split the drag distance along the rotated edge direction.
            double offsetDegree = AngleUtil.getLineDegree(line,
                    AngleUtil.getQuadrant(
                            rTopLeft[0] - rTopRight[0],
                            rTopLeft[1] - rTopRight[1]));
            if (offsetDegree < 90) {
                double radians = Math.toRadians(offsetDegree);
                if (horizontalDistance < 0) {
                    tX = -horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = horizontalDistance;
                    translationY = tY * Math.sin(radians);
                } else {
                    tX = -horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = horizontalDistance;
                    translationY = tY * Math.sin(radians);
                }
            } else if (offsetDegree < 180) {
                double radians = Math.toRadians(180 - offsetDegree);
                if (horizontalDistance < 0) {
                    tY = horizontalDistance;
                    translationX = tY * Math.cos(radians);
                    translationY = tY * Math.sin(radians);
                } else {
                    tY = horizontalDistance;
                    translationX = tY * Math.cos(radians);
                    translationY = tY * Math.sin(radians);
                }
            } else if (offsetDegree < 270) {
                double radians = Math.toRadians(270 - offsetDegree);
                if (horizontalDistance < 0) {
                    tY = horizontalDistance;
                    translationX = tY * Math.sin(radians);
                    tX = -horizontalDistance;
                    translationY = tX * Math.cos(radians);
                } else {
                    tY = horizontalDistance;
                    translationX = tY * Math.sin(radians);
                    tX = -horizontalDistance;
                    translationY = tX * Math.cos(radians);
                }
            } else {
                double radians = Math.toRadians(360 - offsetDegree);
                if (horizontalDistance < 0) {
                    tX = -horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = -horizontalDistance;
                    translationY = tY * Math.sin(radians);
                } else {
                    tX = -horizontalDistance;
                    translationX = tX * Math.cos(radians);
                    tY = -horizontalDistance;
                    translationY = tY * Math.sin(radians);
                }
            }
        }

        float[] stretchPointLeft = new float[2];
        float[] stretchPointRight = new float[2];

        // Only the left pair is shifted; rTopRight and rBottomRight are kept.
        stretchPointLeft[0] = rTopLeft[0] + (float) translationX;
        stretchPointLeft[1] = rTopLeft[1] + (float) translationY;
        stretchPointRight[0] = rBottomLeft[0] + (float) translationX;
        stretchPointRight[1] = rBottomLeft[1] + (float) translationY;

        RectF stretchRotatedBounds = AngleUtil.getBounds(
                stretchPointLeft, stretchPointRight,
                rTopRight, rBottomRight);

        // Undo the rotation around the new center to get the unrotated rect.
        rotationMatrix.reset();
        rotationMatrix.postRotate(-getRotation(),
                stretchRotatedBounds.centerX(), stretchRotatedBounds.centerY());
        rotationMatrix.mapPoints(stretchPointLeft);
        rotationMatrix.mapPoints(stretchPointRight);
        rotationMatrix.mapPoints(rTopRight);
        rotationMatrix.mapPoints(rBottomRight);

        stretchRotatedBounds = AngleUtil.getBounds(
                stretchPointLeft, stretchPointRight,
                rTopRight, rBottomRight);

        // A result narrower than minScaleWidth, or a NaN width, ends the call with nothing
        // changed.
        if (!(stretchRotatedBounds.width() >= minScaleWidth)) {
            return;
        }

        this.cropRect = new RectF(stretchRotatedBounds);

        if (this.cropRect.left > this.cropRect.right) {
            this.cropRect.left = Math.min(this.cropRect.left, this.cropRect.right);
        }

        boundsRect.set(cropRect);
        updateHandles();
    }
    public int getDuration() {
        if (mainSource != null) {
            return mainSource.getDuration();
        }
        // When there is no source, this returns 1 rather than 0, so dividing by the result never
        // divides by zero.
        return 1;
    }

    /**
     * Holds the scale given to the constructor; the shown code does not read it after the
     * constructor.
     */
    private float scale = 1.0f;


    private boolean touched;
    private boolean looping = false;
    private String path;
    /**
     * mainSource plays and feeds u; frameSource only serves getFrame. Both are released in
     * onDestroy.
     */
    private AnimatedImage mainSource, frameSource;
    /**
     * The frame most recently delivered to u, or the source's current frame at construction.
     */
    private Bitmap bitmap;
}
