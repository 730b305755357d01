/*
 * Draws a small preview frame: a circle when no ratio is set, otherwise a rectangle shaped by the
 * ratio with its label centered inside. All five properties with setters redraw on change, and
 * selectedState switches both paints between textColor and unSelectedColor. The rectangle is drawn
 * in an offscreen layer masked by a rounded path that onFinishInflate builds.
 */
package com.syneno.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.ui.view.camera.AspectRatio
import com.syneno.function.collage.ui.CollageItem

class CameraCollageItemView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // The item itself is not kept; setting it only redraws the view
    var item: CollageItem? = null
        set(value) {
            invalidate()
        }

    var ratio: AspectRatio? = null
        set(value) {
            field = value
            textSize = defaultTextSize
            invalidate()
        }

    var selectedState: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    var dottedLine: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    var peripheryDottedLine: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    var textColor = Color.WHITE
    var unSelectedColor = ResourceUtils.getColor(R.color.camera_cameraCollageItemView_unselected_color)
    var outLineColor = ResourceUtils.getColor(R.color.camera_cameraCollageItemView_line_color)
    var defaultTextSize = DeviceUtils.dpToPx(8f)
    var textSize = defaultTextSize
    var currentSelectItemGridIndex = -1

    companion object {
        private val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    private val paint = Paint()
    private val peripheryPaint = Paint()
    private val strokeWidth = DeviceUtils.dpToPx(2f)
    private val defaultIconSize = ResourceUtils.getDimension(R.dimen.new_camera_default_icon_size)
    private val cornerRadius = DeviceUtils.dpToPx(4f)
    private val peripheryStrokeWidth = DeviceUtils.dpToPx(1f)
    private val margin = DeviceUtils.dpToPx(2f)
    private var clipPath = Path()
    private var clipRect = RectF()
    private var dashEffect: DashPathEffect? = null

    init {
        paint.isAntiAlias = true
        peripheryPaint.isAntiAlias = true
        // Both paints share this effect, whose on and off intervals of 1 and 4 pixels give a
        // dotted stroke.
        dashEffect = DashPathEffect(floatArrayOf(1f, 4f), 0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas ?: return
        paint.color = if (selectedState) textColor else unSelectedColor
        peripheryPaint.color = if (selectedState) textColor else unSelectedColor
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        peripheryPaint.strokeWidth = peripheryStrokeWidth
        peripheryPaint.style = Paint.Style.STROKE
        val cx = width / 2f
        val cy = height / 2f
        if (dottedLine) paint.pathEffect = dashEffect else paint.pathEffect = null
        if (peripheryDottedLine) peripheryPaint.pathEffect = dashEffect else peripheryPaint.pathEffect = null
        // With no ratio, only a circle inset by the stroke width is drawn, and the method stops
        // there.
        val wid = ratio ?: run {
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - strokeWidth, paint)
            return
        }
        // A ratio of -1 is drawn as a square. The frame keeps the full width when wider than tall
        // and the full height otherwise: in a 100x80 view, ratio 1.5 gives 100x66.7 and ratio 0.75
        // gives 60x80.
        val ratio = if (wid.ratio == -1f) 1f else wid.ratio
        var w = width.toFloat()
        var h = height.toFloat()
        if (ratio > 1) h = w / ratio else w = h * ratio
        if (item != null) throw NullPointerException()
        val save: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            save = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        } else {
            @Suppress("DEPRECATION")
            save = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        }
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = Color.WHITE
        // The layer is cleared, then the rounded path is stroked in white. With SRC_IN, the
        // outline drawn with paint keeps only pixels where that path is, while peripheryPaint has
        // no transfer mode, so its rectangle is drawn in full.
        canvas.drawPath(clipPath, paint)
        val savedXfermode = paint.xfermode
        paint.xfermode = srcInXfermode
        if (peripheryDottedLine) canvas.drawRect(strokeWidth, strokeWidth,
                width - strokeWidth, height - strokeWidth, peripheryPaint)
        val savedColor = paint.color
        paint.color = outLineColor
        canvas.drawRect(cx - w / 2 + strokeWidth, cy - h / 2 + strokeWidth,
                cx + w / 2 - strokeWidth, cy + h / 2 - strokeWidth, paint)
        // The color restored here is the white set at the mask step, so the label is drawn in
        // white.
        paint.color = savedColor
        paint.xfermode = savedXfermode
        val text = wid.label
        var fittedTextSize = textSize
        paint.textSize = fittedTextSize
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 1f
        // Shrink the text until it fits inside the frame
        var textWidth = paint.measureText(text)
        // The text size drops one pixel at a time until the label fits the frame width minus both
        // strokes, or the size reaches 1. For example, a 40-pixel frame with 2-pixel strokes
        // leaves 36 pixels. Only the local size changes.
        while (textWidth > w - 2 * strokeWidth && fittedTextSize > 1) {
            fittedTextSize--
            paint.textSize = fittedTextSize
            textWidth = paint.measureText(text)
        }
        val fontMetrics = paint.fontMetrics
        // The label is centered horizontally on its measured width. With top -10, leading 0 and
        // bottom 3, the baseline sits 3.5 below cy, so the glyph box spans cy-6.5 to cy+6.5.
        canvas.drawText(text, cx - textWidth / 2, cy - (fontMetrics.top + fontMetrics.leading) / 2 - fontMetrics.bottom / 2, paint)
        canvas.restoreToCount(save)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // clipPath only gains its shape here, and addRoundRect appends, so each call adds another
        // rounded square of defaultIconSize.
        clipRect = RectF(0f, 0f, defaultIconSize, defaultIconSize)
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW)
    }

    fun setCollageItem(item: CollageItem?) {
        this.item = item
        textSize = defaultTextSize
    }
}
