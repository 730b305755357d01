package com.syneno.utils

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

object SystemBarUtils {
    /** Lets the home screen draw under a transparent status bar, keeping the bar's icons. */
    @JvmStatic
    fun setup(window: Window?) {
        window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }
}
