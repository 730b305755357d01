/*
 * Relative layout hosting a rendered ad. The AdViewRenderer, created by createAdViewWrapper or
 * createAdViewWrapperWithMaterials, fits its text when the view is attached and raises its own
 * views along with each child, while BaseAdViewInterface exposes the dismiss action. A
 * swipe-to-dismiss gesture is added only when refreshGestures is called after a renderer exists
 * and its click mode is 4.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.android.absbase.utils.DeviceUtils

class BaseAdView : RelativeLayout {

    internal val adViewInterface: AdOverlayView = BaseAdViewInterface(this)
    internal var adViewWrapper: AdViewRenderer? = null
    private var gestureDetector: GestureDetector? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        fun refreshGestures(view: BaseAdView) {
            view.setupGestureDetector()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        adViewWrapper?.fitTextSize()
    }

    private fun setupGestureDetector() {
        // Without a renderer, or with any other click mode, no detector is made and touches pass
        // through unchanged.
        val mode = adViewWrapper?.getClickMode() ?: return
        if (mode != 4) {
            return
        }
        // Example: a 1080 px screen gives a threshold of 270, so a fling from x 100 to x 400 moves
        // 300 px right and dismisses the ad; leftward flings never do.
        val flingThreshold = DeviceUtils.getScreenWidth2() / 4
        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent): Boolean {
                return false
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float,
                                 velocityY: Float): Boolean {
                if (e1 != null && e2.x - e1.x > flingThreshold && Math.abs(velocityX) > 0F) {
                    getAdViewInterface().dismiss()
                }
                // Every callback returns false, so the detector only watches and this layout does
                // not take the gesture from its children.
                return false
            }

            override fun onLongPress(e: MotionEvent) {
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float,
                                  distanceY: Float): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent) {
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return false
            }
        })
    }

    fun createAdViewWrapper() {
        adViewWrapper = AdViewRenderer.create(this)
    }

    override fun bringChildToFront(child: View?) {
        if (null != child) {
            super.bringChildToFront(child)
        }
        // Called even when child is null, so the renderer can still reorder its own views.
        adViewWrapper?.bringViewsToFront(child)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        ev.rawX
        ev.rawY
        return super.dispatchTouchEvent(ev)
    }

    fun getAdViewInterface() = adViewInterface

    fun getAdViewWrapper() = adViewWrapper

    fun createAdViewWrapperWithMaterials(materialType2IdRes: Map<String, Int>) {
        adViewWrapper = AdViewRenderer.createWithMap(this, materialType2IdRes)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Until refreshGestures sets a detector, the default interception applies.
        return gestureDetector?.onTouchEvent(ev) ?: super.onInterceptTouchEvent(ev)
    }

    fun setAdViewWrapper(adViewWrapper: AdViewRenderer?) {
        this.adViewWrapper = adViewWrapper
    }

    fun setOnActionListener(listener: AdViewRenderer.ImageSetListener) {
        adViewWrapper?.setImageListener(listener)
    }
}
