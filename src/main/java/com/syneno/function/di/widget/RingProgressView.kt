/*
 * Draws a ring-shaped progress indicator: a full circle in the ring color, then an arc in the
 * progress color that starts at the top and sweeps clockwise in proportion to current over max
 * progress. startProgressAnimation runs a background thread that adds one to the progress after
 * each delay, wraps back at the maximum and calls the end listener. The thread and reset() both
 * write progress while holding the view's monitor. Detaching stops a running thread, and the next
 * attach restarts it with the same delay.
 */
package com.syneno.function.di.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.android.absbase.utils.DeviceUtils
import com.kooky.R

class RingProgressView @JvmOverloads constructor(private val viewContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(viewContext, attrs, defStyleAttr) {

    private var ringColor = 0xff00ff00.toInt() // 环形的颜色

    private var progressColor = 0xffff0000.toInt() // 画圆弧的颜色

    private var strokeWidth: Int = 10 // 圆环的宽度

    var mCurrentProgress = 60 // 当前进度

    private var mMaxProgress = 100

    /**
     * Set from the measured width only. Drawing treats the view as a square of this side.
     */
    private var viewSize: Int = 0

    private val paint: Paint

    private var progressThread: Thread? = null // 用于刷新的线程

    private var animationDelay = 0L // Refresh interval of the last started animation

    private var resumeOnAttach = false // Restart the animation when attached again

    init {

        val typedArray = viewContext.obtainStyledAttributes(attrs, R.styleable.RingProgressView)
        ringColor = typedArray.getColor(R.styleable.RingProgressView_ring_color, ringColor)
        progressColor = typedArray.getColor(R.styleable.RingProgressView_progress_color, progressColor)
        // Falls back to 10dp converted to pixels, rather than to the raw 10 set in the field.
        strokeWidth = typedArray.getDimension(R.styleable.RingProgressView_ring_width, DeviceUtils.dpToPxInt(10F).toFloat()).toInt()
        mCurrentProgress = typedArray.getInt(R.styleable.RingProgressView_current_progress, mCurrentProgress)
        mMaxProgress = typedArray.getColor(R.styleable.RingProgressView_max_progress, mMaxProgress)
        typedArray.recycle()
        paint = Paint()
        paint.isAntiAlias = true

    }

    fun reset() {
        // Takes the same lock the worker uses, so the worker is either interrupted before its next
        // write or finds the flag set and returns, and the 0 set here is not overwritten.
        synchronized(this) {
            currentProgress = 0
            progressThread?.interrupt()
        }
        resumeOnAttach = false
    }

    fun startProgressAnimation(delay: Long) {

        // Each call stops the previous thread before starting a new one, so reset() only
        // needs to interrupt the latest one.
        progressThread?.interrupt()
        animationDelay = delay
        // Inside this object, "this" is the Runnable, so the lock below names the view explicitly.
        progressThread = Thread(object : Runnable {
            override fun run() {
                try {
                    while (true) {
                        var progress = currentProgress
                        // Wraps at maxProgress. The listener is called
                        // on this background thread before progress restarts at 0.
                        if (progress >= maxProgress) {
                            progress = 0
                            if (getOnProgressEndListener(this@RingProgressView) != null) getOnProgressEndListener(this@RingProgressView)?.onProgressEnd()
                        }
                        // One step per delay, so a full cycle of 100 steps at a 50 ms delay takes
                        // about 5 seconds.
                        Thread.sleep(delay)
                        progress += 1
                        synchronized(this@RingProgressView) {
                            if (Thread.currentThread().isInterrupted) return
                            currentProgress = progress
                        }
                        // postInvalidate is used because this runs off the UI thread.
                        postInvalidate()
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        })
        progressThread?.start()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            startProgressAnimation(animationDelay)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only a live thread sets the resume flag, so an animation that was reset or never started
        // stays stopped after reattaching.
        if (progressThread?.isAlive == true) {
            progressThread?.interrupt()
            resumeOnAttach = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = this.viewSize / 2

        val cy = viewSize / 2

        // Pulls the radius in by half the stroke so that the stroke stays inside the view.
        // Example: size 200 and stroke 10 give centre 100 and radius 95.
        val radius = (cx - strokeWidth / 2).toFloat()

        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE

        paint.strokeWidth = strokeWidth.toFloat()
        paint.color = ringColor

        canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius, paint)
        val inset = strokeWidth / 2

        // Bounds for the arc match the circle above. With size 200 and stroke 10, the rectangle
        // spans 5 to 195.
        val rect = RectF(inset.toFloat(), inset.toFloat(), (viewSize - inset).toFloat(), (viewSize - inset).toFloat())

        paint.color = progressColor

        // Integer math, multiplying before dividing: 60 * 360 / 100 sweeps 216 degrees from the
        // top (-90).
        canvas.drawArc(rect, -90F, (mCurrentProgress * 360 / mMaxProgress).toFloat(), false, paint)
        paint.strokeWidth = 0f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        viewSize = measuredWidth
    }

    var currentProgress: Int
        set(progress) {
            mCurrentProgress = progress
            // Redraws from any thread, so both callers and the worker can set this.
            postInvalidate()
        }
        get() = mCurrentProgress

    var maxProgress: Int
        set(progress) {
            this.mMaxProgress = progress
        }
        get() = mMaxProgress

    private var progressEndListener: ProgressEndListener? = null

    /**
     * 设置进度走完的监听
     */
    fun setOnProgressEndListener(p: ProgressEndListener) {
        this.progressEndListener = p
    }

    private fun getOnProgressEndListener(view: RingProgressView): ProgressEndListener? {
        return view.progressEndListener
    }

    /**
     * 进度已走完的监听
     */
    interface ProgressEndListener {
        fun onProgressEnd()
    }

}
