/*
 * Reports exposure of the firm button's group through Analytics, deduplicated by the activity's
 * exposureCache keyed by the group's view id.
 */
package com.syneno.function.beauty.ui

import android.view.ViewGroup
import unnamed.Analytics

internal class FirmRunnable(val group: ViewGroup, val activity: Beauty2Activity) : Runnable {
    override fun run() {
        val visible = activity.isViewVisibleOf(group)
        if (visible && activity.exposureCache[group.id] != true) {
            Analytics.logEvent("retouch_exposure", "exposure", "1",
                    "button", "firm")
        }
        // Saved on every run, visible or not.
        activity.exposureCache[group.id] = visible
    }
}
