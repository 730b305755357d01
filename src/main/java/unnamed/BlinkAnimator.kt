/*
 * Drives two view animations: an endless alpha blink, and a height expand or collapse that stores
 * the view's full height in its tag. The height path posts itself again through HeightAnimateTask
 * until the view is laid out, then feeds animated ints to HeightUpdateListener.
 */
package unnamed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator

object BlinkAnimator {

    fun startBlink(target: View): Animator {
        // Fades between 1 and 0.1 over 700 ms, reverses each cycle and runs until cancelled.
        // AlphaResetListener then sets alpha back to 1.
        val animator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0.1f)
        animator.duration = 700
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE
        animator.interpolator = AccelerateInterpolator()
        animator.addListener(AlphaResetListener(target))
        animator.start()
        return animator
    }

    fun animateHeight(target: View, commit: Boolean) {
        // The full height is remembered in the view's tag
        var maxHeight = target.tag as? Int ?: 0
        // With a stored height, a collapsed view whose height is 0 can still expand, because the
        // tag is used instead of measuring.
        if (maxHeight == 0) {
            // Zero height means the view has no size yet; the step retries on the next frame.
            if (target.height == 0) {
                target.postOnAnimation(HeightAnimateTask(target, commit))
                return
            }
            maxHeight = target.height
            target.tag = maxHeight
        }
        val animator =
            ValueAnimator.ofInt(target.height, if (commit) maxHeight else 0)
        animator.duration = 450
        animator.addUpdateListener(HeightUpdateListener(target))
        animator.start()
    }

    fun createAnimator(target: View): Animator = startBlink(target)

    fun animateVisibility(target: View, visible: Boolean) = animateHeight(target, visible)
}
