/*
 * Draws a dimmed full-screen overlay with a transparent circular hole and rings around it, and
 * switches a tip text and a progress child between a placing state and a detecting state. While
 * detecting, an endlessly repeating 3000 ms cycle animator restarts five one-shot ring animators
 * on each repeat. The ring animators' listeners store a 0..1 fraction and invalidate, and onDraw
 * maps each fraction to a ring's radius and alpha. When the cycle animator is not running, onDraw
 * draws three fixed rings instead. Child views are looked up in onFinishInflate, so the public
 * methods that touch them need inflation to have finished.
 */
package com.syneno.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.camera.CameraDisplay
import com.syneno.function.edit.ui.DetectFaceAnimationView

import unnamed.AppHelper

class FaceDetectView : FrameLayout, View.OnTouchListener {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private lateinit var tipView: TextView
    private lateinit var processView: DetectFaceAnimationView

    /**
     * Diameter of the transparent hole; the hole and every ring are centred on circleRect with a
     * radius of at least half of this.
     */
    private var scanWidth = ResourceUtils.getDimension(R.dimen.age_camera_scan_width)
    /**
     * Diameter an animated ring reaches at fraction 1.
     */
    private var bigCircleWidth = ResourceUtils.getDimension(R.dimen.age_camera_big_circle_width)
    /**
     * Each of the five fractions holds 0..1 from its animator and is set back to 0 when that
     * animator ends or is cancelled, which shrinks its ring to the hole's edge.
     */
    private var innerFraction: Float = 0f
    private var middleFraction: Float = 0f
    private var outerFraction: Float = 0f
    private var pulseFraction: Float = 0f
    private var edgeFraction: Float = 0f
    private var scanHeight = ResourceUtils.getDimension(R.dimen.age_camera_scan_height)
    private var scanStore = ResourceUtils.getDimension(R.dimen.age_camera_scan_store)
    private var scanTop = ResourceUtils.getDimension(R.dimen.age_camera_scan_top)
    private var bounds = RectF()
    private var shadowColor = ResourceUtils.getColor(R.color.detect_ellipse_shadow)
    private var circleColorA = ResourceUtils.getColor(R.color.camera_scan_circle_01)
    private var circleColorB = ResourceUtils.getColor(R.color.camera_scan_circle_02)
    private lateinit var circleRect: RectF
    private lateinit var screenRect: RectF
    /**
     * Serves as the layer paint and the shadow fill, and, with the clear mode set, as the paint
     * that cuts the hole; its colour is set in onFinishInflate.
     */
    private var clearPaint = Paint()
    private lateinit var ringPaintA: Paint
    private lateinit var ringPaintB: Paint
    private lateinit var ringPaintC: Paint

    private var drawFilter: PaintFlagsDrawFilter? = null

