/*
 * A ViewPager whose paging can be switched off with setCanScroll. While it is off, both touch
 * handlers report the event as unhandled, so the pager neither intercepts touches nor changes
 * pages. Exceptions thrown by the base handlers are swallowed and also reported as unhandled.
 */
package com.syneno.function.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ArViewPager extends ViewPager {
    private boolean canScroll = true;

    public ArViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (canScroll) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (canScroll) {
                return super.onTouchEvent(ev);
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
