/*
 * Each run moves the carousel's ViewPager forward by one page and then reposts itself on the
 * carousel's handler with the carousel's auto-scroll delay.
 */
package com.syneno.ui.view;

import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

/**
 * 自動滑動
 */
public final class CarouselAutoScroller implements Runnable {
    final CarouselView carousel;

    CarouselAutoScroller(CarouselView carousel) {
        this.carousel = carousel;
    }

    public void run() {
        ViewPager viewPager = CarouselView.getViewPager(carousel);
        int currentItem = viewPager.getCurrentItem();
        viewPager.setCurrentItem(currentItem + 1);
        Handler handler = CarouselView.getHandler(carousel);
        // When the handler is null the runnable is not reposted, which ends the auto-scroll cycle.
        if (handler != null) {
            handler.postDelayed(this, CarouselView.getAutoScrollDelayMs(carousel));
        }
    }
}
