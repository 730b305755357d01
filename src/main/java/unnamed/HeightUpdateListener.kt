package unnamed

import android.animation.ValueAnimator
import android.view.View

/**
 * Applies each animated int as the view's layout height. Reassigning layoutParams requests layout.
 * The view must already have layout params.
 */
internal class HeightUpdateListener(private val view: View) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val height = animation.animatedValue as Int
        val params = view.layoutParams
        params.height = height
        view.layoutParams = params
    }
}
