/*
 * Runnable that stops and hides the Lottie loading animation and hides the loading overlay of the
 * given activity.
 */
package com.syneno.function.ar.ui

import android.view.View

internal class HideLoadingTask(private val activity: PredictBabyActivity) : Runnable {
    override fun run() {
        activity.animHead.cancelAnimation()
        activity.animHead.refreshDrawableState()
        activity.animHead.setVisibility(View.GONE)
        activity.babyLoading.setVisibility(View.GONE)
    }
}
