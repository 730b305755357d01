/*
 * Touch listener returning true for every event, so the view's own touch handling never runs.
 */
package com.syneno.function.beauty.ui

import android.view.MotionEvent
import android.view.View

object TouchConsumer : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return true
    }
}
