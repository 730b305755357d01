/*
 * A horizontal scroll view that forwards every scroll-position change to one optional listener,
 * without passing the offsets.
 */
package com.syneno.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class CustomHorizontalScrollView : HorizontalScrollView {

  private var scrollListener: OnScrollListener? = null

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr)

  /**
   * Replaces any earlier listener, because only one is held.
   */
  fun setOnScrollListener(onScrollListener: OnScrollListener) {
    this.scrollListener = onScrollListener
  }

  override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
    super.onScrollChanged(x, y, oldx, oldy)
    // Runs after super, so a listener that reads scrollX or scrollY sees the new position.
    scrollListener?.onScrolled()
  }

  interface OnScrollListener {
    fun onScrolled()
  }
}
