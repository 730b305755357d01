package com.syneno.function.ar.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * Marks the centre item of a picker: a filled (optionally rounded) box with a line above and
 * below it, inset by the margins. Style 0 draws the box only, any other style the lines too.
 */
open class CenterDecoration(val context: Context) {

    private var style = 1
    private var left = 0
    private var top = 0
    private var right = 0
    private var bottom = 0
    private var radius = 0f
    private var fillColor = 0
    private var lineColor = 0
    private var lineWidth = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setStyle(style: Int): CenterDecoration = apply { this.style = style }

    fun setMargin(left: Int, top: Int, right: Int, bottom: Int): CenterDecoration = apply {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    fun setRadius(radius: Float): CenterDecoration = apply { this.radius = radius }

    fun setCornerRadius(radius: Int): CenterDecoration = setRadius(radius.toFloat())

    fun setFillColor(color: Int): CenterDecoration = apply { fillColor = color }

    fun setLineColor(color: Int): CenterDecoration = apply { lineColor = color }

    fun setLineWidth(width: Float): CenterDecoration = apply { lineWidth = width }

    open fun draw(canvas: Canvas, l: Float, t: Float, r: Float, b: Float) {
        val rect = RectF(l + left, t + top, r - right, b - bottom)
        paint.style = Paint.Style.FILL
        paint.color = fillColor
        canvas.drawRoundRect(rect, radius, radius, paint)
        if (style != 0) {
            paint.color = lineColor
            paint.strokeWidth = lineWidth
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint)
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint)
        }
    }
}
