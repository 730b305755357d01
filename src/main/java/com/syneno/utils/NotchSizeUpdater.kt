/*
 * A Runnable posted to a decor view that copies the display cutout's top safe inset into
 * NotchHelper.notchHeight.
 */
package com.syneno.utils

import android.view.View

internal class NotchSizeUpdater(
    private val view: View
) : Runnable {
    override fun run() {
        // With no insets nothing changes. With no cutout, notchHeight becomes 0, but hasNotch is
        // never cleared here.
        view.rootWindowInsets?.apply {
            NotchHelper.notchHeight = displayCutout?.safeInsetTop ?: 0
            if (NotchHelper.notchHeight != 0) {
                NotchHelper.hasNotch = true
            }
        }
    }
}
