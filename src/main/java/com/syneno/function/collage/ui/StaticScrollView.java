/*
 * ScrollView that never intercepts touch events, so its children receive every gesture passed down
 * to them.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class StaticScrollView extends ScrollView {

    public StaticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves gestures to children; scrolling happens only on touches that
        // reach this view itself.
        return false;
    }

}
