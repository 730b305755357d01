/*
 * Re-runs BlinkAnimator.animateHeight with the same arguments on a later frame.
 */
package unnamed

import android.view.View

internal class HeightAnimateTask(
    private val view: View,
    private val commit: Boolean
) : Runnable {

    override fun run() {
        BlinkAnimator.animateHeight(view, commit)
    }
}
