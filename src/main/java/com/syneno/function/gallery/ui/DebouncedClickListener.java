/*
 * Click listener that forwards a click to onSingleClick only when at least 500 ms have passed
 * since the last forwarded click, so faster repeats are dropped.
 */
package com.syneno.function.gallery.ui;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public synchronized void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) { // 500ms debounce time
            return;
        }
        lastClickTime = currentTime;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View view);
}
