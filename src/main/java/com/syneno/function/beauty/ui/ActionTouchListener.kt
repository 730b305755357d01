/*
 * Shows a bottom tab as pressed while a finger is down on the view, and passes every touch on to
 * the activity, whose result decides consumption.
 */
package com.syneno.function.beauty.ui

import android.view.MotionEvent
import android.view.View
import com.syneno.function.collage.ui.CollageActivity

internal class ActionTouchListener(
        private val tab: CollageActivity.BottomTabItem,
        private val activity: Beauty2Activity) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> tab.setSelectedState(true)
            // Cancel must also clear the state, or an interrupted gesture leaves the tab
            // highlighted.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> tab.setSelectedState(false)
        }
        return activity.handleTouchEvent(event)
    }
}
