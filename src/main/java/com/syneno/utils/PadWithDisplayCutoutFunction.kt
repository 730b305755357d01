/*
 * A function object that pads targetView by the safe insets of a display cutout. targetView must
 * be assigned before the first invoke, or the lateinit access throws.
 */
package com.syneno.utils

import android.view.DisplayCutout
import android.view.View

internal class PadWithDisplayCutoutFunction : (Any?) -> Unit {

    lateinit var targetView: View

    override fun invoke(arg: Any?) {
        // A null argument or a value that is not a DisplayCutout makes this cast throw.
        invoke(arg as android.view.DisplayCutout)
    }

    fun invoke(cutout: android.view.DisplayCutout) {
        //按刘海屏的安全区域设置内边距
        targetView.setPadding(
            cutout.safeInsetLeft,
            cutout.safeInsetTop,
            cutout.safeInsetRight,
            cutout.safeInsetBottom
        )
    }
}
