/*
 * Sets path visibility on the main edit view, then posts ExecuteDetectorResultRunnable with mode
 * 1, which reads this object's activity, path and point.
 */
package com.syneno.function.beauty.ui

import android.graphics.Point
import com.android.absbase.utils.AdaptiveRunnable

internal class ExecuteDetectorRunnable(val activity: Beauty2Activity,
                              private val show: Boolean,
                              private val showAgain: Boolean,
                              val path: PathBean?,
                              val point: Point?) : () -> Unit {
    override fun invoke() {
        activity.mainEditViewOf.setPathVisible(show)
        // showAgain forces the path visible even when show is false.
        if (showAgain) {
            activity.mainEditViewOf.setPathVisible(true)
        }
        AdaptiveRunnable.postFunction(ExecuteDetectorResultRunnable(this), mode = 1)
    }
}
