/*
 * Logs an exposure event for the sculpt button when its group changes from not shown to shown.
 */
package com.syneno.function.beauty.ui

import android.view.ViewGroup
import unnamed.Analytics

internal class SculptRunnable(val group: ViewGroup, val activity: Beauty2Activity) : Runnable {
    override fun run() {
        val visible = activity.isViewVisibleOf(group)
        // A null cache entry, before the first check, also allows logging.
        if (visible && activity.exposureCache[group.id] != true) {
            Analytics.logEvent("retouch_exposure", "exposure", "1",
                    "button", "sculpt")
        }
        activity.exposureCache[group.id] = visible
    }
}
