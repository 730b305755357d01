/*
 * A ViewPager whose swiping can be turned off with setCanScroll; while it is off, the pager
 * neither intercepts nor consumes touches, so they stay with children or go back to the parent.
 */
package com.syneno.function.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class GalleryViewPager extends ViewPager {
	
	private boolean canScroll = true;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any exception from the base pager's touch handling is caught and reported as not
		// handled.
		try {
			if (canScroll) {
				return super.onInterceptTouchEvent(ev);
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (canScroll) {
				return super.onTouchEvent(ev);
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Can be switched at any time and applies from the next touch event.
	 */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

}
