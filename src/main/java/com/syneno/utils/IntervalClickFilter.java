package com.syneno.utils;

import android.view.View;

/**
 * Per-owner click limiter: a tap within the interval after the last accepted one is rapid.
 */
public class IntervalClickFilter {
    private final long intervalMillis;
    private long lastClickTime;

    public IntervalClickFilter(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public boolean isRapidClick(View view) {
        long now = System.currentTimeMillis();
        if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
