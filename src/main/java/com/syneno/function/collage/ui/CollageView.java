/*
 * ImageView that, on top of its normal image drawing, uses an anti-aliased stroke paint to draw
 * collage lines in a configurable colour. Drawing only goes past the image when both the collage
 * and its helper are set. A main-thread handler is created lazily when current-cell highlighting
 * is switched on, so messages posted to it can request redraws.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.kooky.R;

import unnamed.CollageHelper;

public class CollageView extends ImageView {

    private int defaultColor;
    private int collageColor;
    private int currentColor;

    private float lineSize;

    private RectF bounds = new RectF();
    private int selectedIndex = 0;

    private Handler handler;

    private boolean drawCurrent;

    private CollageHelper.Collage collage;
    private boolean visible = true;

    private CollageHelper collageHelper;

    private Paint paint;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * paint must exist before initColors runs, since that method sets its colour; the stroke width
     * is the dimension read into lineSize.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        initColors();
        lineSize = getResources().getDimensionPixelSize(R.dimen.collage_view_line_size);
        paint.setStrokeWidth(lineSize);
    }

    private void initColors() {
        // collageColor and defaultColor start from the same resource; only collageColor changes
        // later through setCollageColor.
        collageColor = getResources().getColor(R.color.main_collage_default_color);
        defaultColor = getResources().getColor(R.color.main_collage_default_color);
        currentColor = getResources().getColor(R.color.main_collage_current_color);
        paint.setColor(collageColor);
    }

    public CollageHelper.Collage getCollage() {
        return collage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (collage == null || collageHelper == null)
            return;

        Rect clipBounds = canvas.getClipBounds();
        // Each compound assignment widens the int edge to float and truncates the sum back, so
        // with lineSize 3 and padding 10 the left edge moves by 11.5, stored as 11; the right and
        // bottom insets grow by a full and a double lineSize.
        clipBounds.left += getPaddingLeft() + lineSize / 2;
        clipBounds.top += getPaddingTop() + lineSize / 2;
        clipBounds.right -= getPaddingRight() + lineSize;
        clipBounds.bottom -= getPaddingBottom() + lineSize * 2;

        throw null;
    }

    public void setCollageColor(int resource) {
        collageColor = getResources().getColor(resource);
        paint.setColor(collageColor);
        // postInvalidate lets this be called from threads other than the UI thread.
        postInvalidate();
    }

    /**
     * The handler is built at most once, on the main looper, the first time highlighting is
     * enabled; it redraws only on messages whose what is 1.
     */
    public void setDrawCurrent(boolean drawCurrent) {
        this.drawCurrent = drawCurrent;
        if (drawCurrent && handler == null)
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1)
                        invalidate();
                }
            };
    }
}
