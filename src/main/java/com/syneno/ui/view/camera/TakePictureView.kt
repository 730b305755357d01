/*
 * A shutter button that tells taps from long presses and runs a press-and-hold recording
 * interaction. Touches go to an EffectGestureController. When canRecordVideo is set, a long press
 * tints the icon, scales the view up and starts progressTicker on a main-thread handler, which
 * passes elapsed milliseconds to setProgress so that draw can sweep a ring. A release, or reaching
 * duration, ends the press through handleRelease and resetPress, but a release in the first second
 * is held back until the ticker sees that second pass. The listener gets onGestureBegin,
 * onHoldProgress, onScroll while pressing, onGestureCancel on reset, and onGestureEnd on a tap.
 */
package com.syneno.ui.view.camera

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.Settings
import com.alexvasilkov.gestures.State
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.alexvasilkov.gestures.views.interfaces.GestureView

class TakePictureView @JvmOverloads constructor(
    private val mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ImageView(
    mContext, attrs, defStyle
), GestureView {

    /**
     * Longest hold in ms. After 30000 ms the ring is full and the ticker ends the press.
     */
    private var duration = 30000L
    private var progress = 0L

    private var radius = 0
    var mTakePictureActionListener: CameraGestureCallback? = null
    var canRecordVideo = true

    private val ringPaint = Paint().apply {
        strokeCap = Paint.Cap.ROUND
    }
    private val fillPaint = Paint()

    private var modeForward = 0
    private val modeReverse = 1
    private var mode = modeForward

    private var ringColors = intArrayOf()
    /**
     * These shadow View's width and height inside this class. init sets them from a dimension to
     * size both paint gradients, and onFinishInflate later replaces them.
     */
    private var width = 0F
    private var height = 0F
    private var strokeWidth = 0F
    private var fillColors = intArrayOf()
    private var pressing = false
    private var scaleFactor = 1.5F
    private var scaleDuration = 200L
    private lateinit var mGestureController: EffectGestureController

    /**
     * Read from styleable index 0, defaulting to the button width dimension; used when the view
     * has no size at inflation.
     */
    private var fallbackSize: Float = 0F
    private var icon: Bitmap? = null
    private var arcBounds: RectF? = null
    private var drawFilter: PaintFlagsDrawFilter? = null
    /**
     * Basis for both the elapsed time shown by the ring and isShortPress.
     */
    private var pressStartTime = 0L
    /**
     * Bound to the main looper. resetPress clears every pending message on it, which also stops
     * the ticker.
     */
    private var handler: Handler? = null

    init {
        ringColors = intArrayOf(
            ResourceUtils.getColor(R.color.camera_take_picture_circle_start),
            ResourceUtils.getColor(R.color.camera_take_picture_circle_end)
        )
        width = ResourceUtils.getDimension(R.dimen.camera_effect_edit_bottom_take_picture_width)
        height = ResourceUtils.getDimension(R.dimen.camera_effect_edit_bottom_take_picture_width)
        strokeWidth = ResourceUtils.getDimension(R.dimen.camera_effect_edit_bottom_take_picture_stroke)
        fillColors = intArrayOf(
            ResourceUtils.getColor(R.color.new_shutter_start_color),
            ResourceUtils.getColor(R.color.new_shutter_end_color)
        )
        radius = ResourceUtils.getDimension(R.dimen.camera_effect_edit_take_picture_radius).toInt()
        handler = Handler(context.mainLooper)
        if (attrs != null) {
            // Index 1 holds the icon resource, with -1 when it is absent, and index 0 holds the
            // fallback size.
            val ta = resources.obtainAttributes(attrs, com.kooky.R.styleable.TakePictureView)
            val resid = ta.getResourceId(1, -1)
            fallbackSize = ta.getDimension(
                0,
                ResourceUtils.getDimension(R.dimen.camera_effect_edit_bottom_take_picture_width),
            )
            icon = (BitmapFactory.decodeResource(resources, resid))
            ta.recycle()
        }
        // The arc's box starts 18 dp from the top-left corner and is 44 dp on each side, so the
        // ring is centred 40 dp in on both axes.
        val arcStart = DeviceUtils.dpToPx(18.0F)
        val arcEnd = DeviceUtils.dpToPx(44.0F) + arcStart
        arcBounds = RectF().apply { set(arcStart, arcStart, arcEnd, arcEnd) }

        ringPaint.apply {
            isAntiAlias = true
            isFilterBitmap = true
            drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
            // Both gradient ends are white, so the ring is solid white whatever the gradient's
            // extent.
            shader = LinearGradient(
                0F,
                0F,
                width,
                height,
                Color.WHITE,
                Color.WHITE,
                Shader.TileMode.CLAMP
            )
            style = Paint.Style.STROKE
            strokeWidth = this@TakePictureView.strokeWidth
        }
        fillPaint.apply {
            isAntiAlias = true
            isFilterBitmap = true
            drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
            shader = LinearGradient(
                0F,
                0F,
                width,
                height,
                fillColors[0],
                fillColors[1],
                Shader.TileMode.CLAMP
            )
            style = Paint.Style.FILL
        }
        setupGestures()
    }

    /**
     * Only the first long press of a hold takes effect; further calls while pressing are ignored.
     */
    private fun startPress(e: MotionEvent) {
        if (!pressing) {
            pressStartTime = System.currentTimeMillis()
            // Clears a release left over from an earlier press so it cannot end this one.
            releaseRequested = false
            mTakePictureActionListener?.onGestureBegin()
            pressing = true
            ObjectAnimator.ofFloat(this, "scaleX", 1F, scaleFactor).setDuration(scaleDuration)
                .start()
            ObjectAnimator.ofFloat(this, "scaleY", 1F, scaleFactor).setDuration(scaleDuration)
                .start()
            // Empties the ring before the first tick runs.
            setProgress(0)
            handler?.post(progressTicker)
        }
    }

    // Advances the recording progress until the press is released or the duration runs out.
    private val progressTicker = object : Runnable {
        override fun run() {
            // A release asked for in the first second is only acted on once that second has
            // passed; until then the ticker keeps advancing.
            if (releaseRequested && !isShortPress()) {
                resetPress()
                return
            }

            val elapsed = System.currentTimeMillis() - pressStartTime
            // Past duration the press is no longer short, so handleRelease resets it at once. The
            // ticker then stops because it does not repost itself.
            if (elapsed > duration) {
                handleRelease()
                return
            }

            setProgress(elapsed)
            // Runs about every frameInterval ms, which is 16 by default.
            handler?.postDelayed(this, frameInterval)
        }
    }

    private var frameInterval = 16L

    /**
     * A press held 600 ms is short and one held 1200 ms is not. Before any press, pressStartTime
     * is 0, so the result is false.
     */
    private fun isShortPress(): Boolean {
        val currentTime = System.currentTimeMillis()
        return currentTime - pressStartTime < 1000
    }

    private fun isChildTouchable(view: View): Boolean {
        return true
    }

    private fun setupGestures() {
        isLongClickable = true
        mGestureController = EffectGestureController(this).apply {
            settings
                .setRotationEnabled(true)
                .setZoomEnabled(true)
                .setFitMethod(Settings.Fit.INSIDE)
                .setBoundsType(Settings.Bounds.INSIDE)
                .setMinZoom(0.5f)
                .setMaxZoom(0f)
                .setImage(1, 1)
                .enableGestures()
            setOnGesturesListener(object : EffectGestureListener() {
                override fun isTouchable(view: View?) = if (view != null) {
                    isChildTouchable(view)
                } else {
                    super.isTouchable(view)
                }

                override fun onDown(e: MotionEvent) {
                    super.onDown(e)
                    // Keeps a private copy of the latest down event and recycles the previous
                    // copy. onTouchEvent can then pass it to onScroll after the system has reused
                    // the original.
                    lastDownEvent?.recycle()
                    lastDownEvent = MotionEvent.obtain(e)
                }

                // A tap reports onGestureEnd without starting a press or the ticker.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    mTakePictureActionListener?.onGestureEnd()
                    return super.onSingleTapUp(e)
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    return super.onDoubleTap(e)
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    distanceX: Float,
                    distanceY: Float,
                ): Boolean {
                    return super.onScroll(e1, e2, distanceX, distanceY)
                }

                override fun onLongPress(e: MotionEvent) {
                    if (canRecordVideo) {
                        // Tints the shutter icon for the length of the press; resetPress restores
                        // the untinted icon.
                        setSrc(Color.parseColor("#5C000000"))
                        startPress(e)
                    }
                    super.onLongPress(e)
                }

                // Every up or cancel goes through handleRelease, which does nothing unless a press
                // is active.
                override fun onUpOrCancel(e: MotionEvent) {
                    handleRelease()
                    super.onUpOrCancel(e)
                }
            })
            // Any controller state change or reset triggers a redraw.
            addOnStateChangeListener(object : GestureController.OnStateChangeListener {
                override fun onStateReset(oldState: State, newState: State) {
                    invalidate()
                }

                override fun onStateChanged(state: State) {
                    invalidate()
                }
            })
        }
    }

    // A release during the first second is deferred and applied by the progress ticker.
    private fun handleRelease() {
        if (pressing) {
            if (isShortPress()) {
                // The ticker checks this flag and performs the reset once the first second is
                // over.
                releaseRequested = true
            } else {
                resetPress()
            }
        }
    }

    private var releaseRequested = false

    /**
     * Undoes startPress. It restores the icon, reports onGestureCancel whether the press ended by
     * release or by timeout, drops all pending ticks and scales back from scaleFactor to 1.
     */
    private fun resetPress() {
        setSrc(null)
        mTakePictureActionListener?.onGestureCancel()
        handler?.removeCallbacksAndMessages(null)
        ObjectAnimator.ofFloat(this, "scaleX", scaleFactor, 1f).setDuration(scaleDuration).start()
        ObjectAnimator.ofFloat(this, "scaleY", scaleFactor, 1f).setDuration(scaleDuration).start()
        pressing = false
        invalidate()
    }

    /**
     * Each call loads the shutter drawable again. mutate keeps the colour filter from being shared
     * with other drawables loaded from the same resource.
     */
    private fun setSrc(color: Int?) {
        val icon = resources.getDrawable(R.drawable.icon_camera_shutter_vector)
        icon.mutate()
        if (color != null) {
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
        setImageDrawable(icon)
    }

    private var lastDownEvent: MotionEvent? = null

    /**
     * The ring is drawn after the image, so it sits on top, and only while pressing. Forward mode
     * sweeps 360 * progress / duration degrees clockwise from -90 (twelve o'clock), so 7500 ms of
     * 30000 gives a 90-degree arc.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas?.run {
            val saveCount = save()
            arcBounds?.let {
                if (pressing) {
                    when (mode) {
                        modeForward -> {
                            drawArc(
                                it, -90F, 360 * (progress.toFloat() / duration),
                                false, ringPaint
                            )
                        }

                        // Reverse mode draws the remaining part instead: at 7500 ms it starts at 0
                        // degrees and spans 270.
                        modeReverse -> {
                            drawArc(
                                it,
                                -90F + progress.toFloat() / duration.toFloat() * 360,
                                360 * ((duration - progress).toFloat() / duration.toFloat()),
                                false, ringPaint
                            )
                        }
                    }
                }
            }
            restoreToCount(saveCount)
        }
    }

    override fun getController(): GestureController {
        return mGestureController
    }

    /**
     * Inflation finishes before layout, so getWidth() is normally still 0 here and fallbackSize is
     * used.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        width = getWidth().toFloat()
        height = getHeight().toFloat()
        if (width == 0F) {
            width = fallbackSize
        }
        if (height == 0F) {
            height = fallbackSize
        }
    }

    /**
     * While pressing, each move is also sent to the listener's onScroll with the saved down event
     * and zero distances. Every event then goes to the gesture controller, and its result is
     * returned.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (pressing) {
                    mTakePictureActionListener?.onScroll(lastDownEvent, event, 0F, 0F)
                }
            }
        }
        return mGestureController.onTouch(this, event)
    }

    /**
     * Single point for updating the ring: it stores the value, reports it to the listener and
     * redraws.
     */
    private fun setProgress(value: Long) {
        progress = value
        mTakePictureActionListener?.onHoldProgress(value)
        invalidate()
    }
}
