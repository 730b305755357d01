/*
 * Vertical scrollbar built in code: a translucent track and a narrow thumb are added as children
 * once inflation finishes. Setting progress, a fraction from 0 to 1, positions the thumb from
 * outside. Touches move the thumb directly and report the matching fraction to an
 * OnProgressChangeListener without changing progress.
 */
package com.syneno.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.android.absbase.utils.DeviceUtils
import com.kooky.R

class ScrollBarView : FrameLayout {
  companion object

  var progress: Float = 0f
    set(value) {
      field = value

      // Maps the fraction onto the free travel: a height of 535 px with a 35 px thumb leaves 500
      // px, so 0.4 puts the thumb 200 px down. Nothing moves before the thumb exists.
      thumbView?.translationY = (height - thumbHeight) * value
    }

  var onProgressChangeListener: OnProgressChangeListener? = null

  private var trackView: View? = null
  private var thumbView: View? = null

  private val thumbWidth = DeviceUtils.dpToPxInt(6F)
  private val thumbHeight = DeviceUtils.dpToPxInt(35F)

  private var thumbDrawable: Drawable = resources.getDrawable(R.drawable.shape_scrollbar_white)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  override fun onFinishInflate() {
    super.onFinishInflate()

    trackView = View(context)
    thumbView = View(context)

    trackView?.apply {
      background = ColorDrawable(Color.parseColor("#1A000000"))
      addView(
          this,
          LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            leftMargin = DeviceUtils.dpToPxInt(8F)
          }
      )
    }

    // Added after the track so it draws on top; its 13 dp margin sets it 5 dp inside the track's
    // left edge.
    thumbView?.apply {
      background = thumbDrawable
      addView(
          this,
          LayoutParams(thumbWidth, thumbHeight).apply { leftMargin = DeviceUtils.dpToPxInt(13F) }
      )
    }
  }

  private var lastY: Float = 0F

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    if (event != null) {
      // The finger is taken as the thumb's centre, so half the thumb height (integer division) is
      // subtracted and the result clamped to 0..total. With a height of 535 and a 35 px thumb, a
      // touch at 267.5 gives y 250 and p 0.5.
      var y: Float = event.y
      val total = height - thumbHeight
      y -= (thumbHeight / 2)

      if (y < 0) {
        y = 0F
      } else if (y > (height - thumbHeight)) {
        y = height - thumbHeight.toFloat()
      }

      val p = y / total

      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          onProgressChangeListener?.onStartTracking(p)

          // On a press, onDrag fires only when it lands away from the last position, which carries
          // over from the previous gesture.
          if (lastY != y) {
            onProgressChangeListener?.onDrag(p)
          }
        }

        MotionEvent.ACTION_UP,
        MotionEvent.ACTION_CANCEL -> onProgressChangeListener?.onStopTracking(p)
        MotionEvent.ACTION_MOVE -> onProgressChangeListener?.onDrag(p)
      }
      // The thumb follows the finger directly; progress is left unchanged.
      thumbView?.translationY = y
      lastY = y
      // Every event is consumed so MOVE and UP for the same gesture keep arriving.
      return true
    }
    return false
  }

  interface OnProgressChangeListener {
    fun onStartTracking(progress: Float)

    fun onStopTracking(progress: Float)

    fun onDrag(progress: Float)
  }

  /**
   * Leaves onDrag abstract, so subclasses must implement only dragging.
   */
  abstract class ProgressChangeAdapter : OnProgressChangeListener {
    override fun onStartTracking(progress: Float) {}

    override fun onStopTracking(progress: Float) {}
  }
}
