/*
 * Draws a horizontal line with a round cursor that marks one of a fixed number of evenly spaced
 * pages, and lets the user pick a page by tapping or dragging. The page count and current page are
 * set first. onSizeChanged then turns the view width into a per-page pixel step and places the
 * cursor. Touches either end directly on ACTION_UP or pass through a GestureDetector whose scroll
 * callback drags the cursor. Both paths go through moveCursor, which snaps to a page, redraws and
 * notifies the listener.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;
import unnamed.AppHelper;

public class LineIndicator extends View {
    /**
     * Pixel distance between neighbouring page positions, derived in onSizeChanged from the track
     * width and the page count.
     */
    private float pageStep;
    private int currentPage;
    private int pageCount;
    private Paint paint;
    private int cursorColor = AppHelper.getContext().getResources().getColor(R.color.indicator_cursor_color);
    private int lineColor = AppHelper.getContext().getResources().getColor(R.color.indicator_line_color);
    private float viewWidth, viewHeight;
    private float trackWidth;
    /**
     * Left edge of the cursor circle, kept between 0 and trackWidth, so the page index is cursorX
     * / pageStep.
     */
    private float cursorX;
    private float cursorRadius = DeviceUtils.dpToPxInt(AppHelper.getContext(), 3.0F);
    private OnPageChangeListener listener;
    private boolean dragging = false;
    private String pkgName;

    public LineIndicator(Context context) {
        this(context, null);
    }

    public LineIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private GestureDetector gestureDetector;
    private GestureHandler gestureHandler;

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        gestureHandler = new GestureHandler();
        gestureDetector = new GestureDetector(context, gestureHandler);

        currentPage = 0;
    }

    // Snaps the cursor to the nearest lower page step and reports the new page.
    private void moveCursor(float eventX) {
        // Rounds down to a multiple of pageStep. With trackWidth 200 and 5 pages the step is 50,
        // so x = 130 gives 130 - 30 = 100, which is page 2. x = -20 gives 0 because Java's
        // remainder keeps the sign of the dividend.
        this.cursorX = eventX - eventX % pageStep;
        if (cursorX < 0) {
            cursorX = 0;
        }
        if (cursorX > trackWidth) {
            cursorX = trackWidth;
        }
        currentPage = (int)(cursorX / pageStep);
        invalidate();
        if (listener != null) {
            listener.onPageChanged(currentPage);
        }
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Repositions the cursor at once without notifying the listener; it relies on pageStep, so it
     * only lands correctly after the view has been sized.
     */
    public void selectPage(int pageIndex) {
        this.currentPage = pageIndex;
        cursorX = pageIndex * pageStep;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(lineColor);
        canvas.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2, paint);

        paint.setColor(cursorColor);
        // Offsetting by the radius keeps the whole circle inside the view, because trackWidth
        // leaves one diameter of room.
        canvas.drawCircle(cursorX + cursorRadius, viewHeight / 2, cursorRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        trackWidth = viewWidth - 2 * cursorRadius;
        // Uses whatever pageCount holds at sizing time; a later setPageCount is not reflected
        // until the next size change.
        pageStep = trackWidth / (pageCount - 1);
        cursorX = currentPage * pageStep;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lift always snaps to the release point, so a plain tap also selects a page.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            moveCursor(event.getX());
            dragging = false;
            return true;
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Stores the page only; unlike selectPage, the cursor moves there at the next onSizeChanged.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            dragging = true;
            // Returning true claims the gesture, so the later scroll events reach onScroll.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            moveCursor(e2.getX());
            return true;
        }
    }

    public interface OnPageChangeListener {
        void onPageChanged(int newPage);
    }
}
