/*
 * Sets or clears FLAG_NOT_FOCUSABLE on a window and turns on immersive mode. Each method takes a
 * nullable Window and does nothing when it is null.
 */
package com.syneno.utils

import android.view.View
import android.view.Window
import android.view.WindowManager

object WindowUtils {

    /**
     * window不可获取焦点
     */
    fun setNotFocusable(window: Window?) {
        // Passing the flag as both value and mask sets only that bit and leaves the other window
        // flags as they were.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
    }

    /**
     * 隐藏导航栏，并在系统UI可见性变化时重新进入沉浸模式
     */
    fun enableImmersiveMode(window: Window?) {
        window?.let {
            // At first only the navigation bar is hidden. The listener applies the full flag set
            // on the first visibility change.
            it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            // This replaces any listener already set on the decor view.
            it.decorView.setOnSystemUiVisibilityChangeListener(ImmersiveListener(it))
        }
    }

    /**
     * 清除不可获取焦点的标识
     */
    fun clearNotFocusable(window: Window?) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
