/*
 * Logs an exposure event for the concealer button the first time its group is seen visible after
 * being hidden.
 */
package com.syneno.function.beauty.ui

import android.view.ViewGroup
import unnamed.Analytics

internal class ConcealerRunnable(val group: ViewGroup, val activity: Beauty2Activity) : Runnable {
    override fun run() {
        val visible = activity.isViewVisibleOf(group)
        if (visible && activity.exposureCache[group.id] != true) {
            Analytics.logEvent("retouch_exposure", "exposure", "1",
                    "button", "concealer")
        }
        // Example: visible, visible, hidden, visible logs twice.
        activity.exposureCache[group.id] = visible
    }
}
