/*
 * Custom RelativeLayout that runs a timed splash sequence over four inflated child views and
 * reports its start and end to an optional listener. startSplashAnimation shows the starting title
 * and hides the icon and title, then one outer AnimatorSet, delayed 320ms, fades out the starting
 * title, fades in and bounces the icon, fades in the title and finally fades out the container.
 * onFinishInflate sets the radius that onDraw uses to paint a black circle centred on the starting
 * title. Children are looked up lazily and asserted non-null, so the animation must only start
 * after inflation.
 */
package com.syneno.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.DeviceUtils
import com.kooky.R
import kotlin.math.hypot

class SplashView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Resolved on first use; !! throws if the inflated layout lacks the id.
     */
    private val icon by lazy { findViewById<ImageView>(R.id.icon)!! }
    private val title by lazy { findViewById<TextView>(R.id.title)!! }
    private val layout by lazy { findViewById<ViewGroup>(R.id.layout)!! }
    private val titleStart by lazy { findViewById<TextView>(R.id.title_start)!! }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var circleRadius = 0f
    private val circleColor = resources.getColor(R.color.black)
    /**
     * Checked in onDraw before measuring; when null the starting title's on-screen rectangle is
     * computed on each draw.
     */
    private var cachedBounds: Rect? = null

    private val baseDuration = 480L // 基准时长

    fun startSplashAnimation() {
        titleStart.visibility = View.VISIBLE
        icon.visibility = View.INVISIBLE
        title.visibility = View.INVISIBLE

        // 标题开始淡出动画
        val titleStartAlphaAnim = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                titleStart.alpha = it.animatedValue as Float
                // Requests a redraw each frame so onDraw repaints alongside the fading title.
                postInvalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    titleStart.visibility = View.GONE
                }
            })
            // 480 + 640 - 320 = 800ms.
            duration = baseDuration + 640 - 320
        }

        // icon 动画
        val iconAnim = AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    icon.visibility = View.VISIBLE
                }
            })
            // Builder anchors the alpha fade; each scale segment is added as concurrent with it,
            // so all start together and are spaced only by their start delays.
            val builder = play(ObjectAnimator.ofFloat(icon, "alpha", 0f, 1f).apply {
                duration = 560
            })

            // 缩放抖动关键帧：(时间点, 缩放值)
            val vibration = mutableListOf<Pair<Long, Float>>()
            // Times are offsets from the outer set's start; subtracting baseDuration + 640, the
            // icon set's own start, makes them local.
            vibration += (baseDuration + 640) to 0.45f
            vibration += (baseDuration + 1200) to 1.2f
            vibration += (baseDuration + 1360) to 0.8f
            vibration += (baseDuration + 1600) to 1.12f
            vibration += (baseDuration + 1720) to 0.84f
            vibration += (baseDuration + 1880) to 1.08f
            vibration += (baseDuration + 1960) to 0.92f
            vibration += (baseDuration + 2080) to 1.04f
            vibration += (baseDuration + 2200) to 0.96f
            vibration += (baseDuration + 2280) to 1.02f
            vibration += (baseDuration + 2360) to 1.00f
            // Running local start of the next segment; each segment starts where the previous one
            // ended.
            var delay = 0L
            for (i in 1 until vibration.size) {
                val pre = vibration[i - 1]
                val curr = vibration[i]
                builder.with(ObjectAnimator.ofPropertyValuesHolder(
                    icon, PropertyValuesHolder.ofFloat("scaleX", pre.second, curr.second),
                    PropertyValuesHolder.ofFloat("scaleY", pre.second, curr.second)
                ).apply {
                    // Example: the first segment goes 0.45 to 1.2 over 1680 - 1120 = 560ms at
                    // delay 0, then delay becomes 560; the second goes 1.2 to 0.8 over 160ms
                    // starting at 560ms. The last segment ends 1720ms into the set.
                    duration = curr.first - pre.first
                    startDelay = delay
                    delay = curr.first - (baseDuration + 640)
                })
            }
        }

        // title 动画
        val titleAnim = AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    title.visibility = View.VISIBLE
                }
            })
            // Fades to 0.8 over 1360ms, then takes a short 80ms step to full opacity.
            play(ObjectAnimator.ofFloat(title, "alpha", 0f, 0.8f).apply {
                duration = 1360
            }).before(ObjectAnimator.ofFloat(title, "alpha", 0.8f, 1f).apply {
                duration = 80
            })
        }

        // 容器消失动画
        val layoutAnim = AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    title.visibility = View.VISIBLE
                }
            })

            play(ObjectAnimator.ofFloat(layout, "alpha", 1f, 0f).apply {
                duration = 880
            }).before(ValueAnimator.ofInt(0, 0).apply { duration = 160 })
        }

        AnimatorSet().apply {
            // after(delay) starts each child that many ms into the outer set: 0, 1120, 2680 and
            // 4120ms; the container fade plus pause ends at 4120 + 880 + 160 = 5160ms.
            play(titleStartAlphaAnim).after(0L)
            play(iconAnim).after(baseDuration + 640)
            play(titleAnim).after(baseDuration + 2200)
            play(layoutAnim).after(baseDuration + 3640)

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    onSplashAnimListener?.onSplashStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    onSplashAnimListener?.onSplashEnd()
                }
            })
            // Shifts the whole timeline 320ms after the call.
            startDelay = 320
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Skips drawing until circleRadius is positive, which onFinishInflate sets.
        if (canvas != null && circleRadius > 0) {
            val bounds = cachedBounds
                    ?: Rect().also { titleStart.getGlobalVisibleRect(it) }
            paint.color = circleColor
            canvas.drawCircle(
                bounds.centerX().toFloat(),
                bounds.centerY().toFloat(),
                circleRadius,
                paint
            )
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Screen diagonal, so a circle centred anywhere on screen covers the whole screen.
        circleRadius =
            hypot(DeviceUtils.getScreenWidth2().toDouble(), DeviceUtils.getScreenHeight2().toDouble())
                .toFloat()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

    }

    interface SplashAnimListener {
        fun onSplashStart()

        fun onSplashEnd()
    }

    /**
     * Notified on outer set start and end; null means no callbacks.
     */
    private var onSplashAnimListener: SplashAnimListener? = null

    fun getOnSplashAnimListener(): SplashAnimListener? {
        return onSplashAnimListener
    }

    fun setOnSplashAnimListener(listener: SplashAnimListener?) {
        this.onSplashAnimListener = listener
    }
}
