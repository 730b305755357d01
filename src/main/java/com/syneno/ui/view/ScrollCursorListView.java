package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that reports the first visible position each time scrolling moves it.
 */
public class ScrollCursorListView extends ListView {

    public interface OnScrollStateListener {
        void onScrollPosition(int position);
    }

    public interface ScrollPositionListener extends OnScrollStateListener {
    }

    private OnScrollStateListener scrollStateListener;
    private int lastPosition = INVALID_POSITION;

    public ScrollCursorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStateListener(OnScrollStateListener listener) {
        scrollStateListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportPosition();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // A ListView scrolls by moving its children, which lands here.
        reportPosition();
    }

    private void reportPosition() {
        int position = getFirstVisiblePosition();
        if (position != lastPosition) {
            lastPosition = position;
            if (scrollStateListener != null) scrollStateListener.onScrollPosition(position);
        }
    }
}
