/*
 * Runnable that sends the stitch exposure event for one card and keeps that card's visibility in
 * the activity's holderMap, keyed by the group id.
 */
package com.syneno.ui.activity

import android.view.ViewGroup
import unnamed.Analytics

internal class StitchExposureTask(
    private val group: ViewGroup,
    private val activity: MainActivity
) : Runnable {
    override fun run() {
        val visible = activity.isCardVisible(group)
        // Log only when the card turns visible
        if (visible && activity.holderMap[group.id] != true) {
            Analytics.logEvent("iab_main_exposure", "exposure", "1", "button", "stitch")
        }
        // Saved on every run, so a card that hides and later reappears logs again.
        activity.holderMap[group.id] = visible
    }
}
