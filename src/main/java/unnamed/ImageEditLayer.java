/*
 * Keeps one bitmap as a movable, rotatable layer on an editing surface, and lets the user erase or
 * restore parts of it with a brush and recolor it. Its screen frame is cropRect plus eight square
 * handles that updateHandles rebuilds from it; scale, resize, translate and rotate calls change
 * only that frame and the rotation angle. Pixels flow through three bitmaps. originalBitmap is the
 * source, baseBitmap holds committed strokes, and renderSnapshot draws baseBitmap plus the live
 * path into layerBitmap. Strokes are kept as copies for undo, and applyAdjustments bakes the
 * ColorAdjust settings into a new originalBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;

import java.util.ArrayList;

/**
 * setStrokeSize, setBlurType and setFillMode all reconfigure the one shared strokePaint in place.
 * setBlurType and setFillMode each read the other mode field before choosing a transfer mode and
 * color, so the paint matches the pair of modes whichever of the two is called last.
 */
public class ImageEditLayer implements BeanItem {

    /**
     * Color settings that applyAdjustments turns into a ColorMatrix. (0, 1, 1, 0) is the neutral
     * set that leaves pixels unchanged, and every reset path restores it. hue is in degrees for
     * ColorMatrix.setRotate, saturation 1 keeps the colors, contrast scales R, G and B, and
     * brightness is subtracted from 1 to scale alpha.
     */
    public class ColorAdjust {
        public float hue;
        public float saturation;
        public float contrast;
        public float brightness;

        public ColorAdjust(float hue, float saturation, float contrast, float brightness) {
            this.hue = hue;
            this.saturation = saturation;
            this.contrast = contrast;
            this.brightness = brightness;
        }

        /**
         * Used by saveAdjustment, so that later edits to the live adjustment do not alter entries
         * already saved in the history.
         */
        public ColorAdjust(ColorAdjust copy) {
            hue = copy.hue;
            saturation = copy.saturation;
            contrast = copy.contrast;
            brightness = copy.brightness;
        }

        public void copyFrom(ColorAdjust c) {
            hue = c.hue;
            saturation = c.saturation;
            contrast = c.contrast;
            brightness = c.brightness;
        }

        public void set(float hue, float saturation, float contrast, float brightness) {
            this.hue = hue;
            this.saturation = saturation;
            this.contrast = contrast;
            this.brightness = brightness;
        }

    }

    /**
     * Stack of saved settings whose last entry stands for the current state. It is created lazily
     * by saveAdjustment, so it stays null until the first save and the reset methods check for
     * that.
     */
    protected ArrayList<ColorAdjust> adjustHistory;
    protected ColorAdjust adjustment;

    /**
     * Copies both the path and the paint, because the layer reuses one Path and one Paint for
     * every stroke and resets or reconfigures them after commitStroke. Without the copies, undo
     * would replay the brush's current state instead of the one each stroke was drawn with.
     */
    public class StrokeRecord {
        public StrokeRecord(Path p, Paint paint) {
            path = new Path(p);
            this.paint = new Paint(paint);
        }

        public Path path;
        public Paint paint;
    }

    /**
     * Smallest crop width in pixels that scale and the four resizeCorner methods accept. A change
     * that would go below it is dropped, not clamped.
     */
    public static final int MIN_SIZE = AppHelper.getContext().getResources()
            .getDimensionPixelSize(R.dimen.scale_smallest_size);
    /**
     * Upper width bound for scale(), 1.5 times BitmapUtils.maxBitmapSize.
     */
    public static final float MAX_WIDTH = BitmapUtils.maxBitmapSize * 1.5f;

    /**
     * Per-instance upper width bound checked by scale. The resize methods check only MIN_SIZE.
     */
    protected float maxWidth = MAX_WIDTH;

    /**
     * Unrotated screen frame of the layer; the rotation is kept separately and applied around its
     * center. Several methods replace this instance instead of mutating it, so a rect obtained
     * earlier from getCropRect can go stale.
     */
    protected RectF cropRect = new RectF();

    /**
     * Half the side of each square handle: updateHandles extends every handle this far on both
     * sides of its anchor point.
     */
    public static final int BUTTON_SIZE = AppHelper.getContext().getResources()
            .getDimensionPixelSize(R.dimen.image_edit_operation_button_size);
    /**
     * Pixels per stroke-size step: one dp as converted by DeviceUtils.dpToPxInt, times 0.25. If
     * that conversion yields 2, the unit is 0.5 and the default size 50 draws a 25 px line.
     */
    public static final float STROKE_UNIT = DeviceUtils.dpToPxInt(AppHelper.getContext(), 1.0f) * 0.25f;
    /**
     * Reused by getRotationMatrix, which overwrites it on every call.
     */
    protected Matrix rotationMatrix;

    protected RectF bottomRightHandle;
    protected RectF topRightHandle;
    protected RectF topLeftHandle;
    protected RectF bottomLeftHandle;
    protected boolean isTouching;
    /**
     * Degrees, as passed to Matrix.setRotate and postRotate. addRotation accumulates without
     * wrapping, so the value can pass 360 or go negative.
     */
    protected float rotation = 0f;
    /**
     * Nominal layer size set by the constructor. setOriginalBitmap keeps bitmapWidth and
     * recomputes bitmapHeight from the new bitmap's aspect ratio.
     */
    protected int bitmapWidth;
    protected int bitmapHeight;

    protected RectF leftHandle;
    protected RectF topHandle;
    protected RectF rightHandle;
    protected RectF bottomHandle;
    /**
     * Second rect that getBounds returns. scale, translate, setOriginalBitmap and the resize
     * methods copy cropRect into it after each change.
     */
    protected RectF cropRectCopy;

    /**
     * 1 selects the soft brush with a BlurMaskFilter; any other value gives a hard-edged brush.
     */
    protected int blurType;
    /**
     * 1 makes strokes restore pixels from originalBitmap; any other value makes strokes erase.
     */
    protected int fillMode;
    /**
     * Live stroke in crop-local coordinates. startPath and quadPathTo build it, renderSnapshot
     * draws it, and commitStroke clears it once it has been copied.
     */
    protected Path path;
    protected Paint strokePaint;
    protected Paint basePaint;
    protected Bitmap originalBitmap;
    /**
     * Original plus every committed stroke. renderSnapshot stretches it to the crop size as the
     * background for the live path.
     */
    protected Bitmap baseBitmap;
    /**
     * Unscaled copy of originalBitmap made by updateSnapshot; layerBitmap then points at the same
     * object.
     */
    protected Bitmap snapshot;
    /**
     * The output that getResultBitmap returns: baseBitmap with the live path on top, rebuilt at
     * crop size by renderSnapshot.
     */
    protected Bitmap layerBitmap;
    protected Canvas canvas;
    protected ArrayList<StrokeRecord> strokes;
    /**
     * When true, getResultBitmap returns originalBitmap unscaled and setResultBitmap writes into
     * originalBitmap instead of layerBitmap.
     */
    protected boolean showOriginal;