    /**
     * Period of the repeating cycle, and also the length of the progress animation started in
     * showDetecting.
     */
    private val cycleDuration = 3000L
    private lateinit var pulseAnimator: ValueAnimator
    private lateinit var outerAnimator: ValueAnimator
    private lateinit var innerAnimator: ValueAnimator
    private lateinit var middleAnimator: ValueAnimator
    private lateinit var edgeAnimator: ValueAnimator
    private lateinit var cycleAnimator: ValueAnimator

    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    init {
        ringPaintA = Paint().apply {
            color = circleColorA
            isAntiAlias = true
            isFilterBitmap = true
            drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
            strokeWidth = scanStore
            style = Paint.Style.FILL
        }

        ringPaintB = Paint().apply {
            color = circleColorB
            isAntiAlias = true
            isFilterBitmap = true
            drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
            strokeWidth = scanStore
            style = Paint.Style.FILL
        }

        ringPaintC = Paint().apply {
            color = circleColorA
            isAntiAlias = true
            isFilterBitmap = true
            drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
            strokeWidth = scanStore
            style = Paint.Style.FILL
        }

        // Each evaluator returns the raw fraction, so the scanWidth and bigCircleWidth passed as
        // start and end values never reach the fraction fields.
        pulseAnimator = ValueAnimator.ofObject(PulseEvaluator, scanWidth, bigCircleWidth).apply {
            duration = 1900L
            addUpdateListener { animator ->
                pulseFraction = animator.animatedValue as? Float ?: 0f
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    pulseFraction = 0f
                    invalidate()
                }
            })
        }
        // Delay plus duration gives end times of 3300 ms here, 3533 ms for inner, 2566 ms for
        // middle and 3433 ms for edge, against 1900 ms for pulse; three of them are still running
        // when the 3000 ms cycle repeats and starts them again.
        outerAnimator = ValueAnimator.ofObject(InnerRingEvaluator, scanWidth, bigCircleWidth).apply {
            startDelay = 366L
            duration = 2934L
            addUpdateListener { animator ->
                outerFraction = animator.animatedValue as? Float ?: 0f
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    outerFraction = 0f
                    invalidate()
                }
            })
        }
        innerAnimator = ValueAnimator.ofObject(MiddleRingEvaluator, scanWidth, bigCircleWidth).apply {
            startDelay = 1433L
            duration = 2100L
            addUpdateListener { animator ->
                innerFraction = animator.animatedValue as? Float ?: 0f
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    innerFraction = 0f
                    invalidate()
                }
            })
        }
        middleAnimator = ValueAnimator.ofObject(EdgeRingEvaluator, scanWidth, bigCircleWidth).apply {
            startDelay = 400L
            duration = 2166L
            addUpdateListener { animator ->
                middleFraction = animator.animatedValue as? Float ?: 0f
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    middleFraction = 0f
                    invalidate()
                }
            })
        }
        edgeAnimator = ValueAnimator.ofObject(RingEvaluator, scanWidth, bigCircleWidth).apply {
            startDelay = 900L
            duration = 2533L
            addUpdateListener { animator ->
                edgeFraction = animator.animatedValue as? Float ?: 0f
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    edgeFraction = 0f
                    invalidate()
                }
            })
        }
        // Its animated value is never read; it serves only for its repeat callback and for the
        // isRunning check in onDraw that chooses animated or fixed rings.
        cycleAnimator = ValueAnimator.ofObject(CycleEvaluator, scanWidth, bigCircleWidth).apply {
            startDelay = 0L
            duration = cycleDuration
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationRepeat(animation: Animator) {
                    startRingAnimators()
                }
            })
        }
        // Centres the hole horizontally; for a 1080 px screen and a 600 px scanWidth, left is 240
        // and right is 840.
        val left = (DeviceUtils.getScreenWidth(context) - scanWidth) / 2
        circleRect = RectF(left, scanTop, left + scanWidth, scanTop + scanHeight)
        screenRect = RectF(0f, 0f, DeviceUtils.getScreenWidth(context).toFloat(), CameraDisplay.getDisplayHeight().toFloat())
        // A layout group skips its own draw by default; the overlay is drawn in onDraw.
        setWillNotDraw(false)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A layout lacking either child makes these lookups throw.
        tipView = findViewById(R.id.face_detect_tip)!!
        processView = findViewById(R.id.face_process)!!
        processView.setTextColor(AppHelper.getContext().resources.getColor(R.color.white))
        tipView.text = ResourceUtils.getString(R.string.camera_age_place_tip)
        setOnTouchListener(this)

        clearPaint.apply {
            isAntiAlias = true
            isFilterBitmap = true
            drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
            strokeWidth = scanStore
            color = shadowColor
            style = Paint.Style.FILL
        }
    }

    private fun startRingAnimators() {
        pulseAnimator.start()
        outerAnimator.start()
        innerAnimator.start()
        middleAnimator.start()
        edgeAnimator.start()
    }

    /**
     * The cycle's repeat callback first fires only after 3000 ms, so the first round of rings is
     * started here directly.
     */
    fun startScan() {
        cycleAnimator.start()
        startRingAnimators()
    }

    fun postToProcess(run: Runnable) {
        processView.completeProgress(run)
    }

    fun showDetecting() {
        // Resets first: this cancels every animator and hides the progress view, so a repeated
        // call restarts the scan and the progress from the beginning.
        showPlaceState()
        tipView.text = ResourceUtils.getString(R.string.camera_age_detect_tip)
        startScan()
        processView.apply {
            visibility = View.VISIBLE
            show()
            setProgress(1)
            startProgressAnimation(cycleDuration)
        }
    }

    /**
     * Cancelling lets each ring animator's end listener zero its fraction, and stopping the cycle
     * makes onDraw draw the fixed rings.
     */
    fun showPlaceState() {
        pulseAnimator.cancel()
        outerAnimator.cancel()
        innerAnimator.cancel()
        middleAnimator.cancel()
        edgeAnimator.cancel()
        cycleAnimator.cancel()
        tipView.text = ResourceUtils.getString(R.string.camera_age_place_tip)
        processView.visibility = View.GONE
        processView.hide()
    }

    /**
     * Returns a copy, so callers cannot move the hole by editing the rectangle.
     */
    fun getCircleRect() : RectF {
        return RectF(circleRect.left, circleRect.top, circleRect.right, circleRect.bottom)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.apply {
            // Drawing into an offscreen layer over screenRect lets the CLEAR paint erase only the
            // overlay drawn here and not what lies beneath this view.
            val saveCount =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    saveLayer(screenRect, clearPaint)
                } else {
                    saveLayer(screenRect, clearPaint, Canvas.ALL_SAVE_FLAG)
                }
            drawRect(screenRect, clearPaint)
            // The mode is set only after the shadow fill, so the rectangle draws in colour and
            // only the final circle clears.
            clearPaint.xfermode = clearXfermode
            val radius = scanWidth / 2

            // Fixed rings sit 10, 25 and 45 dp beyond the hole's radius, because the offsets
            // accumulate: offset2 is 15 dp plus offset1's 10 dp. The rings are drawn before the
            // hole is cut, so only their parts outside scanWidth/2 stay visible.
            if (!cycleAnimator.isRunning) {
                val offset1 = DeviceUtils.dpToPx(10f).toFloat()
                val offset2 = DeviceUtils.dpToPx(15f) + offset1
                val offset3 = DeviceUtils.dpToPx(20f) + offset2
                drawCircle(circleRect.centerX(), circleRect.centerY(), radius + offset1, ringPaintB)
                drawCircle(circleRect.centerX(), circleRect.centerY(), radius + offset2, ringPaintB)
                drawCircle(circleRect.centerX(), circleRect.centerY(), radius + offset3, ringPaintC)
            } else {
                drawRings(this)
            }
            // The hole is cut last and erases any ring pixels inside this radius.
            drawCircle(circleRect.centerX(), circleRect.centerY(), radius.toFloat(), clearPaint)
            // Reset so that the next frame's drawRect paints the shadow instead of clearing the
            // whole layer.
            clearPaint.xfermode = null
            restoreToCount(saveCount)
        }
    }

    /**
     * Each ring's diameter runs from scanWidth at fraction 0 to bigCircleWidth at fraction 1 while
     * its alpha falls toward 0, so the rings expand and fade.
     */
    private fun drawRings(canvas: Canvas) {
        val desiredDiff = bigCircleWidth - scanWidth
        val p1 = pulseFraction
        ringPaintA.apply {
            // Alpha is (1 - p1) times 2% of 255: 5 at p1 = 0 and 2 at p1 = 0.5, since 2.55 is
            // truncated.
            alpha = ((1 - p1) * (0xff * 0.02)).toInt()
        }
        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), (scanWidth + desiredDiff * p1) / 2, ringPaintA)
        // Setting color below also replaces the alpha, so the colour is saved and restored after
        // the four rings; the saved value carries the pulse ring's alpha, which the next frame
        // overwrites.
        val oldColor = ringPaintA.color
        ringPaintA.apply {
            this.color = circleColorB
            val p2 = outerFraction
            val diff2 = bigCircleWidth - scanWidth
            // The other four rings use 5% of 255, giving alpha 12 at fraction 0 and 6 at 0.5. At
            // 0.5 the radius is (scanWidth + diff / 2) / 2, which is 400 for a scanWidth of 600
            // and a bigCircleWidth of 1000.
            alpha = ((1 - p2) * 0xff * 0.05).toInt()
            canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), (scanWidth + diff2 * p2) / 2, ringPaintA)
            val p3 = innerFraction
            val diff3 = bigCircleWidth - scanWidth
            alpha = ((1 - p3) * 0xff * 0.05).toInt()
            canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), (scanWidth + diff3 * p3) / 2, ringPaintA)
            val p4 = middleFraction
            val diff4 = bigCircleWidth - scanWidth
            alpha = ((1 - p4) * 0xff * 0.05).toInt()
            canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), (scanWidth + diff4 * p4) / 2, ringPaintA)
            val p5 = edgeFraction
            val diff5 = bigCircleWidth - scanWidth
            alpha = ((1 - p5) * 0xff * 0.05).toInt()
            canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), (scanWidth + diff5 * p5) / 2, ringPaintA)
        }
        ringPaintA.apply {
            color = oldColor
        }
    }

    /**
     * Cancelling first lets the end listeners still zero the fractions. Removing the Animator
     * listeners leaves the update listeners in place, but afterwards the cycle no longer restarts
     * the rings and ended rings no longer reset their fractions.
     */
    fun cancelAnimators() {
        pulseAnimator.cancel()
        outerAnimator.cancel()
        innerAnimator.cancel()
        middleAnimator.cancel()
        edgeAnimator.cancel()
        cycleAnimator.cancel()
        pulseAnimator.removeAllListeners()
        outerAnimator.removeAllListeners()
        innerAnimator.removeAllListeners()
        middleAnimator.removeAllListeners()
        edgeAnimator.removeAllListeners()
        cycleAnimator.removeAllListeners()
    }

    // The animated value is the raw fraction, used as ring growth progress.
    private object PulseEvaluator : TypeEvaluator<Float> {
        override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
            return fraction
        }
    }

    /**
     * Returns the same value as PulseEvaluator, as do the other ring evaluators, so which
     * evaluator an animator gets changes nothing.
     */
    private object MiddleRingEvaluator : TypeEvaluator<Float> {
        override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
            return fraction
        }
    }

    private object InnerRingEvaluator : TypeEvaluator<Float> {
        override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
            return fraction
        }
    }

    private object RingEvaluator : TypeEvaluator<Float> {
        override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
            return fraction
        }
    }

    private object EdgeRingEvaluator : TypeEvaluator<Float> {
        override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
            return fraction
        }
    }

    private object CycleEvaluator : TypeEvaluator<Float> {
        override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
            return fraction
        }
    }

    /**
     * Only stops the progress view's animation; the ring and cycle animators keep running.
     */
    fun resetProcess() {
        processView.cancelAnimation()
    }

    /**
     * The tip set here stays until showDetecting or showPlaceState replaces it with its own
     * string.
     */
    fun setText(string: String) {
        tipView.text = string
    }
}
