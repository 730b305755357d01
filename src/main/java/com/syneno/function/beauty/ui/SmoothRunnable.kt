/*
 * Logs the smooth button's exposure each time its group becomes visible, remembering the state per
 * view id in exposureCache.
 */
package com.syneno.function.beauty.ui

import android.view.ViewGroup
import unnamed.Analytics

internal class SmoothRunnable(val group: ViewGroup, val activity: Beauty2Activity) : Runnable {
    override fun run() {
        val visible = activity.isViewVisibleOf(group)
        if (visible && activity.exposureCache[group.id] != true) {
            Analytics.logEvent("retouch_exposure", "exposure", "1",
                    "button", "smooth")
        }
        // Example: shown, shown, hidden, shown logs twice.
        activity.exposureCache[group.id] = visible
    }
}
