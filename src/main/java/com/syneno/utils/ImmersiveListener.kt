/*
 * A system UI visibility listener that writes a fixed full-screen flag set back onto the window's
 * decor view every time visibility changes. This hides the status and navigation bars again.
 * WindowUtils.enableImmersiveMode installs it.
 */
package com.syneno.utils

import android.os.Build
import android.view.View
import android.view.Window

internal class ImmersiveListener(private val window: Window) : View.OnSystemUiVisibilityChangeListener {

    override fun onSystemUiVisibilityChange(visibility: Int) {
        // KITKAT and above use IMMERSIVE_STICKY. Older levels use LOW_PROFILE in its place.
        val newVis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }

        // This assignment replaces the whole flag set rather than OR-ing into it, so any other
        // flags present are dropped.
        window.decorView.systemUiVisibility = newVis
    }
}
