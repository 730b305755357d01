/*
 * Paints a scanning band that sweeps down and then back up over a rectangle, one frame per draw
 * call, and schedules its own next frame. progress starts at 0.5 and runs between -1 and 1 in
 * steps of 0.02. Non-negative values move the band down and negative values move it back up. The
 * band is a vertical gradient between transparent and lowColor, with a thin highColor line at its
 * leading edge, and it fades near both ends of each pass. The area comes from setBounds, or from
 * the host view's size when fillView is set.
 */
package com.syneno.ui.view.camera

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.view.View

class SweepHighlighter(private val view: View, private var fillView: Boolean) {

    /**
     * Position within the current pass; 0.5 starts the first frame halfway down.
     */
    private var progress = 0.5F
    /**
     * Fraction of each pass, at each end, over which alpha ramps between 0 and 1.
     */
    private var fadeThreshold = 0.25F

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    private var highColor = Color.parseColor("#ffffaa00")
    private var lowColor = Color.parseColor("#88ffaa00")

    fun setColors(hColor: Int, lColor: Int) {
        highColor = hColor
        lowColor = lColor
    }

    fun setBounds(left: Float, top: Float, right: Float, bottom: Float) {
        rect.set(left, top, right, bottom)
    }

    fun draw(canvas: Canvas) {
        val shader: Shader?
        var startColor = 0
        var endColor = 0
        var alpha = 1F

        val viewWidth = if (fillView) view.width else rect.width().toInt()
        val viewHeight = if (fillView) view.height else rect.height().toInt()

        // Wraps from the end of the downward pass to the start of the upward pass.
        if (progress >= 1F) {
            progress = -1F
        }

        // Keeps the paint's own shader so it can be put back after the gradient is drawn.
        shader = paint.shader

        // The band is a quarter of the bounds' height; bounds 200 tall give a 50-pixel band.
        val bandHeight = (rect.height() / 4).toInt()
        var up = rect.top
        var down = rect.bottom
        var spaceH = rect.height()
        if (fillView) {
            // With fillView set, the sweep covers a square of side viewWidth, centred vertically. A
            // 100x300 view gives up = 100 and down = 200.
            up = ((viewHeight - viewWidth) shr 1).toFloat()
            spaceH = viewWidth.toFloat()
            down = up + spaceH
        }

        // Negative progress is the return half of the sweep.
        val y: Float
        var phase = progress
        if (phase >= 0F) {
            // Moving down, the band's lower edge sits at up + spaceH * phase. Its gradient runs from
            // transparent to lowColor.
            y = up + spaceH * phase - bandHeight
            endColor = lowColor
        } else {
            // Moving up, the band's top edge sits at up + spaceH * -phase, so progress -1 starts
            // it at down. Adding 1 to phase lets the fade below treat this pass as 0 to 1 too, so
            // progress -0.9 gives phase 0.1.
            y = up + spaceH * -phase
            startColor = lowColor
            phase += 1F
        }

        // Fade the sweep in and out near both ends.
        alpha = when {
            // With a threshold of 0.25, phase = 0.1 gives alpha 0.4.
            phase < fadeThreshold -> 1F / fadeThreshold * phase
            phase > 1F - fadeThreshold -> 1F / fadeThreshold * (1F - phase)
            else -> 1F
        }

        // Scales only the alpha of both gradient ends; the end left at 0 stays fully transparent.
        if (alpha < 1F) {
            startColor = Color.argb(
                (Color.alpha(startColor) * alpha).toInt(),
                Color.red(startColor),
                Color.green(startColor),
                Color.blue(startColor)
            )

            endColor = Color.argb(
                (Color.alpha(endColor) * alpha).toInt(),
                Color.red(endColor),
                Color.green(endColor),
                Color.blue(endColor)
            )
        }

        val bandBottom = y + 0 + bandHeight
        // Keeps the band inside the sweep area, so it never draws above up or below down.
        val clippedTop = maxOf(y, up)
        val clippedBottom = minOf(bandBottom.toFloat(), down)

        // Fades the edge line's colour by the same alpha as the gradient.
        if (alpha < 1F) {
            paint.color = Color.argb(
                (Color.alpha(highColor) * alpha).toInt(),
                Color.red(highColor),
                Color.green(highColor),
                Color.blue(highColor)
            )
        } else {
            paint.color = highColor
        }

        // The edge line is 3 pixels tall and follows the leading side: the bottom while moving
        // down, the top while moving up.
        if (progress >= 0) {
            canvas.drawRect(rect.left + 2, clippedBottom - 1, rect.right - 1, clippedBottom + 2, paint)
        } else {
            canvas.drawRect(rect.left + 2, clippedTop - 1, rect.right - 1, clippedTop + 2, paint)
        }
        val gradient = LinearGradient(
            rect.left,
            clippedTop,
            rect.left,
            clippedBottom,
            startColor,
            endColor,
            Shader.TileMode.CLAMP
        )
        paint.shader = gradient
        canvas.drawRect(rect.left, clippedTop, rect.right, clippedBottom, paint)
        paint.shader = shader

        // One step per draw gives about 50 frames for each pass.
        progress += 0.02f
        if (progress != 0F) {
            // Redraws only the bounds plus a 6-pixel margin, 30 ms later. The loop stops only if
            // progress lands exactly on 0.
            view.postInvalidateDelayed(
                30L,
                rect.left.toInt() - 6,
                rect.top.toInt() - 6,
                rect.right.toInt() + 6,
                rect.bottom.toInt() + 6
            )
        }
    }
}
