package com.syneno.function.gallery.ui;

import android.view.View;

/**
 * onEachClick runs on every tap. onMultiClick runs after two follow-ups, each under 500 ms apart:
 * taps at 0, 300 and 600 ms fire it on the third.
 */
public abstract class MultiClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private int clickCount = 0;
    private int requiredClicks = 2; // Number of quick follow-up clicks required

    @Override
    public synchronized void onClick(View v) {
        onEachClick(v);
        long currentTime = System.currentTimeMillis();
        if (clickCount < requiredClicks && currentTime - lastClickTime < 500) { // 500ms between clicks
            clickCount++;
            if (clickCount == requiredClicks) {
                onMultiClick(v);
                clickCount = 0; // Reset click count after multi-click
            }
        } else {
            clickCount = 0; // Reset click count if time exceeds the click interval
        }
        // Updated on every tap, so the gap is always measured between consecutive taps.
        lastClickTime = currentTime;
    }

    public abstract void onMultiClick(View view);
    public abstract void onEachClick(View view);
}
