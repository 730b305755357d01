/*
 * Turns touches on a DragSortListView into drag starts, fling drags and tap removals. onTouch
 * feeds every event to a gesture detector whose callbacks find the row from a handle view.
 * Depending on the start mode, a drag starts on touch down, on a vertical scroll or on a long
 * press. A second detector, fed only during a started drag in drag mode 1 with fling enabled, ends
 * the drag on a fast horizontal fling. Fields carry the down position, row offsets and fling state
 * between callbacks, and ACTION_UP or ACTION_CANCEL reset started and flingActive for the next
 * gesture.
 */
package com.syneno.ui.view.draglistview;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DragSortController extends FloatViewBuilder implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private GestureDetector flingDetector;
    private GestureDetector gestureDetector;

    private DragSortListView dragSortListView;
    private int removeHandleId;
    private int startHandleId;
    private int tapHandleId;
    private int dragOffsetX;
    private int dragMode;
    private int dragStartMode = 0;
    private boolean mayDrag;
    private boolean dragEnabled = true;
    private boolean flingEnabled = false;
    private boolean flingActive = false;
    private int downPosition = -1;
    private int dragPosition = -1;
    private int tapPosition = -1;
    private int touchDownX;
    private int touchDownY;
    private int itemLeft;
    private int itemTop;
    private int touchSlop;
    /**
     * Reused buffer for getLocationOnScreen in findItemPosition.
     */
    private int[] location = new int[2];
    private boolean started = false;
    /**
     * Minimum horizontal fling speed, in the pixels per second GestureDetector reports, for a
     * fling to end the drag.
     */
    private float flingVelocityThreshold = 500.0f;
    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent ev, float velocityX, float velocityY) {
            if (DragSortController.this.flingEnabled && DragSortController.this.flingActive) {
                int viewWidth = DragSortController.this.dragSortListView.getWidth();
                // A fifth of the list width. With width 1000 this gives 200, so a rightward fling
                // at 800 px/s ends the drag at offset -150 but not at -250.
                int slideHalfWidth = viewWidth / 5;
                if (velocityX > DragSortController.this.flingVelocityThreshold) {
                    if (DragSortController.this.dragOffsetX > (-slideHalfWidth)) {
                        DragSortController.this.dragSortListView.stopDragWithVelocity(true, velocityX);
                    }
                } else if (velocityX < (-DragSortController.this.flingVelocityThreshold) && DragSortController.this.dragOffsetX < slideHalfWidth) {
                    DragSortController.this.dragSortListView.stopDragWithVelocity(true, velocityX);
                }
                // One fling check per fling drag; later flings are ignored until onScroll sets
                // flingActive again.
                DragSortController.this.flingActive = false;
            }
            return false;
        }
    };

    @Override // com.syneno.ui.view.draglistview.DragSortListView.FloatViewProvider
    public void onFloatViewMoved(View floatView, Point floatLocation, Point curPos) {
        // Tracks curPos.x only during a fling drag; the fling and release checks compare against
        // it.
        if (this.flingEnabled && this.flingActive) {
            this.dragOffsetX = curPos.x;
        }
    }

    /**
     * Argument order differs from field order: removeMode sets dragMode, dragInitMode sets
     * dragStartMode, clickRemoveId sets the tap handle and flingHandleId sets the remove handle.
     */
    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode, int clickRemoveId, int flingHandleId) {
        super(dslv);
        this.dragSortListView = dslv;
        this.gestureDetector = new GestureDetector(dslv.getContext(), this);
        this.flingDetector = new GestureDetector(dslv.getContext(), this.flingListener);
        // Long press is left to the main detector, which uses it to start drags in start mode 2.
        this.flingDetector.setIsLongpressEnabled(false);
        this.touchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
        this.startHandleId = dragHandleId;
        this.tapHandleId = clickRemoveId;
        this.removeHandleId = flingHandleId;
        setDragMode(removeMode);
        setDragStartMode(dragInitMode);
    }

    public void setFlingEnabled(boolean enabled) {
        this.flingEnabled = enabled;
    }

    public int getStartPosition(MotionEvent ev) {
        return findItemPosition(ev, this.startHandleId);
    }

    public boolean startDrag(int position, int deltaX, int deltaY) {
        int dragFlags = 0;
        // The two checks need opposite flingActive values, so at most one of the flag sets 12 and
        // 1|2 is applied.
        if (this.dragEnabled && !this.flingActive) {
            dragFlags |= 12;
        }
        if (this.flingEnabled && this.flingActive) {
            dragFlags |= 1 | 2;
        }
        // Positions here include headers and the list's startDrag takes one without them, so row 3
        // with one header becomes 2. started stays false if the list refuses.
        this.started = this.dragSortListView.startDrag(position - this.dragSortListView.getHeaderViewsCount(), dragFlags, deltaX, deltaY);
        return this.started;
    }

    public int getRemovePosition(MotionEvent ev) {
        return findItemPosition(ev, this.removeHandleId);
    }

    public int getTouchPosition(MotionEvent ev) {
        return getStartPosition(ev);
    }

    public void setDragStartMode(int mode) {
        this.dragStartMode = mode;
    }

    public int getDragModePosition(MotionEvent ev) {
        // Only drag mode 1 uses the remove handle; otherwise there is no drag position.
        return this.dragMode == 1 ? getRemovePosition(ev) : -1;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setDragMode(int mode) {
        this.dragMode = mode;
    }

    /**
     * Returns the list position if the point lies inside the given handle view of a content row,
     * or inside the whole row when viewId is 0. Misses, headers and footers give -1.
     */
    public int findItemPosition(MotionEvent ev, int viewId) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = this.dragSortListView.pointToPosition(x, y);
        int headerCount = this.dragSortListView.getHeaderViewsCount();
        int footerCount = this.dragSortListView.getFooterViewsCount();
        int numItems = this.dragSortListView.getCount();
        if (position == -1 || position < headerCount || position >= numItems - footerCount) {
            return -1;
        }
        View item = this.dragSortListView.getChildAt(position - this.dragSortListView.getFirstVisiblePosition());
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        View dragBox = viewId == 0 ? item : item.findViewById(viewId);
        if (dragBox != null) {
            dragBox.getLocationOnScreen(this.location);
            // Bounds are strict: for a handle at screen (100, 500) sized 40x40, raw (120, 520)
            // hits but (100, 520) misses. A hit records the row's left and top for drag offsets.
            if (rawX > this.location[0] && rawY > this.location[1] && rawX < this.location[0] + dragBox.getWidth() && rawY < this.location[1] + dragBox.getHeight()) {
                this.itemLeft = item.getLeft();
                this.itemTop = item.getTop();
                return position;
            }
        }
        return -1;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        // Tap removal is armed only in drag mode 0 with fling enabled; onSingleTapUp acts on it.
        if (this.flingEnabled && this.dragMode == 0) {
            this.tapPosition = findItemPosition(ev, this.tapHandleId);
        }
        this.downPosition = getTouchPosition(ev);
        // Start mode 0 drags on touch down. Offsets are the touch point relative to the row's
        // top-left corner, which the findItemPosition call just made has recorded.
        if (this.downPosition != -1 && this.dragStartMode == 0) {
            startDrag(this.downPosition, ((int) ev.getX()) - this.itemLeft, ((int) ev.getY()) - this.itemTop);
        }
        // Starts every gesture with no fling, dragging still allowed and a zero horizontal offset.
        this.flingActive = false;
        this.mayDrag = true;
        this.dragOffsetX = 0;
        this.dragPosition = getDragModePosition(ev);
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are handled only by flingDetector.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Haptic constant 0 is the long-press feedback. touchDownX/Y were stored by onTouch on
        // ACTION_DOWN, before the delayed long press fires.
        if (this.downPosition != -1 && this.dragStartMode == 2) {
            this.dragSortListView.performHapticFeedback(0);
            startDrag(this.downPosition, this.touchDownX - this.itemLeft, this.touchDownY - this.itemTop);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolling is ignored once a drag has started, or after mayDrag has been cleared.
        if (this.mayDrag && !this.started && (this.downPosition != -1 || this.dragPosition != -1)) {
            // e1 is the down event, so distances are measured from the touch-down point, not per
            // scroll step. With touchSlop 16, a 20 px vertical move starts a drag in start mode 1.
            int x1 = (int) e1.getX();
            int y1 = (int) e1.getY();
            int x2 = (int) e2.getX();
            int y2 = (int) e2.getY();
            int deltaX = x2 - this.itemLeft;
            int deltaY = y2 - this.itemTop;
            if (this.downPosition != -1) {
                if (this.dragStartMode == 1 && Math.abs(y2 - y1) > this.touchSlop && this.dragEnabled) {
                    startDrag(this.downPosition, deltaX, deltaY);
                } else if (this.dragStartMode != 0 && Math.abs(x2 - x1) > this.touchSlop && this.flingEnabled) {
                    this.flingActive = true;
                    startDrag(this.dragPosition, deltaX, deltaY);
                }
            } else if (this.dragPosition != -1) {
                if (Math.abs(x2 - x1) > this.touchSlop && this.flingEnabled) {
                    this.flingActive = true;
                    startDrag(this.dragPosition, deltaX, deltaY);
                } else if (Math.abs(y2 - y1) > this.touchSlop) {
                    // A vertical move beyond the slop on a remove handle gives up dragging until
                    // the next onDown.
                    this.mayDrag = false;
                }
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (this.flingEnabled && this.dragMode == 0 && this.tapPosition != -1) {
            // Removes by list position minus the header count.
            this.dragSortListView.removeItem(this.tapPosition - this.dragSortListView.getHeaderViewsCount());
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        // Returning false here and below leaves the events to the list itself.
        if (!this.dragSortListView.isDragEnabled() || this.dragSortListView.isTouchIntercepted()) {
            return false;
        }
        this.gestureDetector.onTouchEvent(e);
        // The fling detector sees events only after a drag has started in drag mode 1.
        if (this.flingEnabled && this.started && this.dragMode == 1) {
            this.flingDetector.onTouchEvent(e);
        }
        // Masks out the action code: 0 is down, 1 is up, 3 is cancel.
        switch (e.getAction() & 255) {
            case 0:
                this.touchDownX = (int) e.getX();
                this.touchDownY = (int) e.getY();
                break;
            case 1:
                // Releasing past half the list width ends a fling drag with zero velocity: with
                // width 1000, offset -600 ends it and -400 does not.
                if (this.flingEnabled && this.flingActive) {
                    int halfWidth = this.dragSortListView.getWidth() / 2;
                    if ((this.dragOffsetX < 0 ? -this.dragOffsetX : this.dragOffsetX) > halfWidth) {
                        this.dragSortListView.stopDragWithVelocity(true, 0.0f);
                    }
                }
                // fall through
            case 3:
                // Clearing started lets onScroll in the next gesture start a new drag.
                this.flingActive = false;
                this.started = false;
                break;
        }
        return false;
    }
}
