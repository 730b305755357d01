package com.syneno.ui.view.draglistview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place or flung away. A drag shows a floating
 * copy of the row (made by the FloatViewProvider) that follows the finger; dropping it moves the
 * item there. Moving and removing work on an ArrayAdapter's items.
 */
public class DragSortListView extends ListView {

    /** Makes, follows and disposes of the floating copy of a dragged row. */
    public interface FloatViewProvider {
        View createFloatView(int position);

        default void onFloatViewMoved(View floatView, Point location, Point touch) {
        }

        void destroyFloatView(View floatView);
    }

    private FloatViewProvider floatViewProvider;
    private boolean dragEnabled = true;
    private View floatView;
    private int dragPosition = INVALID_POSITION;
    private int touchOffsetX;
    private int touchOffsetY;
    private final Point floatLocation = new Point();
    private final Point touchPoint = new Point();

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewProvider(FloatViewProvider provider) {
        floatViewProvider = provider;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** While a row is dragged, the list takes every touch itself. */
    public boolean isTouchIntercepted() {
        return floatView != null;
    }

    /**
     * Starts dragging the item at an adapter position; deltaX/deltaY are the touch's offset inside
     * the row. False when dragging is off, a drag is running or no floating view can be made.
     */
    public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
        if (!dragEnabled || floatView != null || floatViewProvider == null) return false;
        View view = floatViewProvider.createFloatView(position);
        if (view == null) return false;
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row != null ? row.getHeight() : 0, row != null ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));
        int top = row != null ? row.getTop() : 0;
        view.layout(0, top, view.getMeasuredWidth(), top + view.getMeasuredHeight());
        getOverlay().add(view);
        if (row != null) row.setVisibility(INVISIBLE);
        floatView = view;
        dragPosition = position;
        touchOffsetX = deltaX;
        touchOffsetY = deltaY;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return floatView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) return super.onTouchEvent(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                floatView.offsetLeftAndRight(x - touchOffsetX - floatView.getLeft());
                floatView.offsetTopAndBottom(y - touchOffsetY - floatView.getTop());
                floatLocation.set(floatView.getLeft(), floatView.getTop());
                touchPoint.set(x, y);
                floatViewProvider.onFloatViewMoved(floatView, floatLocation, touchPoint);
                break;
            case MotionEvent.ACTION_UP:
                int target = pointToPosition(getWidth() / 2, y) - getHeaderViewsCount();
                int from = dragPosition;
                endDrag();
                moveItem(from, target);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    /** Ends the drag; with remove, the dragged item leaves the list. */
    public boolean stopDragWithVelocity(boolean remove, float velocityX) {
        if (floatView == null) return false;
        int position = dragPosition;
        endDrag();
        if (remove) removeItem(position);
        return true;
    }

    private void endDrag() {
        getOverlay().remove(floatView);
        if (floatViewProvider != null) floatViewProvider.destroyFloatView(floatView);
        floatView = null;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(VISIBLE);
        dragPosition = INVALID_POSITION;
    }

    @SuppressWarnings("unchecked")
    public void removeItem(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof ArrayAdapter && position >= 0 && position < adapter.getCount()) {
            ArrayAdapter<Object> items = (ArrayAdapter<Object>) adapter;
            items.remove(items.getItem(position));
        }
    }

    @SuppressWarnings("unchecked")
    private void moveItem(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof ArrayAdapter) || from < 0 || to < 0 || from == to || to >= adapter.getCount()) return;
        ArrayAdapter<Object> items = (ArrayAdapter<Object>) adapter;
        Object item = items.getItem(from);
        items.remove(item);
        items.insert(item, to);
    }
}
