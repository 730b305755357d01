/*
 * Draws an overlay for debugging: when debug mode is on, each face landmark point from
 * FaceStasmTracker is painted as a red dot over whatever the base View draws.
 */
package com.syneno.function.camera.filter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.android.absbase.utils.DebugUtils
import unnamed.FaceStasmTracker

class TestrameLayout @JvmOverloads constructor(private val context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        style = Paint.Style.FILL
        // With FILL style, this width sets the size of each point drawn by drawPoint.
        strokeWidth = 10f
        color = Color.parseColor("#bc2a35")
    }

    init {
        this.setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Nothing here calls invalidate, so the dots only move when something else makes this view
        // redraw.
        if (DebugUtils.isDebugMode()) {
            // Landmark coordinates are drawn as view pixels with no scaling; a null list draws
            // nothing.
            FaceStasmTracker.getLandmarks()?.forEach { point ->
                canvas.drawPoint(point.x.toFloat(), point.y.toFloat(), paint)
            }
        }
    }

}
