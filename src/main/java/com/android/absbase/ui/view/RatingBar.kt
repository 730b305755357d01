/*
 * Draws a centred row of full, half or blank star bitmaps for a fractional rating. onMeasure
 * stores the size and recomputes the star size through setMaxRating, and onDraw then uses that
 * size to lay out the stars.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.kooky.R

class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0) : View(context, attrs,
        defStyleAttr) {

    private var blankStarBitmap: Bitmap? = null
    private var destRect: Rect? = null
    private var drawFilter: PaintFlagsDrawFilter? = null
    private var fullStarBitmap: Bitmap? = null
    private var halfStarBitmap: Bitmap? = null

    /**
     * The max rating amount.
     */
    private var maxRating: Int = 5
    private var measuredHeight: Int = 0
    private var measuredWidth: Int = 0
    private var paint: Paint? = null
    private var rating: Float = 5F
    private var srcRect: Rect? = null
    private var starSize: Int = 0
    private val starSpacing: Int = 4

    init {
        initResources()
    }

    private fun initResources() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint?.isAntiAlias = true

        // Applied to the canvas in onDraw so the scaled star bitmaps are drawn smoothed and
        // anti-aliased.
        drawFilter = PaintFlagsDrawFilter(
                0,
                Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        fullStarBitmap = BitmapFactory.decodeResource(resources, R.drawable.sc_star_full)
        halfStarBitmap = BitmapFactory.decodeResource(resources, R.drawable.sc_star_half)
        blankStarBitmap = BitmapFactory.decodeResource(resources, R.drawable.sc_star_blank)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // srcRect stays null so each whole bitmap is scaled into the starSize square; the top of
        // every star is 0.
        srcRect = null
        destRect = Rect(0, 0, starSize, starSize)
        canvas.drawFilter = drawFilter
        // The first star starts after half the leftover space. Example: a width of 220, five 40 px
        // stars and four 4 px gaps leave 4, so the row starts at 2.
        destRect!!.left = (measuredWidth - starSize * maxRating - starSpacing * (maxRating -
                1)) / 2
        destRect!!.right = destRect!!.left + starSize
        for (i in 0 until maxRating) {
            if (i > 0) {
                destRect!!.left = destRect!!.right + starSpacing
                destRect!!.right = destRect!!.left + starSize

            }
            // Example for rating 3.6: stars 0 to 2 are full, star 3 is half since 3.5 <= 3.6 < 4,
            // and star 4 is blank. With 3.4, star 3 would already be blank.
            if (i + 0.5F <= rating) {
                if (i + 1 > rating) {
                    canvas.drawBitmap(this.halfStarBitmap!!, srcRect, destRect!!,
                            paint)
                } else {
                    canvas.drawBitmap(this.fullStarBitmap!!, srcRect, destRect!!,
                            paint)
                }
            } else {
                canvas.drawBitmap(this.blankStarBitmap!!, srcRect, destRect!!,
                        paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()
        setMaxRating(maxRating)
    }

    /**
     * Set the value of the max rating.
     *
     * @param maxRating the maximum rating number.
     */
    fun setMaxRating(maxRating: Int) {
        this.maxRating = maxRating

        // Stars are square and sized to fit both dimensions. A width of 220, height of 40 and five
        // stars give min((220 - 16) / 5, 40) = 40 with integer division.
        starSize = Math.min((measuredWidth - (maxRating - 1) * starSpacing) / maxRating,
                measuredHeight)
    }

    /**
     * Set the rating of the star ratingBar.
     *
     * @param rating a number indicate the rate result.
     */
    fun setRating(rating: Float) {
        this.rating = rating
        // postInvalidate lets the rating be set from a thread other than the UI thread.
        postInvalidate()
    }
}
