package com.syneno.function.facediy.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A round colour swatch; the selected one has a ring. */
class ColorView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : View(context, attrs) {

  var fillColor: Int = Color.WHITE
    set(value) {
      field = value
      invalidate()
    }

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

  override fun setSelected(selected: Boolean) {
    super.setSelected(selected)
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    val cx = width / 2f
    val cy = height / 2f
    val radius = Math.min(cx, cy)
    paint.style = Paint.Style.FILL
    paint.color = fillColor
    canvas.drawCircle(cx, cy, if (isSelected) radius * 0.75f else radius, paint)
    if (isSelected) {
      paint.style = Paint.Style.STROKE
      paint.strokeWidth = radius * 0.12f
      paint.color = Color.WHITE
      canvas.drawCircle(cx, cy, radius - paint.strokeWidth, paint)
    }
  }
}
