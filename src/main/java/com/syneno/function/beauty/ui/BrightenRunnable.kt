/*
 * Tracks whether the brighten button's group is visible and logs an exposure event only when it
 * goes from hidden to visible.
 */
package com.syneno.function.beauty.ui

import android.view.ViewGroup
import unnamed.Analytics

internal class BrightenRunnable(val group: ViewGroup, val activity: Beauty2Activity) : Runnable {
    override fun run() {
        val visible = activity.isViewVisibleOf(group)
        // A missing cache entry counts as not yet logged.
        if (visible && activity.exposureCache[group.id] != true) {
            Analytics.logEvent("retouch_exposure", "exposure", "1",
                    "button", "brighten")
        }
        activity.exposureCache[group.id] = visible
    }
}
