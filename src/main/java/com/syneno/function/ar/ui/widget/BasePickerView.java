package com.syneno.function.ar.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A wheel of items (vertical, or horizontal) that is dragged or flung and settles on one item, the
 * selected position. With circulation the list wraps around; with tap a tapped item is selected.
 */
public abstract class BasePickerView<T> extends View {

    /** Items of a picker: their count and the text shown for each. */
    public abstract static class Adapter<T> {
        public abstract int getItemCount();

        public abstract T getItem(int position);

        public String getText(int position) {
            T item = getItem(position);
            return item == null ? "" : item.toString();
        }
    }

    public interface OnSelectedListener {
        void onSelected(BasePickerView<Object> view, int position);
    }

    protected Adapter<?> adapter;
    private OnSelectedListener listener;
    private int selectedPosition;
    private float offset;
    private float lastTouch;
    private float downTouch;
    private boolean dragging;
    private final Scroller scroller;
    private int lastScrollerPos;
    protected boolean horizontal;
    protected boolean circulation;
    protected boolean canTap = true;
    protected boolean disallowInterceptTouch;
    protected int itemSize;
    protected CenterDecoration centerDecoration;

    public BasePickerView(Context context) {
        this(context, null);
    }

    public BasePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemSize = (int) (50 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        int count = getCount();
        if (selectedPosition >= count) {
            selectedPosition = Math.max(0, count - 1);
        }
        offset = 0;
        invalidate();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int count = getCount();
        selectedPosition = count == 0 ? 0 : Math.max(0, Math.min(count - 1, position));
        offset = 0;
        invalidate();
    }

    public boolean isScrolling() {
        return dragging || !scroller.isFinished();
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        invalidate();
    }

    public void setIsCirculation(boolean circulation) {
        this.circulation = circulation;
    }

    public void setCanTap(boolean canTap) {
        this.canTap = canTap;
    }

    public void setDisallowInterceptTouch(boolean disallow) {
        this.disallowInterceptTouch = disallow;
    }

    /** Item height (or width when horizontal) in dp. */
    public void setItemSize(int dp) {
        itemSize = (int) (dp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setCenterDecoration(CenterDecoration decoration) {
        centerDecoration = decoration;
        invalidate();
    }

    protected int getCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Draws the item at position, its centre at (x, y); fraction is 0 at the centre, 1 an item away. */
    protected abstract void drawItem(Canvas canvas, int position, float x, float y, float fraction);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0 || itemSize <= 0) {
            return;
        }
        float length = horizontal ? getWidth() : getHeight();
        float centre = length / 2f;
        if (centerDecoration != null) {
            if (horizontal) {
                centerDecoration.draw(canvas, centre - itemSize / 2f, 0, centre + itemSize / 2f, getHeight());
            } else {
                centerDecoration.draw(canvas, 0, centre - itemSize / 2f, getWidth(), centre + itemSize / 2f);
            }
        }
        int half = (int) (centre / itemSize) + 2;
        for (int i = -half; i <= half; i++) {
            int pos = selectedPosition + i;
            if (circulation) {
                pos = ((pos % count) + count) % count;
            } else if (pos < 0 || pos >= count) {
                continue;
            }
            float at = centre + i * itemSize + offset;
            float fraction = Math.min(1f, Math.abs(at - centre) / itemSize);
            if (horizontal) {
                drawItem(canvas, pos, at, getHeight() / 2f, fraction);
            } else {
                drawItem(canvas, pos, getWidth() / 2f, at, fraction);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = horizontal ? event.getX() : event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouch = value;
                downTouch = value;
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(disallowInterceptTouch);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(value - lastTouch);
                lastTouch = value;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (canTap && event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getEventTime() - event.getDownTime() < 200
                        && Math.abs(value - downTouch) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    float centre = (horizontal ? getWidth() : getHeight()) / 2f;
                    int steps = Math.round((value - centre) / itemSize);
                    startSettle(-steps * itemSize - offset);
                } else {
                    startSettle(-offset);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveBy(float delta) {
        int count = getCount();
        if (count == 0) return;
        offset += delta;
        while (offset > itemSize / 2f) {
            if (!circulation && selectedPosition == 0) { offset = Math.min(offset, itemSize / 2f); break; }
            offset -= itemSize;
            selectedPosition = (selectedPosition - 1 + count) % count;
        }
        while (offset < -itemSize / 2f) {
            if (!circulation && selectedPosition == count - 1) { offset = Math.max(offset, -itemSize / 2f); break; }
            offset += itemSize;
            selectedPosition = (selectedPosition + 1) % count;
        }
        invalidate();
    }

    private void startSettle(float distance) {
        lastScrollerPos = 0;
        scroller.startScroll(0, 0, 0, Math.round(distance), 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            moveBy(y - lastScrollerPos);
            lastScrollerPos = y;
            postInvalidateOnAnimation();
            if (scroller.isFinished()) {
                offset = 0;
                notifySelected();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void notifySelected() {
        if (listener != null) {
            listener.onSelected((BasePickerView<Object>) (BasePickerView<?>) this, selectedPosition);
        }
    }
}
