/*
 * Lets the user swipe the native ad container sideways and closes the banner once the swipe passes
 * a quarter of the layout's width. Touches go from onInterceptTouchEvent and onTouchEvent into a
 * ViewDragHelper, whose DragCallback records the direction in slidingType and, on release, settles
 * the view either off-screen or back to 0. computeScroll drives that settling and then calls
 * dismiss, which tears down the held ad. onFinishInflate must run first, since it finds the
 * children and creates the helper.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ads.banner.res.R
import unnamed.AdRequestCache
import androidx.customview.widget.ViewDragHelper

class BannerAdLayout : FrameLayout {

    private var adHolder: AdContainer? = null
    private var adTouchStyle = 0
    private var closeView: TextView? = null
    private var dismissListener: DismissListener? = null
    private var dragHelper: ViewDragHelper? = null
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var nativeAdLayout: FrameLayout? = null
    private var openView: TextView? = null
    private var placementId: String? = null
    private var slidingType = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object Bridge {

        fun getDragHelper(layout: BannerAdLayout) = layout.dragHelper

        fun getSlidingType(layout: BannerAdLayout) = layout.slidingType

        fun setSlidingType(layout: BannerAdLayout, slidingType: Int) {
            layout.slidingType = slidingType
        }

        fun getNativeAdLayout(layout: BannerAdLayout) = layout.nativeAdLayout
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Needed so draw() runs for this ViewGroup; in software rendering draw() is what calls
        // computeScroll.
        setWillNotDraw(false)
        openView = findViewById(R.id.tv_open)
        closeView = findViewById(R.id.tv_close)
        nativeAdLayout = findViewById(R.id.native_ad_layout)

        openView?.visibility = View.GONE
        closeView?.visibility = View.GONE

        dragHelper = ViewDragHelper.create(this, DragCallback())
    }

    override fun computeScroll() {
        super.computeScroll()
        // continueSettling advances the release animation one step and returns true while the view
        // still moves. Once it stops, type 1 or 2 means the ad ended off-screen and the banner is
        // dismissed, while 0 leaves it in place.
        if (dragHelper?.continueSettling(true) == true) {
            invalidate()
        } else if (slidingType == 1) {
            // With touch style 4, a right swipe also dismisses the ad's overlay view.
            if (adTouchStyle == 4) {
                (adHolder?.getAdView())?.getAdViewInterface()?.dismiss()
            }
            dismiss(true)
        } else if (slidingType == 2) {
            dismiss(true)
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (!isHardwareAccelerated) {
            computeScroll()
        }
    }

    fun dismiss(notifyListener: Boolean) {
        // The listener is notified before it is cleared, so it hears at most one dismissal.
        if (notifyListener) {
            dismissListener?.onDismiss()
        }
        dismissListener = null
        adHolder?.destroy()
        adHolder = null
        nativeAdLayout?.removeAllViews()
        AdRequestCache.getInstance().setAdShowing(placementId, false)
    }

    fun getAdView(): AdOverlayView? = adHolder?.getAdView()?.getAdViewInterface()

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        try {
            val action = event.actionMasked
            // Up or cancel ends any drag and leaves the event to the children, so no gesture stays
            // captured.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragHelper?.cancel()
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dragHelper?.shouldInterceptTouchEvent(event) ?: false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            dragHelper?.processTouchEvent(event)
        } catch (e: Exception) {
            e.printStackTrace()
            super.onTouchEvent(event)
        }
        // Returns true so the rest of the gesture keeps arriving; if the helper throws, default
        // handling takes the event.
        return true
    }

    fun setAdTouchStyle(touchStyle: Int) {
        adTouchStyle = touchStyle
    }

    inner class DragCallback : ViewDragHelper.Callback() {

        /**
         * Only nativeAdLayout has a horizontal drag range and can be captured, and its vertical
         * position stays pinned at 0.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = left

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = 0

        override fun getViewHorizontalDragRange(child: View) = if (nativeAdLayout == child) {
            (child as FrameLayout).width
        } else {
            0
        }

        override fun getViewVerticalDragRange(child: View) = 0

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            super.onViewCaptured(capturedChild, activePointerId)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int,
                                           dy: Int) {
            super.onViewPositionChanged(changedView, left, top, dx, dy)
            // Example: a width of 400 gives a threshold of 100, so left 150 sets 1, left -120 sets
            // 2 and left 60 resets to 0, which cancels a pending dismissal.
            if (left > width / 4) {
                setSlidingType(this@BannerAdLayout, 1)
            } else if (left < -width / 4) {
                setSlidingType(this@BannerAdLayout, 2)
            } else {
                setSlidingType(this@BannerAdLayout, 0)
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)

            // Settles at the full width in the swiped direction, or back at 0; invalidate starts
            // computeScroll's settle loop.
            if (getSlidingType(this@BannerAdLayout) == 1) {
                getDragHelper(this@BannerAdLayout)?.settleCapturedViewAt(width, 0)
            } else if (getSlidingType(this@BannerAdLayout) == 2) {
                getDragHelper(this@BannerAdLayout)?.settleCapturedViewAt(-width, 0)
            } else {
                getDragHelper(this@BannerAdLayout)?.settleCapturedViewAt(0, 0)
            }
            invalidate()
        }

        override fun tryCaptureView(child: View, pointerId: Int) = getNativeAdLayout(
                this@BannerAdLayout) == child
    }
}
