/*
 * Plays a two-stage flip of one view about the Y axis. playAnimation picks a lazily built pair of
 * Rotate3DAnimation stages by state, starts the first stage, and starts the second when the first
 * ends. The listener registered for that state gets the first stage's start and the second stage's
 * end, so callers see one continuous flip. The pairs are reused across calls, so each call
 * replaces the animation listeners set on them.
 */
package com.syneno.function.camera.animal

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.android.absbase.utils.DebugUtils
import com.syneno.ui.view.camera.ScreenMetrics

class CameraRotateAnimationHelper(private val view: View) {
    /**
     * Nothing here changes depth, so the Z translation in Rotate3DAnimation stays zero.
     */
    private var depth = 0f
    /**
     * The pivot comes from the screen size, not from the view's own size.
     */
    private val pivotX = ScreenMetrics.width() / 2f
    private val pivotY = ScreenMetrics.height() / 2f
    private val duration = 120L

    private val listeners = HashMap<Int, AnimationListener>()

    /**
     * Each pair switches stages between 270° and 90°. At both angles the view is edge-on, so the
     * jump between them is not visible.
     */
    private val right2leftAnims: Pair<Animation, Animation> by lazy {
        createAnimationPair(
            360f, 270f, AccelerateInterpolator(),
            90f, 0f, DecelerateInterpolator()
        )
    }
    private val left2rightAnims: Pair<Animation, Animation> by lazy {
        createAnimationPair(
            0f, 90f, LinearInterpolator(),
            270f, 360f, LinearInterpolator()
        )
    }

    private fun createAnimationPair(
        from1: Float, to1: Float, interpolator1: Interpolator,
        from2: Float, to2: Float, interpolator2: Interpolator
    ): Pair<Animation, Animation> {
        val anim1 = Rotate3DAnimation(from1, to1, pivotX, pivotY, depth, true).also {
            it.duration = duration
            it.fillAfter = true
            it.interpolator = interpolator1
        }
        val anim2 = Rotate3DAnimation(from2, to2, pivotX, pivotY, depth, false).also {
            it.duration = duration
            it.fillAfter = true
            it.interpolator = interpolator2
        }
        return Pair(anim1, anim2)
    }

    private fun getRight2LeftAnims(): Pair<Animation, Animation> {
        return right2leftAnims
    }

    private fun getLeft2RightAnims(): Pair<Animation, Animation> {
        return left2rightAnims
    }

    /**
     * State 1 plays left-to-right and 0 plays right-to-left. Any other value throws when
     * DebugUtils.isDebug() is true; otherwise it falls back to right-to-left.
     */
    fun playAnimation(state: Int) {
        val current = when (state) {
            1 -> getLeft2RightAnims()
            0 -> getRight2LeftAnims()
            else -> {
                if (DebugUtils.isDebug())
                    throw Exception("check param type")
                getRight2LeftAnims()
            }
        }
        current.first.setAnimationListener(object : AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                current.second.setAnimationListener(object : AnimationListener {
                    override fun onAnimationEnd(animation1: Animation) {
                        // listeners[state] is looked up when each event fires, so a listener
                        // changed during a flip is the one notified.
                        val listener = listeners[state]
                        listener?.onAnimationEnd(animation1)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {}
                })
                view.startAnimation(current.second)
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {
                val listener = listeners[state]
                listener?.onAnimationStart(animation)
            }
        })
        view.startAnimation(current.first)
    }

    fun clearAnimation() {
        view.clearAnimation()
    }

    fun setAnimationListener(state: Int, listener: AnimationListener?) {
        if (listener == null) {
            listeners.remove(state)
        } else {
            listeners[state] = listener
        }
    }

    /**
     * Cancels all four stages. A pair that was never used is built by its lazy delegate only to be
     * cancelled.
     */
    fun cancelAnimations() {
        getLeft2RightAnims().first.cancel()
        getLeft2RightAnims().second.cancel()
        getRight2LeftAnims().first.cancel()
        getRight2LeftAnims().second.cancel()
    }

    companion object {}
}
