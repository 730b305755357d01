/*
 * Draws one bitmap over a solid background as two halves, each warped by a four-point perspective
 * mapping, so the image looks folded along its vertical centre line. The bitmap's top-left corner
 * is placed at the view centre and the drawing is scaled 2.5 times.
 */
package com.syneno.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.utils.ResourceUtils;
import com.kooky.R;

public class TestView extends View {


    private Bitmap bitmap;
    private float[] srcPoints;
    private float[] dstPoints;
    private Matrix matrix;
    private Paint paint;
    /**
     * Vertical shift, in bitmap pixels, applied to each corner.
     */
    private int offset = 30;

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        paint = new Paint();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.agecamera_icon_now);
        matrix = new Matrix();
        // Corners in the order top-left, top-right, bottom-left, bottom-right, each an x,y pair.
        // Indices 1, 3, 5 and 7 in onDraw are their y values.
        srcPoints = new float[]{
                0, 0,
                bitmap.getWidth(), 0,
                0, bitmap.getHeight(),
                bitmap.getWidth(), bitmap.getHeight()
        };
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(ResourceUtils.getColor(R.color.edit_seekbar_select_color));

        // Moves the origin to the view centre; the following scale enlarges the drawing toward the
        // bottom right.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        canvas.scale(2.5f, 2.5f);

        // Left half: the left edge shrinks and the right edge grows by offset at each end. For a
        // 100 px high bitmap, the left edge spans y 30..70 and the right edge spans -30..130.
        dstPoints = srcPoints.clone();
        dstPoints[3] -= offset;
        dstPoints[7] += offset;
        dstPoints[1] += offset;
        dstPoints[5] -= offset;

        matrix.reset();
        int state = canvas.save();

        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        // Applied after the warp: shifts right by offset/4 = 7.5.
        matrix.postTranslate(offset / 4.0f, 0);
        // Extends offset above and below the bitmap so the grown edge is not cut, and keeps only
        // the left half of the width.
        Rect clipBounds = new Rect(0, -offset, bitmap.getWidth() / 2, bitmap.getHeight() + offset);
        canvas.clipRect(clipBounds);
        canvas.drawBitmap(bitmap, matrix, null);
        // Restoring drops the clip so the second half can set its own.
        canvas.restoreToCount(state);

        state = canvas.save();

        // Right half mirrors the first: the left edge grows and the right edge shrinks, with a
        // -7.5 shift and a clip to the right half.
        dstPoints = srcPoints.clone();
        dstPoints[1] -= offset;
        dstPoints[5] += offset;
        dstPoints[3] += offset;
        dstPoints[7] -= offset;

        matrix.reset();
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        matrix.postTranslate(-offset / 4.0f, 0);
        clipBounds = new Rect(bitmap.getWidth() / 2, -offset, bitmap.getWidth(), bitmap.getHeight() + offset);
        canvas.clipRect(clipBounds);
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restoreToCount(state);

    }
}
