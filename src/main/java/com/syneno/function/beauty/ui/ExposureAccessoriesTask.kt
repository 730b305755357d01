/*
 * Logs an accessories exposure event when this group becomes visible, and keeps its last
 * visibility in the activity's flag map keyed by view id.
 */
package com.syneno.function.beauty.ui

import android.view.ViewGroup

import unnamed.Analytics

internal class ExposureAccessoriesTask(private val group: ViewGroup, private val activity: MakeupActivity) : Runnable {
    override fun run() {
        val visible = MakeupActivity.isViewVisible(activity, group)
        // Report the exposure only when the view turns visible
        if (visible && MakeupActivity.peekFlagMap(activity)[group.id] != true) Analytics.AnalyticsSingleton.logEvent("makeup_exposure", "exposure", "1", "button", "accessories")
        // Storing false as well means the event fires again the next time the group reappears.
        MakeupActivity.peekFlagMap(activity)[group.id] = visible
    }
}
