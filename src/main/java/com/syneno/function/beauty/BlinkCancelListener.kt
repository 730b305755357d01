/*
 * Restores full opacity on an image view when the animation driving its alpha is cancelled.
 */
package com.syneno.function.beauty

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView

class BlinkCancelListener(private val view: ImageView) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        view.alpha = 1f
    }


}
