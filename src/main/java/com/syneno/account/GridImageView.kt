package com.syneno.account

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A grid cell image that is as tall as it is wide unless its drawable gives another ratio.
 */
class GridImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val d = drawable
    val height = if (d != null && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
      width * d.intrinsicHeight / d.intrinsicWidth
    } else {
      width
    }
    setMeasuredDimension(width, height)
  }
}
