/*
 * Draws a preview of a collage template: a box with the chosen aspect ratio centred in the view,
 * with its cells cut out as holes and the space around them filled with one color. The first
 * changed layout computes the box and builds one combined path from the template's contours. Later
 * ratio or template changes rebuild from the stored bounds. Before that first layout, the setters
 * only store values and nothing is drawn.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.utils.DeviceUtils;
import com.syneno.utils.ViewUtils;

import unnamed.CollagePathUtils;
import unnamed.ContourSet;
import unnamed.CropFormat;

public class CollageTemplateView extends View {
    private RectF bounds;
    /**
     * The area the contours are scaled to; like clipRect, but pulled in by half a stroke on each
     * side that touches the view edge.
     */
    private RectF contentRect;
    /**
     * The centred aspect-ratio box, in coordinates starting at 0.
     */
    private RectF clipRect;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint clearPaint;
    private Path path;
    private CropFormat ratio = CropFormat.SQUARE_1_1;
    private ContourSet templet;
    /**
     * Stays false until the first changed layout; it guards drawing and recomputation, since
     * bounds is null before then.
     */
    private boolean laidOut = false;
    private final int strokeWidth = DeviceUtils.dpToPxInt(getContext(), 2.0F);
    private final static Xfermode SRC_OUT_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    public CollageTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageTemplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }


    private void rebuildPath() {
        path.reset();
        if (templet != null) {
            final int N = templet.size();
            for (int i = 0; i < N; i++) {
                // Each contour is built at the origin at the content size; onDraw shifts the whole
                // path by the top-left corner of contentRect.
                Path contour = CollagePathUtils.buildPath(templet.getContour(i), contentRect.width(), contentRect.height(), 0, 0);
                path.addPath(contour);
            }
        }
        requestLayout();
        invalidate();
    }

    private void computeLayout(RectF newBounds) {
        final float maxWidth = newBounds.width();
        final float maxHeight = newBounds.height();
        final float viewAR = maxWidth / maxHeight;
        final float expectedAr = this.ratio.getRatio();

        final float w;
        final float h;
        // Fits the ratio box inside the view. For example, a 200 x 100 view with a ratio of 1.0
        // gives viewAR 2, so h = 100, w = 100, l = 50, t = 0, r = 150, b = 100.
        if (viewAR >= expectedAr) {
            h = maxHeight;
            w = h * expectedAr;
        } else {
            w = maxWidth;
            h = w / expectedAr;
        }
        final float l = (maxWidth - w) / 2f;
        final float t = (maxHeight - h) / 2f;
        final float r = l + w;
        final float b = t + h;

        clipRect.set(l, t, r, b);

        float contentLeft = l;
        float contentTop = t;
        float contentRight = r;
        float contentBottom = b;
        // Edges that land on the view border lose half the stroke width so the outline is not cut
        // off; in the example, top and bottom move in by strokeWidth / 2 using integer division,
        // for example 3 px for a 6 px stroke.
        if (l == 0) {
            contentLeft += strokeWidth / 2;
        }
        if (t == 0) {
            contentTop += strokeWidth / 2;
        }
        if (r == bounds.width()) {
            contentRight -= strokeWidth / 2;
        }
        if (b == bounds.height()) {
            contentBottom -= strokeWidth / 2;
        }
        contentRect.set(contentLeft, contentTop, contentRight, contentBottom);
    }

    private void initPaints() {
        setWillNotDraw(false);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(SRC_OUT_XFERMODE);
        clearPaint.setColor(Color.WHITE);
        clearPaint.setStyle(Paint.Style.FILL);

        path = new Path();
        contentRect = new RectF();
        clipRect = new RectF();
    }

    private void updateBounds(RectF newBounds) {
        // The laidOut check comes first, so bounds, still null before the first layout, is never
        // compared; equal bounds skip the rebuild.
        if (!laidOut || !bounds.equals(newBounds)) {
            laidOut = true;
            this.bounds = newBounds;
            computeLayout(newBounds);
            rebuildPath();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (laidOut) {
            canvas.save();
            // Draws the outline in the stroke color beneath the layer, so it shows through the
            // holes cut below.
            canvas.translate(contentRect.left, contentRect.top);
            canvas.drawPath(path, strokePaint);
            canvas.restore();

            // Inside the offscreen layer the cells are filled and stroked as a mask; only the
            // mask's coverage matters.
            final int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            {
                final int save = canvas.save();
                canvas.translate(contentRect.left, contentRect.top);
                canvas.drawPath(path, fillPaint);
                canvas.drawPath(path, strokePaint);
                canvas.restoreToCount(save);
            }
            // SRC_OUT paints the rect color only where the mask is absent and erases the mask, so
            // inside clipRect the cells become transparent holes and the area between them takes
            // clearPaint's color.
            canvas.drawRect(clipRect, clearPaint);
            canvas.restoreToCount(layer);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBounds(ViewUtils.getViewBounds(this));
        }
    }

    public void setColor(int color) {
        // fillPaint keeps its color because it only serves as the mask that SRC_OUT removes.
        strokePaint.setColor(color);
        clearPaint.setColor(color);
        if (laidOut) {
            requestLayout();
            invalidate();
        }
    }

    public void setRatio(CropFormat ratio) {
        // Before the first layout the ratio is only stored; updateBounds applies it at that point.
        this.ratio = ratio;
        if (laidOut) {
            computeLayout(bounds);
            rebuildPath();
        }
    }

    public void setTemplet(ContourSet templet) {
        this.templet = templet;
        if (laidOut) {
            rebuildPath();
        }
    }
}
