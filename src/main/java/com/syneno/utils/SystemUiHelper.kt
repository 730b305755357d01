/*
 * Extension functions on Activity and View for hiding the system bars and simulating a press. From
 * Lollipop on, hideNavigation and fullscreen both make the bar backgrounds transparent; before
 * that they fall back to translucent navigation. hideNavigation ORs its flags into the window
 * attributes, while fullscreen overwrites the decor view's flags. simulateClick fires the click
 * and then shows the pressed state for delayMillis.
 */
package com.syneno.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 隐藏底部虚拟导航栏
 */
fun Activity.hideNavigation(
    immersive: Boolean = false,
    transparentNav: Boolean = true
) {
    val window = this.window
    // With transparentNav false, the bar flags and colours are left alone.
    if (transparentNav) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent navigation is cleared so navigationBarColor takes effect, and
            // DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for either bar colour to be drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }
    val attributes = this.window.attributes
    // immersive=true keeps the status bar and uses non-sticky IMMERSIVE. Otherwise the status bar
    // is hidden too and the mode is sticky. Existing bits are ORed in and kept, and reassigning
    // the attributes applies them.
    attributes.systemUiVisibility = if (immersive) {
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE
    } else {
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    } or attributes.systemUiVisibility
    window.attributes = attributes
}

/**
 * 模拟点击事件
 */
fun View.simulateClick(delayMillis: Long) {
    // performClick runs the listener at once. The pressed highlight is then shown and cleared
    // again after delayMillis through the view's message queue.
    performClick()
    isPressed = true
    invalidate()
    postDelayed(
        {
            invalidate()
            isPressed = false
        },
        delayMillis
    )
}

/**
 * 进入全屏
 */
fun Activity.fullscreen() {
    val window = this.window ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // This overwrites earlier visibility flags. The LAYOUT flags let content extend under
        // where the bars were, and LAYOUT_STABLE keeps insets from changing as the bars show and
        // hide.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }
}
