/*
 * A RelativeLayout that, before dispatching each touch event, tells its parent whether it may
 * intercept touches: move events allow it, and all other actions forbid it.
 */
package com.syneno.function.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DisallowRelative extends RelativeLayout {
    public DisallowRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisallowRelative(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Action 2 is MotionEvent.ACTION_MOVE. The request changes how the ancestors treat the
        // events that follow.
        if (ev.getAction() == 2) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.dispatchTouchEvent(ev);
    }
}
