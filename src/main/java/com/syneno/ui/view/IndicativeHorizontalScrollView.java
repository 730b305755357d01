/*
 * A HorizontalScrollView that draws optional indicator bitmaps at the left and right edges while
 * more content lies that way, and reports scroll changes. dispatchDraw draws the indicators after
 * the children, opaque during the first fadeDelayMillis of a cycle and half transparent after
 * that. It also reports each new scroll offset and its direction to the X listener. When both
 * bitmaps are set it asks for another draw every pass, which keeps the fade timing advancing.
 * setScrollable can block move events so that touches cannot scroll.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class IndicativeHorizontalScrollView extends HorizontalScrollView {

    private OnScrollListener scrollListener;
    private OnScrollXListener scrollXListener;

    private Bitmap leftIndicator;

    private Bitmap rightIndicator;

    /**
     * Start of the current fade cycle, set in init and reset by dispatchDraw once more than 1000
     * ms have passed; scrolling does not change it.
     */
    private long lastScrollTime;

    private int lastScrollX = 0;

    private Paint opaquePaint;

    private Paint translucentPaint;

    private final int fadeDelayMillis = 500;

    private boolean scrollEnabled = true;

    public IndicativeHorizontalScrollView( Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicativeHorizontalScrollView( Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        lastScrollTime = System.currentTimeMillis();
        opaquePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        translucentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        translucentPaint.setAlpha(127);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View child = getChildAt(0);
        // Draws nothing and calls no listener when there is no child or the child fits within the
        // view width.
        if (child == null || child.getWidth() <= getWidth()) {
            return;
        }
        int scrollX = getScrollX();

        if (scrollX != 0 && leftIndicator != null) {
            // The canvas uses scrolled coordinates, so adding scrollX keeps the indicator 2 pixels
            // inside the visible left edge.
            int startX = scrollX + 2;
            int startY = (getHeight() - leftIndicator.getHeight()) / 2;
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastScrollTime;
            // At 400 ms the bitmap is opaque and at 700 ms half transparent. At 1100 ms it is half
            // transparent and the cycle restarts, so the next pass draws it opaque.
            if (elapsedTime > fadeDelayMillis) {
                if (elapsedTime > fadeDelayMillis * 2) {
                    lastScrollTime = currentTime;
                }
                canvas.drawBitmap(leftIndicator, startX, startY, translucentPaint);
            } else {
                canvas.drawBitmap(leftIndicator, startX, startY, opaquePaint);
            }
        }
        int diffWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // scrollX equals this value only at the right end: a 1000 wide child in a 400 wide view
        // with 20 padding on each side gives 1000 - 360 = 640.
        if (rightIndicator != null && scrollX != child.getWidth() - diffWidth) {
            int startX = getWidth() - rightIndicator.getWidth() + scrollX - 2;
            int startY = (getHeight() - rightIndicator.getHeight()) / 2;
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastScrollTime;
            if (elapsedTime > fadeDelayMillis) {
                if (elapsedTime > fadeDelayMillis * 2) {
                    lastScrollTime = currentTime;
                }
                canvas.drawBitmap(rightIndicator, startX, startY, translucentPaint);
            } else {
                canvas.drawBitmap(rightIndicator, startX, startY, opaquePaint);
            }
        }
        // toRight is also true when the offset is unchanged, but the listener is called only when
        // the offset differs from the last drawn one.
        boolean toRight = scrollX - lastScrollX >= 0;
        if (scrollX != lastScrollX) {
            lastScrollX = scrollX;
            if (scrollXListener != null) {
                scrollXListener.onScrollX(scrollX, toRight);
            }
        }
        if (leftIndicator != null && rightIndicator != null) {
            postInvalidate();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only MOVE events are dropped, so DOWN and UP still reach the children while scrolling is
        // disabled.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && !scrollEnabled) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called on every change of scroll offset, including programmatic scrolls, with no
        // position passed.
        if (scrollListener != null) {
            scrollListener.onScrolled();
        }
    }

    public void setOnScrollListener( OnScrollListener l) {
        scrollListener = l;
    }

    public void setOnScrollXListener( OnScrollXListener l) {
        scrollXListener = l;
    }

    public void setScrollable(boolean scrollable) {
        scrollEnabled = scrollable;
    }

    public interface OnScrollListener {

        void onScrolled();
    }

    public interface OnScrollXListener {
        void onScrollX(int x, boolean toRight);
    }
}
