/*
 * Consumes every touch event, so the view's own touch handling never runs.
 */
package com.syneno.function.beauty.ui

import android.view.MotionEvent
import android.view.View

internal object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }
}
