/*
 * Logs a retouch exposure event for the acne button when its group turns visible, at most once per
 * stretch of visibility.
 */
package com.syneno.function.beauty.ui

import android.view.ViewGroup
import unnamed.Analytics

internal class AcneRunnable(val group: ViewGroup, val activity: Beauty2Activity) : Runnable {
    override fun run() {
        val visible = activity.isViewVisibleOf(group)
        if (visible && activity.exposureCache[group.id] != true) {
            Analytics.logEvent("retouch_exposure", "exposure", "1",
                    "button", "acne")
        }
        // Storing false on hide lets the next reappearance log again.
        activity.exposureCache[group.id] = visible
    }
}
