package com.syneno.account

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * A scroll view that can be pulled down past its top. While pulled it reports the pull step as a
 * negative y (half the finger's travel); on release the content springs back and 10000 is reported.
 */
class BounceScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    NestedScrollView(context, attrs, defStyleAttr) {

  private var scrollYListener: ((Int) -> Unit)? = null
  private var lastY = 0f
  private var pulling = false

  fun setOnScrollYListener(listener: (Int) -> Unit) {
    scrollYListener = listener
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    val content = getChildAt(0) ?: return super.onTouchEvent(ev)
    when (ev.actionMasked) {
      MotionEvent.ACTION_DOWN -> lastY = ev.y
      MotionEvent.ACTION_MOVE -> {
        val dy = ev.y - lastY
        lastY = ev.y
        if (scrollY == 0 && (dy > 0 || content.translationY > 0)) {
          pulling = true
          val step = dy / 2
          content.translationY = (content.translationY + step).coerceAtLeast(0f)
          scrollYListener?.invoke(-step.toInt())
          return true
        }
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pulling) {
        pulling = false
        content.animate().translationY(0f).setDuration(200L).start()
        scrollYListener?.invoke(RELEASED)
        return true
      }
    }
    return super.onTouchEvent(ev)
  }

  companion object {
    const val RELEASED = 10000
  }
}
