/*
 * Image view that draws its drawable through a bitmap shader stretched to the view's size, clipped
 * to a circle or to a rounded rectangle whose corners can be squared one by one. Attributes set
 * the shape and radius once at construction. onSizeChanged keeps the outline rect equal to the
 * view bounds, and onDraw rebuilds the shader on every draw from the current drawable, or from the
 * default resource when there is none. onDraw does not call the superclass, so the usual image
 * drawing is replaced entirely.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.kooky.R
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.DeviceUtils

class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : AppCompatImageView(context,
        attrs, defStyleAttr) {

    private var bottomLeftNotRound: Boolean = false
    private var bottomRightNotRound: Boolean = false
    private var circle: Boolean = false
    private var defaultImageResource: Int = 0
    private var paint: Paint? = null
    private var radius = 0F
    private var rect = RectF()
    private var shaderMatrix: Matrix? = null
    private var topLeftNotRound: Boolean = false
    private var topLeftRoundOnly: Boolean = false
    private var topRightNotRound: Boolean = false
    private var topRightRoundOnly: Boolean = false

    init {
        initAttributes(context, attrs)
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        // A bitmap drawable is used as is. Any other drawable is rendered into a new ARGB bitmap
        // at its intrinsic size, except a nine-patch, which is rendered at the view's size once
        // laid out so it stretches as designed.
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        var width = drawable.intrinsicWidth
        var height = drawable.intrinsicHeight
        if ((drawable is NinePatchDrawable) && getWidth() != 0 && getHeight() != 0) {
            width = getWidth()
            height = getHeight()
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView)

        bottomRightNotRound = typedArray.getBoolean(
                R.styleable.RoundImageView_rivBottomRightNotRound, false)
        bottomLeftNotRound = typedArray.getBoolean(R.styleable.RoundImageView_rivBottomLeftNotRound,
                false)
        topLeftNotRound = typedArray.getBoolean(R.styleable.RoundImageView_rivTopLeftNotRound,
                false)
        topRightNotRound = typedArray.getBoolean(R.styleable.RoundImageView_rivTopRightNotRound,
                false)
        topLeftRoundOnly = typedArray.getBoolean(R.styleable.RoundImageView_rivTopLeftRoundOnly,
                false)
        topRightRoundOnly = typedArray.getBoolean(R.styleable.RoundImageView_rivTopRightRoundOnly,
                false)

        circle = typedArray.getBoolean(R.styleable.RoundImageView_rivIsCircle, false)
        // Defaults to 7 dp converted to pixels, and is replaced by rivRoundRadius when that
        // attribute is set.
        radius = DeviceUtils.dpToPx(getContext(), 7F)
        radius = typedArray.getDimension(R.styleable.RoundImageView_rivRoundRadius, radius)

        typedArray.recycle()

        shaderMatrix = Matrix()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private fun setUpShader(drawable: Drawable?) {
        if (drawable == null) {
            return
        }
        val bitmap = drawableToBitmap(drawable)
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Scales each axis independently so the bitmap exactly fills the view without keeping its
        // aspect ratio: a 100 by 50 bitmap in a 200 by 200 view scales by 2 and 4.
        shaderMatrix?.setScale(width * 1F / bitmap.width, height * 1F / bitmap.height)
        bitmapShader.setLocalMatrix(shaderMatrix)
        paint?.shader = bitmapShader
    }

    override fun onDraw(canvas: Canvas) {
        paint ?: return
        try {
            var drawable = getDrawable()
            if (drawable == null && defaultImageResource != 0) {
                drawable = context.resources.getDrawable(defaultImageResource)
            }
            if (drawable == null) {
                return
            }
            setUpShader(drawable)
            if (circle) {
                // The circle is centred, and its radius comes from the width alone, inset by 4 px.
                canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(),
                        (width / 2 - 4).toFloat(), paint ?: return)
            } else {
                val drawRect = RectF(rect)
                // Extending the rect 20 px past the bottom and right moves the other three corners
                // beyond the view's edges, leaving top-left as the rounded corner in view;
                // topRightRoundOnly does the same toward the left.
                if (topLeftRoundOnly) {
                    drawRect.also { rectF ->
                        rectF.bottom += 20
                        rectF.right += 20
                    }
                }
                if (topRightRoundOnly) {
                    drawRect.also { rectF ->
                        rectF.bottom += 20
                        rectF.left -= 20
                    }
                }
                canvas.drawRoundRect(drawRect, radius, radius, paint ?: return)
                // Each not-round flag paints a radius-sized square over that corner with the same
                // shader, filling the curve back out to a square corner.
                if (topLeftNotRound) {
                    canvas.drawRect(0F, 0F, radius, radius, paint ?: return)
                }
                if (topRightNotRound) {
                    canvas.drawRect(width - radius, 0F, width.toFloat(), radius,
                            paint ?: return)
                }
                if (bottomLeftNotRound) {
                    canvas.drawRect(0F, height - radius, radius, height.toFloat(),
                            paint ?: return)
                }
                if (bottomRightNotRound) {
                    canvas.drawRect(width - radius, height - radius, width.toFloat(),
                            height.toFloat(), paint ?: return)
                }
            }
        } catch (e: Exception) {
            // Drawing failures are swallowed and printed only in debug builds, so that frame is
            // left partly or wholly undrawn.
            if (DebugUtils.isDebug()) {
                e.printStackTrace()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the outline matching the new bounds; the shader is rebuilt on each draw, so it
        // needs no update here.
        rect = RectF(0F, 0F, width.toFloat(), height.toFloat())
    }

    fun setDefaultImageResource(resId: Int) {
        defaultImageResource = resId
    }

    fun setRadius(radius: Int) {
        // Takes pixels, unlike the dp default, and is used from the next draw.
        this.radius = radius.toFloat()
    }
}