    /**
     * True while originalBitmap is a bitmap handed in from outside. The class recycles
     * originalBitmap only when this is false, which is after applyAdjustments has made its own.
     * setOriginalBitmap sets it back to true.
     */
    protected boolean ownsBitmap = true;
    /**
     * Output scale factors used by getResultBitmap, copyBitmap and setResultBitmap. A negative
     * value mirrors the image on that axis (see setScale).
     */
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;

    protected int zoomMode = 0;

    protected int tag = 0;

    private int type = 6;

    /**
     * Transfer modes built once in the constructor. setBlurType and setFillMode swap them onto
     * strokePaint.
     */
    protected PorterDuffXfermode multiplyMode;
    protected PorterDuffXfermode dstAtopMode;
    protected PorterDuffXfermode dstOverMode;

    protected BlurMaskFilter blurFilter;

    /**
     * Brush size in STROKE_UNIT steps. setStrokeSize raises a size of 0 to 1.
     */
    protected int strokeSize = 50;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public RectF getTopRightHandle() {
        return topRightHandle;
    }

    /**
     * Centers a layer of the scaled bitmap size on (x, y). The >> 1 halves with integer
     * truncation, so a width of 401 gives left = x - 200 and right = left + 401. b must be
     * non-null here, because its size is read before delegating.
     */
    public ImageEditLayer(float x, float y, Bitmap b, float rotation, float initScale) {
        this(b, (int) (b.getWidth() * initScale), (int) (b.getHeight() * initScale));
        this.rotation = rotation;

        cropRect.left = x - (bitmapWidth >> 1);
        cropRect.top = y - (bitmapHeight >> 1);
        cropRect.right = cropRect.left + bitmapWidth;
        cropRect.bottom = cropRect.top + bitmapHeight;
        cropRectCopy.set(cropRect);

        updateHandles();
    }

