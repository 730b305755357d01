/*
 * Rotates a set of registered views so they follow the device's physical orientation. The sensor
 * listener sorts each angle into a screen orientation and stores it in orientation. It then posts
 * a delayed message, and each new orientation cancels the message still pending, so only an
 * orientation held for MESSAGE_DELAY ms is applied. The main-looper handler then animates every
 * view from displayRotation to orientation and makes that the new displayRotation. Sensor events
 * arrive only after enable is called, and disable stops them.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.OrientationEventListener
import android.view.View
import android.view.animation.AccelerateInterpolator
import java.util.concurrent.CopyOnWriteArrayList

class OrientationRotator(private val context: Context) {

    companion object {
        private const val MESSAGE_DELAY = 500L
        private const val MESSAGE_ROTATION = 1
    }

    private var orientationListener: OrientationEventListener? = null

    /**
     * displayRotation is the orientation the views currently show, while orientation is the latest
     * one read from the sensor; they differ while an update is pending.
     */
    private var displayRotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    private var orientation: Int = displayRotation
    /**
     * The copy-on-write list lets animation frames iterate the views while views are added or
     * cleared.
     */
    private var views = CopyOnWriteArrayList<View>()

    private val handler: Handler = Handler(Looper.getMainLooper(), object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {

            if (message == null) {
                return false
            }

            if (message.what == MESSAGE_ROTATION) {
                // Animate from the old value before overwriting it; swapping these two lines would
                // animate from orientation to itself and do nothing.
                animateRotation(displayRotation, orientation)
                displayRotation = orientation
            }

            return true
        }
    })

    init {
        createOrientationListener(context)
    }

    fun addViews(vararg newViews: View) {
        newViews.forEach { view ->
            if (!views.contains(view)) {
                views.add(view)
            }
        }
    }

    fun clearViews() {
        views.clear()
    }

    fun disable() {
        orientationListener?.disable()
    }

    fun enable() {
        orientationListener?.enable()
    }

    private fun createOrientationListener(context: Context) {

        orientationListener = object : OrientationEventListener(context) {
            override fun onOrientationChanged(angle: Int) {

                val previous = orientation
                val rotation = toRotation(angle)

                // A result of -1 means the angle fell between buckets, so it is ignored and the
                // last orientation stands.
                if (rotation != previous && -1 != rotation) {
                    orientation = rotation
                    postDelayedUpdate()
                }
            }
        }
    }

    private fun animateRotation(from: Int, to: Int) {
        var start = rotationToDegrees(from)
        var end = rotationToDegrees(to)

        // Going from 0 to 270 would spin three quarters of a turn; using -90 instead makes it a 90
        // degree turn the other way.
        if (start == 0F && end == 270F) {
            end = -90F
        }
        // Likewise 270 to 0 becomes -90 to 0, a quarter turn rather than 270 degrees back.
        if (start == 270F && end == 0F) {
            start = -90F
        }

        val animator = ValueAnimator.ofFloat(start, end)
        animator
                .apply {
                    duration = MESSAGE_DELAY
                    interpolator = AccelerateInterpolator()
                    addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

                        // Starting at start means the first frame adds only its change from the
                        // start angle.
                        private var previousValue = start

                        override fun onAnimationUpdate(animator: ValueAnimator) {

                            (animator?.animatedValue as? Float)?.let { value ->
                                views.forEach {
                                    // Each frame adds only the change since the last frame, so
                                    // views keep any rotation they already had. For example,
                                    // frames 0, 30 and 90 add 30 and then 60.
                                    it.rotation = it.rotation + (value - previousValue)
                                }
                                previousValue = value
                            }
                        }
                    })
                }
                .start()
    }

    /**
     * Values outside the four orientations map to 0 degrees.
     */
    private fun rotationToDegrees(rotatedValue: Int): Float {
        var rotated = 0.0f
        when (rotatedValue) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> rotated = 90f
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> rotated = 0.0f
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> rotated = 270f
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> rotated = 180f
        }

        return rotated
    }

    // Buckets a sensor angle into a screen orientation; angles between the buckets give -1
    private fun toRotation(i: Int): Int {
        // For example, 90 gives reverse landscape and 270 gives landscape. Each bucket spans 15
        // degrees either side of its centre. -1, which OrientationEventListener reports when the
        // device lies flat, counts as portrait.
        return when (i) {
            in 0..15, -1, in 346..Int.MAX_VALUE -> {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            in 76..105 -> {
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
            in 166..195 -> {
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            }
            in 256..285 -> {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            else -> -1
        }
    }

    private fun postDelayedUpdate() {
        // Dropping the pending message first debounces rapid changes into one animation.
        handler.removeMessages(MESSAGE_ROTATION)
        val msg = Message()
        msg.what = MESSAGE_ROTATION
        handler.sendMessageDelayed(msg, MESSAGE_DELAY)
    }
}
