package com.syneno.ui.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.android.absbase.utils.DeviceUtils

/**
 * One font in the text bar: a sample written in the font (or its title while the font is not on
 * the device). While the font downloads, the part done fills the item from the bottom; a failed
 * download (progress -1) tints it red.
 */
class FontListItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progress = 0

    init {
        gravity = Gravity.CENTER
        val pad = DeviceUtils.dpToPxInt(context, 8f)
        setPadding(pad, 0, pad, 0)
    }

    fun bind(label: String, typeface: Typeface?) {
        text = label
        this.typeface = typeface ?: Typeface.DEFAULT
        progress = 0
        invalidate()
    }

    /** 0..100 while downloading, -1 after a failed download. */
    fun setProgress(value: Int) {
        progress = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (progress in 1..99) {
            progressPaint.color = 0x66FF4A6E
            canvas.drawRect(0f, height * (1 - progress / 100f), width.toFloat(), height.toFloat(), progressPaint)
        } else if (progress < 0) {
            progressPaint.color = 0x66E53935
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), progressPaint)
        }
        super.onDraw(canvas)
    }
}