    /**
     * Sets up every handle rect, the brush in its hard erase configuration and the neutral
     * adjustment. The two ints become bitmapWidth and bitmapHeight and do not change the maxWidth
     * field. cropRect stays empty until setCropRect or another method sets it.
     */
    public ImageEditLayer(Bitmap b, int maxWidth, int maxHeight) {
        rotationMatrix = new Matrix();
        bottomRightHandle = new RectF();
        topRightHandle = new RectF();
        topLeftHandle = new RectF();
        bottomLeftHandle = new RectF();
        isTouching = false;

        leftHandle = new RectF();
        topHandle = new RectF();
        rightHandle = new RectF();
        bottomHandle = new RectF();
        cropRectCopy = new RectF();

        fillMode = 0;
        blurType = 0;
        path = new Path();
        strokeSize = 50;
        showOriginal = false;
        bitmapWidth = maxWidth;
        bitmapHeight = maxHeight;
        // A null or recycled b leaves all three bitmaps null. The base and layer copies are
        // mutable ARGB_8888, so strokes can be drawn into them.
        if (b != null && !b.isRecycled()) {
            originalBitmap = b;
            baseBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            layerBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setFilterBitmap(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeSize * STROKE_UNIT);
        // Fully transparent white combined with MULTIPLY. Multiply yields alpha Sa*Da and
        // premultiplied color Sc*Dc, which are both 0 here, so every pixel the stroke covers
        // becomes transparent. This is the erase brush.
        strokePaint.setColor(0x00ffffff);
        multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        strokePaint.setXfermode(multiplyMode);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

        adjustment = new ColorAdjust(0, 1, 1, 0);

    }

    public ImageEditLayer(RectF rect, Bitmap b, float rotation, float initScale) {
        this(rect.centerX(), rect.centerY(), b, rotation, initScale);
    }

    @Override
    public void scale(float by) {
        float newScale = by;
        Matrix m = new Matrix();
        m.setScale(newScale, newScale, cropRect.centerX(), cropRect.centerY());
        RectF tmp = new RectF();
        m.mapRect(tmp, cropRect);
        if (tmp.width() >= MIN_SIZE && tmp.width() <= maxWidth) {
            cropRect = tmp;
            cropRectCopy.set(cropRect);
            updateHandles();
        }
    }

    @Override
    public RectF getLeftHandle() {
        return leftHandle;
    }

    /**
     * Restores the neutral set and empties the history. Nothing is redrawn, since adjustments only
     * take effect through applyAdjustments.
     */
    public void resetAdjustments() {
        adjustment.set(0, 1, 1, 0);
        if (adjustHistory != null)
            adjustHistory.clear();
    }

    /**
     * Replaces the source bitmap and reshapes cropRect to the new aspect ratio, keeping its center
     * and width. With bitmapWidth 400 and an 800 x 600 bitmap, bitmapHeight becomes 300, and a 200
     * px wide crop becomes 150 px tall. A recycled b is ignored.
     */
    public void setOriginalBitmap(Bitmap b) {
        if (b.isRecycled())
            return;
        Bitmap old = originalBitmap;
        // Only a bitmap this layer created itself (ownsBitmap false) is recycled; a caller's
        // bitmap is left alone.
        if (!ownsBitmap) {
            if (old != null) {
                old.recycle();
            }
        }
        ownsBitmap = true;
        bitmapHeight = (int) (((double) bitmapWidth * 1.0 / (double) b.getWidth()) * (double) b.getHeight());
        originalBitmap = b;
        baseBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        layerBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        float width = cropRect.width();
        float height = (width / (float) bitmapWidth) * (float) bitmapHeight;
        cropRect.left = centerX - width / 2.0f;
        cropRect.top = centerY - height / 2.0f;
        cropRect.right = cropRect.left + width;
        cropRect.bottom = cropRect.top + height;
        cropRectCopy.set(cropRect);
        updateHandles();
    }

    @Override
    public void scaleByPoints(float x0, float y0, float x1, float y1) {
        float w0 = cropRect.centerX();
        float h0 = cropRect.centerY();
        x0 -= w0;
        y0 -= h0;
        x1 -= w0;
        y1 -= h0;
        double oldRange = Math.sqrt(x0 * x0 + y0 * y0);
        double newRange = Math.sqrt(x1 * x1 + y1 * y1);
        double ratio = newRange / oldRange;
        scale((float) ratio);
    }

    @Override
    public RectF getBottomRightHandle() {
        return topHandle;
    }

    @Override
    public RectF getCropRect() {
        return cropRect;
    }

    @Override
    public void resizeCornerTopRight(float arg) {
        // Corners of the unrotated rect, each as an {x, y} pair.
        float[] top_left = new float[2];
        float[] top_right = new float[2];
        float[] bottom_left = new float[2];
        float[] bottom_right = new float[2];

        top_left[0] = cropRect.left;
        top_left[1] = cropRect.top;
        top_right[0] = cropRect.right;
        top_right[1] = cropRect.top;

        bottom_left[0] = cropRect.left;
        bottom_left[1] = cropRect.bottom;
        bottom_right[0] = cropRect.right;
        bottom_right[1] = cropRect.bottom;

        float[] top_left_r = new float[2];
        float[] top_right_r = new float[2];
        float[] bottom_left_r = new float[2];
        float[] bottom_right_r = new float[2];
        Matrix m = new Matrix();
        // Rotating about the current center puts the corners where they appear on screen.
        m.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
        m.mapPoints(top_left_r, top_left);
        m.mapPoints(top_right_r, top_right);
        m.mapPoints(bottom_left_r, bottom_left);
        m.mapPoints(bottom_right_r, bottom_right);

        // Line along the rotated top edge, with y negated so its angle follows an upward y axis
        // rather than the screen's downward one.
        Line2D l = new Line2D(top_left_r[0], -top_left_r[1], top_right_r[0], -top_right_r[1]);
        double vDistance = 0;
        double hDistance = 0;
        // vDistance is added to x and hDistance to y below, whatever the names suggest.
        if (l.isVertical()) {
            vDistance = arg;
        } else if (l.isHorizontal()) {
            hDistance = arg;
        } else {
            int quadrant = AngleUtil.getQuadrant(top_right_r[0] - top_left_r[0], top_right_r[1] - top_left_r[1]);
            double angle = AngleUtil.getLineDegree(l, quadrant);
            // Example for this branch: angle 30 and arg 10 give vDistance = 10 cos 30 ≈ 8.66 and
            // hDistance = -10 sin 30 = -5, so the right corners move by (+8.66, -5).
            if (angle < 90) {
                double a = Math.toRadians(angle);
                if (arg < 0) {
                    vDistance = arg * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                } else {
                    vDistance = arg * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                }
            } else if (angle < 180) {
                double a = Math.toRadians(180 - angle);
                if (arg < 0) {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                } else {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                }
            } else if (angle < 270) {
                double a = Math.toRadians(270 - angle);
                if (arg < 0) {
                    vDistance = (-arg) * Math.sin(a);
                    hDistance = (arg) * Math.cos(a);
                } else {
                    vDistance = (-arg) * Math.sin(a);
                    hDistance = (arg) * Math.cos(a);
                }
            } else {
                double a = Math.toRadians(360 - angle);
                if (arg < 0) {
                    vDistance = arg * Math.cos(a);
                    hDistance = (arg) * Math.sin(a);
                } else {
                    vDistance = arg * Math.cos(a);
                    hDistance = (arg) * Math.sin(a);
                }
            }
        }
        // Only the two right corners move while the left ones stay, so the frame stretches or
        // shrinks on one side.
        top_right_r[0] += (float) vDistance;
        top_right_r[1] += (float) hDistance;
        bottom_right_r[0] += (float) vDistance;
        bottom_right_r[1] += (float) hDistance;
        // Axis-aligned bounds of the moved, rotated corners; its center becomes the pivot for
        // rotating back.
        RectF throwAway = AngleUtil.getBounds(top_left_r, bottom_left_r, top_right_r, bottom_right_r);

        m.reset();
        // Rotating back about the new bounds' center, not the old crop center, centers the
        // resulting frame there.
        m.postRotate(-getRotation(), throwAway.centerX(), throwAway.centerY());
        m.mapPoints(top_left_r);
        m.mapPoints(bottom_left_r);
        m.mapPoints(top_right_r);
        m.mapPoints(bottom_right_r);
        throwAway = AngleUtil.getBounds(top_left_r, bottom_left_r, top_right_r, bottom_right_r);
        // The change is kept only when the unrotated width is at least MIN_SIZE; unlike scale,
        // there is no upper bound here.
        if (throwAway.width() >= MIN_SIZE) {
            cropRect = new RectF(throwAway);
            cropRect.left = Math.min(cropRect.left, cropRect.right);
            cropRectCopy.set(cropRect);
            updateHandles();
        }
    }

    @Override
    public RectF getBottomLeftHandle() {
        return bottomLeftHandle;
    }

    /**
     * Stores the brightness value, which applyAdjustments turns into an alpha scale of 1 - offset.
     * Nothing is redrawn until then.
     */
    public void setAdjustOffset(float offset) {
        adjustment.brightness = offset;
    }

    /**
     * Begins a new contour of the live path at the touch point, with the layer's rotation undone.
     * The pivot is the local center (width/2, height/2), so x and y are taken as relative to the
     * crop's top-left corner, the same space layerBitmap is drawn in. renderSnapshot then redraws
     * the layer.
     */
    public void startPath(float x, float y) {
        Matrix m = new Matrix();
        m.setRotate(-rotation, cropRect.width() / 2.0f, cropRect.height() / 2.0f);
        float[] src = new float[2];
        src[0] = x;
        src[1] = y;
        float[] dst = new float[2];
        m.mapPoints(dst, src);

        x = dst[0];
        y = dst[1];
        path.moveTo(x, y);
        renderSnapshot();
    }

    /**
     * The stroke width is size * STROKE_UNIT, and 0 is raised to 1 so the width never becomes
     * zero. With the soft brush, the blur radius is rebuilt as half the new width; a 25 px width
     * gives a 12.5 px blur. A failure while building the filter is swallowed and leaves the
     * previous mask filter in place.
     */
    public void setStrokeSize(int size) {
        if (size == 0)
            size++;
        strokeSize = size;
        strokePaint.setStrokeWidth(strokeSize * STROKE_UNIT);
        if (blurType == 1) {
            try {
                blurFilter = new BlurMaskFilter(strokePaint.getStrokeWidth() / 2.0f,
                        BlurMaskFilter.Blur.NORMAL);
                strokePaint.setMaskFilter(blurFilter);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public void translate(float x, float y) {
        cropRect.offset(x, y);
        bottomRightHandle.offset(x, y);
        topLeftHandle.offset(x, y);
        topRightHandle.offset(x, y);
        bottomLeftHandle.offset(x, y);
        leftHandle.offset(x, y);
        rightHandle.offset(x, y);
        topHandle.offset(x, y);
        bottomHandle.offset(x, y);
        cropRectCopy.set(cropRect);
    }

    public int getBlurType() {
        return blurType;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    @Override
    public boolean isCropping() {
        return false;
    }

    /**
     * Returns the live object, not a copy. Changes made through it reach the next applyAdjustments
     * without being recorded in the history.
     */
    public ColorAdjust getAdjustment() {
        return adjustment;
    }

    public void setZoomMode(int mode) {
        zoomMode = mode;
    }

    @Override
    public void rotateByPoints(float fx, float fy, float lx, float ly) {
        float px = cropRect.centerX();
        float py = cropRect.centerY();
        // Both angles are taken at the crop center against a ray to the right. For quadrants 1 and
        // 2, as getQuadrant numbers them, the sign is flipped, and the difference is added to
        // rotation.
        double curQuad = AngleUtil.getAngle(px, py, lx, ly, px + 1, py);
        double startQuad = AngleUtil.getAngle(px, py, fx, fy, px + 1, py);
        int start = AngleUtil.getQuadrant(fx - px, fy - py);
        int end = AngleUtil.getQuadrant(lx - px, ly - py);
        if (start == 1 || start == 2)
            startQuad = -startQuad;
        if (end == 1 || end == 2)
            curQuad = -curQuad;
        // The angle change between the two drag points accumulates in rotation; cropRect itself is
        // not changed.
        addRotation((float) (curQuad - startQuad));
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void updateSnapshot() {
        Bitmap old = snapshot;
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
        snapshot = copyBitmap(false, false);
        layerBitmap = snapshot;
    }

    public void setShowOriginal(boolean show) {
        showOriginal = show;
    }

    public int getFillMode() {
        return fillMode;
    }

    /**
     * Clears brush edits. baseBitmap is rebuilt from originalBitmap, the brush returns to hard
     * erase at size 50, recorded strokes are dropped and renderSnapshot redraws layerBitmap.
     * Adjustment values and history are left as they are. Without a live originalBitmap,
     * renderSnapshot skips the recycled base and draws only the path.
     */
    public void reset() {
        Bitmap oldLayer = baseBitmap;
        oldLayer.recycle();
        Bitmap origin = originalBitmap;
        if (origin != null && !origin.isRecycled()) {
            baseBitmap = origin.copy(Bitmap.Config.ARGB_8888, true);
        }
        // setFillMode runs first and clears the shader, then setBlurType removes the mask filter.
        // Both end on the MULTIPLY erase mode because the other mode is already 0 by then.
        setFillMode(0);
        setBlurType(0);
        setStrokeSize(50);
        if (strokes != null)
            strokes.clear();
        renderSnapshot();
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    @Override
    public Matrix getRotationMatrix() {
        rotationMatrix.setRotate(-rotation, cropRect.centerX(), cropRect.centerY());
        return rotationMatrix;
    }

    /**
     * Both points are mapped as in startPath. The path then curves toward their midpoint, using
     * the previous point as the control point, which smooths a run of touch samples. Example:
     * previous (10, 10) and current (20, 30) add a quadratic with control (10, 10) ending at (15,
     * 20).
     */
    public void quadPathTo(float oldX, float oldY, float x, float y) {
        Matrix m = new Matrix();
        m.setRotate(-rotation, cropRect.width() / 2.0f, cropRect.height() / 2.0f);
        float[] src = new float[2];
        src[0] = oldX;
        src[1] = oldY;
        float[] dst = new float[2];
        m.mapPoints(dst, src);
        oldX = dst[0];
        oldY = dst[1];

        src[0] = x;
        src[1] = y;
        m.mapPoints(dst, src);
        x = dst[0];
        y = dst[1];

        path.quadTo(oldX, oldY, (x + oldX) / 2, (y + oldY) / 2);
        renderSnapshot();
    }


    /**
     * Bakes the current adjustment into a new originalBitmap at the crop's pixel size. It draws
     * layerBitmap, so committed strokes and the live path are included. baseBitmap and layerBitmap
     * are not rebuilt here; resetAll does that and then resets the adjustment, so the same
     * settings are not applied twice.
     */
    public void applyAdjustments() {
        // A caller's bitmap is only released by clearing ownsBitmap; one this layer made earlier
        // is recycled before it is replaced.
        if (ownsBitmap) {
            ownsBitmap = false;
        } else if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        // If anything throws, such as createBitmap on a zero-sized crop, the exception is
        // swallowed and originalBitmap keeps its previous reference.
        try {
            originalBitmap = Bitmap.createBitmap((int) cropRect.width(), (int) cropRect.height(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(originalBitmap);

            // Hue turns the color by the same number of degrees about each of the red, green and
            // blue axes (0, 1 and 2 for ColorMatrix.setRotate). A hue of 0 gives the identity.
            ColorMatrix hueColorMatrix = new ColorMatrix();
            hueColorMatrix.setRotate(0, adjustment.hue);
            ColorMatrix axisRotation = new ColorMatrix();
            axisRotation.setRotate(1, adjustment.hue);
            hueColorMatrix.postConcat(axisRotation);
            axisRotation.setRotate(2, adjustment.hue);
            hueColorMatrix.postConcat(axisRotation);

            ColorMatrix saturationColorMatrix = new ColorMatrix();
            saturationColorMatrix.setSaturation(adjustment.saturation);

            ColorMatrix brightnessColorMatrix = new ColorMatrix();
            // Contrast scales R, G and B equally. The fourth factor scales alpha, so brightness
            // 0.25 keeps 75% of each pixel's alpha.
            brightnessColorMatrix.setScale(adjustment.contrast, adjustment.contrast,
                    adjustment.contrast, 1 - adjustment.brightness);

            // The postConcat order applies hue first, then saturation, then the scale step.
            ColorMatrix imageMatrix = new ColorMatrix();
            imageMatrix.postConcat(hueColorMatrix);
            imageMatrix.postConcat(saturationColorMatrix);
            imageMatrix.postConcat(brightnessColorMatrix);

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setFilterBitmap(true);
            p.setColorFilter(new ColorMatrixColorFilter(imageMatrix));
            c.drawBitmap(layerBitmap, null, new Rect(0, 0, (int) cropRect.width(),
                    (int) cropRect.height()), p);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public RectF getTopLeftHandle() {
        return topLeftHandle;
    }

    /**
     * Half the painted width, such as 12.5 for a 25 px line. It is the same value setStrokeSize
     * and setBlurType use as the blur radius.
     */
    public float getHalfStrokeWidth() {
        return strokePaint.getStrokeWidth() / 2;
    }

    @Override
    public RectF getBottomRightHandle2() {
        return bottomRightHandle;
    }

    @Override
    public void addRotation(float arg) {
        rotation += arg;
    }

    public float getAdjustSaturation() {
        return adjustment.saturation;
    }

    @Override
    public RectF getBounds() {
        return cropRectCopy;
    }

    @Override
    public Integer getOriginalBitmapHashCode() {
        if (originalBitmap != null && !originalBitmap.isRecycled())
            return originalBitmap.hashCode();
        return 0;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Bitmap getResultBitmap() {
        if (showOriginal)
            return originalBitmap;
        Bitmap dstBitmap = layerBitmap;
        if (dstBitmap != null && (scaleX != 1.0f || scaleY != 1.0f)) {
            Matrix m = new Matrix();
            m.postScale(scaleX, scaleY);
            dstBitmap = Bitmap.createBitmap(dstBitmap, 0, 0, dstBitmap.getWidth(),
                    dstBitmap.getHeight(), m, true);
        }
        return dstBitmap;
    }

    /**
     * Picks the brush's mask and transfer mode from the pair (blurType, fillMode). Hard erase uses
     * MULTIPLY with transparent white, and hard restore uses DST_ATOP with opaque white. Soft
     * erase adds a blur of half the stroke width to MULTIPLY, and soft restore adds that blur to
     * DST_OVER.
     */
    public void setBlurType(int type) {
        blurType = type;
        if (type == 1) {
            try {
                blurFilter = new BlurMaskFilter(strokePaint.getStrokeWidth() / 2.0f,
                        BlurMaskFilter.Blur.NORMAL);
                strokePaint.setMaskFilter(blurFilter);

                if (fillMode == 1) {
                    // DST_OVER keeps alpha Da + (1 - Da)*Sa and color Dc + (1 - Da)*Sc, so erased,
                    // transparent areas fill with the shader's pixels while opaque ones stay. The
                    // blurred stroke edges therefore blend in partially.
                    strokePaint.setXfermode(dstOverMode);
                    strokePaint.setColor(0xffffffff);
                } else {
                    strokePaint.setXfermode(multiplyMode);
                    strokePaint.setColor(0x00ffffff);
                }
            } catch (Exception e) {
                // ignored
            }

        } else {
            strokePaint.setMaskFilter(null);
            if (fillMode == 1) {
                // DST_ATOP gives alpha Sa and color Sa*Dc + (1 - Da)*Sc. With an opaque brush, the
                // layer keeps its own pixels where they are opaque and shows the shader's where
                // they were erased.
                strokePaint.setXfermode(dstAtopMode);
                strokePaint.setColor(0xffffffff);
            } else {
                strokePaint.setXfermode(multiplyMode);
                strokePaint.setColor(0x00ffffff);
            }

        }
    }

    /**
     * Mode 1 makes the brush a restore brush, whose shader is originalBitmap scaled to the crop
     * size. Because the path is in crop-local coordinates, each point of a stroke samples the
     * matching original pixel. A new scaled bitmap is made on each call, and errors are logged.
     * Any other mode clears the shader and goes back to erasing.
     */
    public void setFillMode(int mode) {
        fillMode = mode;
        if (mode == 1) {
            try {
                Bitmap old = originalBitmap;
                // Without a live originalBitmap, the shader already on the paint, if any, stays.
                if (old != null && !old.isRecycled()) {
                    strokePaint.setShader(new BitmapShader(Bitmap.createScaledBitmap(old,
                            (int) cropRect.width(), (int) cropRect.height(), true), Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP));
                }
            } catch (Exception e) {
                ExceptionLogger.logError(e);
            }
            if (blurType == 1) {
                blurFilter = new BlurMaskFilter(strokePaint.getStrokeWidth() / 2.0f,
                        BlurMaskFilter.Blur.NORMAL);
                strokePaint.setMaskFilter(blurFilter);
                strokePaint.setXfermode(dstOverMode);
                strokePaint.setColor(0xffffffff);
            } else {
                strokePaint.setMaskFilter(null);
                strokePaint.setXfermode(dstAtopMode);
                strokePaint.setColor(0xffffffff);
            }
        } else {
            strokePaint.setShader(null);
            strokePaint.setXfermode(multiplyMode);
            if (blurType == 1) {
                // Here the blur radius is at least 1, unlike in setBlurType and setStrokeSize.
                blurFilter = new BlurMaskFilter(Math.max(1, strokePaint.getStrokeWidth() / 2.0f),
                        BlurMaskFilter.Blur.NORMAL);
                strokePaint.setMaskFilter(blurFilter);
                strokePaint.setColor(0x00ffffff);
            } else {
                strokePaint.setMaskFilter(null);
                strokePaint.setColor(0x00ffffff);
            }
        }
    }

    /**
     * Records copies of the live path and paint, clears the path, and makes layerBitmap's current
     * content the new baseBitmap, so later renderSnapshot calls build on it. layerBitmap already
     * holds the stroke when the last path change came through startPath or quadPathTo, since both
     * of them render.
     */
    public void commitStroke() {
        if (strokes == null) {
            strokes = new ArrayList<StrokeRecord>();
        }
        StrokeRecord record = new StrokeRecord(path, strokePaint);
        strokes.add(record);
        path.reset();
        Bitmap old = baseBitmap;
        old.recycle();
        baseBitmap = layerBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public RectF getRightHandle() {
        return rightHandle;
    }

    @Override
    public void setCropRect(RectF cropRect, float xOffset, float yOffset) {
        this.cropRect.left = cropRect.left - xOffset;
        this.cropRect.right = cropRect.right - xOffset;
        this.cropRect.top = cropRect.top - yOffset;
        this.cropRect.bottom = cropRect.bottom - yOffset;
        updateHandles();
    }

    @Override
    public void resizeCornerBottomLeft(float arg) {
        float[] top_left = new float[2];
        float[] top_right = new float[2];
        float[] bottom_left = new float[2];
        float[] bottom_right = new float[2];

        top_left[0] = cropRect.left;
        top_left[1] = cropRect.top;
        top_right[0] = cropRect.right;
        top_right[1] = cropRect.top;

        bottom_left[0] = cropRect.left;
        bottom_left[1] = cropRect.bottom;
        bottom_right[0] = cropRect.right;
        bottom_right[1] = cropRect.bottom;

        float[] top_left_r = new float[2];
        float[] top_right_r = new float[2];
        float[] bottom_left_r = new float[2];
        float[] bottom_right_r = new float[2];
        Matrix m = new Matrix();
        m.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
        m.mapPoints(top_left_r, top_left);
        m.mapPoints(top_right_r, top_right);
        m.mapPoints(bottom_left_r, bottom_left);
        m.mapPoints(bottom_right_r, bottom_right);

        // Line along the rotated left edge from top to bottom, with y negated as in
        // resizeCornerTopRight.
        Line2D l = new Line2D(top_left_r[0], -top_left_r[1], bottom_left_r[0], -bottom_left_r[1]);
        double vDistance = 0;
        double hDistance = 0;
        if (l.isVertical()) {
            vDistance = arg;
        } else if (l.isHorizontal()) {
            hDistance = arg;
        } else {
            int quadrant = AngleUtil.getQuadrant(top_left_r[0] - bottom_left_r[0], top_left_r[1]
                    - bottom_left_r[1]);
            double angle = AngleUtil.getLineDegree(l, quadrant);
            if (angle < 90) {
                double a = Math.toRadians(angle);
                if (arg < 0) {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = arg * Math.sin(a);
                } else {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = arg * Math.sin(a);
                }
            } else if (angle < 180) {
                double a = Math.toRadians(180 - angle);
                if (arg < 0) {
                    vDistance = arg * Math.cos(a);
                    hDistance = (arg) * Math.sin(a);
                } else {
                    vDistance = arg * Math.cos(a);
                    hDistance = (arg) * Math.sin(a);
                }
            } else if (angle < 270) {
                double a = Math.toRadians(270 - angle);
                if (arg < 0) {
                    vDistance = (arg) * Math.sin(a);
                    hDistance = (-arg) * Math.cos(a);
                } else {
                    vDistance = (arg) * Math.sin(a);
                    hDistance = (-arg) * Math.cos(a);
                }
            } else {
                double a = Math.toRadians(360 - angle);
                if (arg < 0) {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                } else {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                }
            }
        }
        // Only the top corners move; the bottom ones stay fixed.
        top_left_r[0] += (float) vDistance;
        top_left_r[1] += (float) hDistance;
        top_right_r[0] += (float) vDistance;
        top_right_r[1] += (float) hDistance;
        RectF throwAway = AngleUtil.getBounds(top_left_r, bottom_left_r, top_right_r, bottom_right_r);

        m.reset();
        m.postRotate(-getRotation(), throwAway.centerX(), throwAway.centerY());
        m.mapPoints(top_left_r);
        m.mapPoints(bottom_left_r);
        m.mapPoints(top_right_r);
        m.mapPoints(bottom_right_r);
        throwAway = AngleUtil.getBounds(top_left_r, bottom_left_r, top_right_r, bottom_right_r);
        if (throwAway.width() >= MIN_SIZE) {
            cropRect = new RectF(throwAway);
            cropRect.left = Math.min(cropRect.left, cropRect.right);
            cropRectCopy.set(cropRect);
            updateHandles();
        }
    }

    /**
     * Rebuilds layerBitmap at the crop's current pixel size, with baseBitmap stretched to fill it
     * and the live path drawn on top with strokePaint. Width and height are truncated to int, so a
     * 200.7 px wide crop gives a 200 px bitmap.
     */
    public void renderSnapshot() {
        Bitmap old = layerBitmap;
        old.recycle();
        int width = (int) cropRect.width();
        int height = (int) cropRect.height();
        if (width <= 0 || height <= 0)
            return;
        layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(layerBitmap);
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            canvas.drawBitmap(baseBitmap, null, new Rect(0, 0, width, height), basePaint);
        }

        // The path is drawn after the base, which lets the brush's transfer mode erase or restore
        // the base pixels under it.
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public void setScaleY(float scale) {
        scaleY = scale;
    }

    @Override
    public void resizeCornerTopLeft(float arg) {
        float[] top_left = new float[2];
        float[] top_right = new float[2];
        float[] bottom_left = new float[2];
        float[] bottom_right = new float[2];

        top_left[0] = cropRect.left;
        top_left[1] = cropRect.top;
        top_right[0] = cropRect.right;
        top_right[1] = cropRect.top;

        bottom_left[0] = cropRect.left;
        bottom_left[1] = cropRect.bottom;
        bottom_right[0] = cropRect.right;
        bottom_right[1] = cropRect.bottom;

        float[] top_left_r = new float[2];
        float[] top_right_r = new float[2];
        float[] bottom_left_r = new float[2];
        float[] bottom_right_r = new float[2];
        Matrix m = new Matrix();
        m.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
        m.mapPoints(top_left_r, top_left);
        m.mapPoints(top_right_r, top_right);
        m.mapPoints(bottom_left_r, bottom_left);
        m.mapPoints(bottom_right_r, bottom_right);

        Line2D l = new Line2D(bottom_left_r[0], -bottom_left_r[1], top_left_r[0], -top_left_r[1]);
        double vDistance = 0;
        double hDistance = 0;
        if (l.isVertical()) {
            vDistance = arg;
        } else if (l.isHorizontal()) {
            hDistance = arg;
        } else {
            int quadrant = AngleUtil.getQuadrant(bottom_left_r[0] - top_left_r[0], bottom_left_r[1]
                    - top_left_r[1]);
            double angle = AngleUtil.getLineDegree(l, quadrant);
            if (angle < 90) {
                double a = Math.toRadians(angle);
                if (arg < 0) {
                    vDistance = arg * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                } else {
                    vDistance = arg * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                }
            } else if (angle < 180) {
                double a = Math.toRadians(180 - angle);
                if (arg < 0) {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                } else {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                }
            } else if (angle < 270) {
                double a = Math.toRadians(270 - angle);
                if (arg < 0) {
                    vDistance = (-arg) * Math.sin(a);
                    hDistance = (arg) * Math.cos(a);
                } else {
                    vDistance = (-arg) * Math.sin(a);
                    hDistance = (arg) * Math.cos(a);
                }
            } else {
                double a = Math.toRadians(360 - angle);
                if (arg < 0) {
                    vDistance = arg * Math.cos(a);
                    hDistance = (arg) * Math.sin(a);
                } else {
                    vDistance = arg * Math.cos(a);
                    hDistance = (arg) * Math.sin(a);
                }
            }
        }
        // Only the bottom corners move; the top ones stay fixed.
        bottom_left_r[0] += (float) vDistance;
        bottom_left_r[1] += (float) hDistance;
        bottom_right_r[0] += (float) vDistance;
        bottom_right_r[1] += (float) hDistance;
        RectF throwAway = AngleUtil.getBounds(top_left_r, bottom_left_r, top_right_r, bottom_right_r);

        m.reset();
        m.postRotate(-getRotation(), throwAway.centerX(), throwAway.centerY());
        m.mapPoints(top_left_r);
        m.mapPoints(bottom_left_r);
        m.mapPoints(top_right_r);
        m.mapPoints(bottom_right_r);
        throwAway = AngleUtil.getBounds(top_left_r, bottom_left_r, top_right_r, bottom_right_r);
        if (throwAway.width() >= MIN_SIZE) {
            cropRect = new RectF(throwAway);
            cropRect.left = Math.min(cropRect.left, cropRect.right);
            cropRectCopy.set(cropRect);
            updateHandles();
        }
    }

    @Override
    public void setScaleX(float scale) {
        scaleX = scale;
    }

    @Override
    public void onDestroy() {
        if (!ownsBitmap && originalBitmap != null) {
            if (!originalBitmap.isRecycled())
                originalBitmap.recycle();
        }
        if (baseBitmap != null) {
            if (!baseBitmap.isRecycled())
                baseBitmap.recycle();
        }
        if (snapshot != null) {
            if (!snapshot.isRecycled())
                snapshot.recycle();
        }
        if (layerBitmap != null) {
            if (!layerBitmap.isRecycled())
                layerBitmap.recycle();
        }
    }

    @Override
    public Bitmap copyBitmap(boolean recycle, boolean withScale) {
        Bitmap orig = originalBitmap;
        if (orig == null || orig.isRecycled())
            return null;
        Bitmap dstBitmap = orig.copy(Bitmap.Config.ARGB_8888, true);

        if (withScale && dstBitmap != null && (scaleX != 1.0f || scaleY != 1.0f)) {
            Matrix m = new Matrix();
            m.postScale(scaleX, scaleY);
            dstBitmap = Bitmap.createBitmap(dstBitmap, 0, 0, dstBitmap.getWidth(), dstBitmap.getHeight(),
                    m, true);
        }
        if (recycle)
            orig.recycle();
        return dstBitmap;
    }

    @Override
    public void setScale(boolean isHorizontal, float scale) {
        if (isHorizontal) {
            if (scaleX > 0) {
                scaleX = -scale;
            } else {
                scaleX = scale;
            }
        } else if (scaleY > 0) {
            scaleY = -scale;
        } else {
            scaleY = scale;
        }
    }

    @Override
    public RectF getBottomHandle() {
        return bottomHandle;
    }

    /**
     * Stores b as the layer's output, or as originalBitmap while showOriginal is set. With
     * withScale and a non-unit scale, b is replaced by a scaled copy and b itself is recycled, so
     * the caller cannot use b afterwards.
     */
    public void setResultBitmap(Bitmap b, boolean withScale) {
        if (withScale && b != null && (scaleX != 1.0f || scaleY != 1.0f)) {
            Bitmap copy = b.copy(Bitmap.Config.ARGB_8888, true);
            Matrix m = new Matrix();
            m.postScale(scaleX, scaleY);
            Bitmap scaled = Bitmap.createBitmap(copy, 0, 0, copy.getWidth(), copy.getHeight(), m, true);
            b.recycle();
            b = scaled;
        }
        if (showOriginal) {
            originalBitmap = b;
        } else {
            layerBitmap = b;
        }
    }

    /**
     * Bakes the current adjustments and strokes into a fresh originalBitmap and rebuilds the layer
     * and base from it. It then sets the adjustments back to neutral so they are not applied a
     * second time, and clears the stroke and adjustment history. After this, the earlier edits can
     * no longer be undone.
     */
    public void resetAll() {
        applyAdjustments();
        Bitmap b = originalBitmap;
        if (b != null && !b.isRecycled()) {
            layerBitmap.recycle();
            layerBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
            baseBitmap.recycle();
            baseBitmap = b.copy(Bitmap.Config.ARGB_8888, true);

        }
        adjustment.set(0, 1, 1, 0);
        setFillMode(0);
        setBlurType(0);
        setStrokeSize(50);
        if (strokes != null)
            strokes.clear();
        if (adjustHistory != null)
            adjustHistory.clear();
        renderSnapshot();
    }

    @Override
    public void setIsTouch(boolean isTouching) {
        this.isTouching = isTouching;
    }

    /**
     * Drops the adjustment settings and history, then the brush edits. Unlike resetAll, nothing is
     * baked into originalBitmap.
     */
    public void resetEdits() {
        resetAdjustments();
        reset();
    }

    /**
     * Places each handle as a square of side 2 * BUTTON_SIZE, centered on a corner or an edge
     * midpoint of the unrotated cropRect. With BUTTON_SIZE 24, right 300 and bottom 400, the
     * bottom-right handle spans 276 to 324 in x and 376 to 424 in y.
     */
    protected void updateHandles() {
        bottomRightHandle.left = cropRect.right - BUTTON_SIZE;
        bottomRightHandle.top = cropRect.bottom - BUTTON_SIZE;
        bottomRightHandle.right = cropRect.right + BUTTON_SIZE;
        bottomRightHandle.bottom = cropRect.bottom + BUTTON_SIZE;

        topRightHandle.left = cropRect.right - BUTTON_SIZE;
        topRightHandle.top = cropRect.top - BUTTON_SIZE;
        topRightHandle.right = cropRect.right + BUTTON_SIZE;
        topRightHandle.bottom = cropRect.top + BUTTON_SIZE;

        bottomLeftHandle.left = cropRect.left - BUTTON_SIZE;
        bottomLeftHandle.top = cropRect.bottom - BUTTON_SIZE;
        bottomLeftHandle.right = cropRect.left + BUTTON_SIZE;
        bottomLeftHandle.bottom = cropRect.bottom + BUTTON_SIZE;

        topLeftHandle.left = cropRect.left - BUTTON_SIZE;
        topLeftHandle.top = cropRect.top - BUTTON_SIZE;
        topLeftHandle.right = cropRect.left + BUTTON_SIZE;
        topLeftHandle.bottom = cropRect.top + BUTTON_SIZE;

        leftHandle.left = cropRect.left - BUTTON_SIZE;
        leftHandle.top = (cropRect.top + cropRect.bottom) / 2f - BUTTON_SIZE;
        leftHandle.right = cropRect.left + BUTTON_SIZE;
        leftHandle.bottom = (cropRect.bottom + cropRect.top) / 2f + BUTTON_SIZE;

        rightHandle.left = cropRect.right - BUTTON_SIZE;
        rightHandle.top = (cropRect.top + cropRect.bottom) / 2f - BUTTON_SIZE;
        rightHandle.right = cropRect.right + BUTTON_SIZE;
        rightHandle.bottom = (cropRect.bottom + cropRect.top) / 2f + BUTTON_SIZE;

        topHandle.left = (cropRect.left + cropRect.right) / 2f - BUTTON_SIZE;
        topHandle.top = cropRect.top - BUTTON_SIZE;
        topHandle.right = (cropRect.right + cropRect.left) / 2f + BUTTON_SIZE;
        topHandle.bottom = cropRect.top + BUTTON_SIZE;

        bottomHandle.left = (cropRect.left + cropRect.right) / 2f - BUTTON_SIZE;
        bottomHandle.top = cropRect.bottom - BUTTON_SIZE;
        bottomHandle.right = (cropRect.right + cropRect.left) / 2f + BUTTON_SIZE;
        bottomHandle.bottom = cropRect.bottom + BUTTON_SIZE;
    }

    /**
     * Pushes a copy of the current settings; undoAdjustment treats the last pushed entry as the
     * current state.
     */
    public void saveAdjustment() {
        if (adjustHistory == null) {
            adjustHistory = new ArrayList<ColorAdjust>();
        }
        adjustHistory.add(new ColorAdjust(adjustment));
    }

    public void setAdjustSaturation(float saturation) {
        adjustment.saturation = saturation;
    }

    public void setTag(int theTag) {
        tag = theTag;
    }

    /**
     * Drops the most recent stroke. If none remain, reset rebuilds from originalBitmap. Otherwise
     * layerBitmap is redrawn from originalBitmap at crop size, every remaining stroke is replayed
     * with its own saved paint, and the result is copied into baseBitmap. The live path is not
     * drawn.
     */
    public void undo() {
        if (strokes == null || strokes.size() - 1 < 0)
            return;
        StrokeRecord record = strokes.get(strokes.size() - 1);
        // StrokeRecord does not override equals, so remove matches this exact object.
        strokes.remove(record);
        if (strokes.size() == 0) {
            reset();
        } else {
            layerBitmap.recycle();
            layerBitmap = Bitmap.createBitmap((int) cropRect.width(), (int) cropRect.height(),
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(layerBitmap);
            Bitmap origin = originalBitmap;
            if (origin != null && !origin.isRecycled()) {
                canvas.drawBitmap(origin, null, new Rect(0, 0, (int) cropRect.width(),
                        (int) cropRect.height()), basePaint);
            }
            if (strokes != null) {
                for (StrokeRecord r : strokes) {
                    canvas.drawPath(r.path, r.paint);
                }
            }
            baseBitmap.recycle();
            baseBitmap = layerBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /**
     * Steps back one saved state: the entry before the last becomes current, and the last is
     * removed. With history [A, B], the adjustment becomes A and the history [A]; calling again
     * sets neutral values and empties it. An empty list only sets neutral values, and nothing is
     * redrawn.
     */
    public void undoAdjustment() {
        if (adjustHistory == null) {
            return;
        }
        if (adjustHistory.size() - 2 < 0) {
            adjustment.set(0, 1, 1, 0);
        } else {
            adjustment.copyFrom(adjustHistory.get(adjustHistory.size() - 2));
        }
        if (adjustHistory.size() - 1 >= 0) {
            adjustHistory.remove(adjustHistory.get(adjustHistory.size() - 1));
        }
    }

    public float getAdjustOffset() {
        return adjustment.brightness;
    }

    @Override
    public void resizeCornerBottomRight(float arg) {
        float[] top_left = new float[2];
        float[] top_right = new float[2];
        float[] bottom_left = new float[2];
        float[] bottom_right = new float[2];

        top_left[0] = cropRect.left;
        top_left[1] = cropRect.top;
        top_right[0] = cropRect.right;
        top_right[1] = cropRect.top;

        bottom_left[0] = cropRect.left;
        bottom_left[1] = cropRect.bottom;
        bottom_right[0] = cropRect.right;
        bottom_right[1] = cropRect.bottom;

        float[] top_left_r = new float[2];
        float[] top_right_r = new float[2];
        float[] bottom_left_r = new float[2];
        float[] bottom_right_r = new float[2];
        Matrix m = new Matrix();
        m.postRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
        m.mapPoints(top_left_r, top_left);
        m.mapPoints(top_right_r, top_right);
        m.mapPoints(bottom_left_r, bottom_left);
        m.mapPoints(bottom_right_r, bottom_right);

        Line2D l = new Line2D(top_left_r[0], -top_left_r[1], top_right_r[0], -top_right_r[1]);
        double vDistance = 0;
        double hDistance = 0;
        if (l.isVertical()) {
            vDistance = arg;
        } else if (l.isHorizontal()) {
            hDistance = arg;
        } else {
            int quadrant = AngleUtil.getQuadrant(top_left_r[0] - top_right_r[0], top_left_r[1]
                    - top_right_r[1]);
            double angle = AngleUtil.getLineDegree(l, quadrant);
            if (angle < 90) {
                double a = Math.toRadians(angle);
                if (arg < 0) {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = arg * Math.sin(a);
                } else {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = arg * Math.sin(a);
                }
            } else if (angle < 180) {
                double a = Math.toRadians(180 - angle);
                if (arg < 0) {
                    vDistance = arg * Math.cos(a);
                    hDistance = (arg) * Math.sin(a);
                } else {
                    vDistance = arg * Math.cos(a);
                    hDistance = (arg) * Math.sin(a);
                }
            } else if (angle < 270) {
                double a = Math.toRadians(270 - angle);
                if (arg < 0) {
                    vDistance = (arg) * Math.sin(a);
                    hDistance = (-arg) * Math.cos(a);
                } else {
                    vDistance = (arg) * Math.sin(a);
                    hDistance = (-arg) * Math.cos(a);
                }
            } else {
                double a = Math.toRadians(360 - angle);
                if (arg < 0) {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                } else {
                    vDistance = (-arg) * Math.cos(a);
                    hDistance = (-arg) * Math.sin(a);
                }
            }
        }
        top_left_r[0] += (float) vDistance;
        top_left_r[1] += (float) hDistance;
        bottom_left_r[0] += (float) vDistance;
        bottom_left_r[1] += (float) hDistance;
        RectF throwAway = AngleUtil.getBounds(top_left_r, bottom_left_r, top_right_r, bottom_right_r);

        m.reset();
        m.postRotate(-getRotation(), throwAway.centerX(), throwAway.centerY());
        m.mapPoints(top_left_r);
        m.mapPoints(bottom_left_r);
        m.mapPoints(top_right_r);
        m.mapPoints(bottom_right_r);
        throwAway = AngleUtil.getBounds(top_left_r, bottom_left_r, top_right_r, bottom_right_r);
        if (throwAway.width() >= MIN_SIZE) {
            cropRect = new RectF(throwAway);
            cropRect.left = Math.min(cropRect.left, cropRect.right);
            cropRectCopy.set(cropRect);
            updateHandles();
        }
    }
}
