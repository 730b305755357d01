/*
 * An image view that sets itself GONE while Billing.shouldShowBilling() returns true and VISIBLE
 * otherwise. The onMeasure and onFinishInflate overrides only delegate to super.
 */
package com.syneno.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syneno.function.billing.Billing

class CrownView : AppCompatImageView {
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr)

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Visibility is decided inside onDraw after the image has been drawn, so it follows the
    // billing state as of each draw pass.
    if (Billing.shouldShowBilling()) {
      visibility = GONE
    } else {
      visibility = VISIBLE
    }
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
  }
}
