/*
 * Logs an exposure event for the whiten button each time its group becomes visible.
 */
package com.syneno.function.beauty.ui

import android.view.ViewGroup
import unnamed.Analytics

internal class WhitenRunnable(val group: ViewGroup, val activity: Beauty2Activity) : Runnable {
    override fun run() {
        val visible = activity.isViewVisibleOf(group)
        // The cache is read before it is updated, so this order matters.
        if (visible && activity.exposureCache[group.id] != true) {
            Analytics.logEvent("retouch_exposure", "exposure", "1",
                    "button", "whiten")
        }
        activity.exposureCache[group.id] = visible
    }
}
