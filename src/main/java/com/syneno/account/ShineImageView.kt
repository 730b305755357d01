package com.syneno.account

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that shows a placeholder while its picture loads and sweeps a light band across
 * it between startShine and stopShine.
 */
class ShineImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

  /**
   * Drawn under the image while no picture is set.
   */
  var customDrawable: Drawable? = null
    set(value) {
      field = value
      invalidate()
    }

  private val shinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val shineMatrix = Matrix()
  private var shineOffset = 0f
  private var animator: ValueAnimator? = null

  fun startShine() {
    if (animator != null) return
    animator = ValueAnimator.ofFloat(-1f, 2f).apply {
      duration = 1200L
      repeatCount = ValueAnimator.INFINITE
      interpolator = LinearInterpolator()
      addUpdateListener {
        shineOffset = it.animatedValue as Float
        invalidate()
      }
      start()
    }
  }

  fun stopShine() {
    animator?.cancel()
    animator = null
    invalidate()
  }

  override fun onDetachedFromWindow() {
    stopShine()
    super.onDetachedFromWindow()
  }

  override fun onDraw(canvas: Canvas) {
    if (drawable == null) {
      customDrawable?.let {
        it.setBounds(0, 0, width, height)
        it.draw(canvas)
      }
    }
    super.onDraw(canvas)
    if (animator != null && width > 0) {
      val band = width / 3f
      if (shinePaint.shader == null) {
        shinePaint.shader = LinearGradient(0f, 0f, band, 0f,
            intArrayOf(0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF), null, Shader.TileMode.CLAMP)
      }
      shineMatrix.setTranslate(shineOffset * width, 0f)
      shinePaint.shader.setLocalMatrix(shineMatrix)
      canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), shinePaint)
    }
  }
}
