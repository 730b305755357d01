/*
 * Draws a fixed 3x4 number pad of circular keys and turns touches into digit or delete callbacks
 * for one listener. Key centers are computed once at construction from the display size, stored in
 * columnCenters and rowCenters, and shared by the hit test in selectKey and the circles in onDraw.
 * On ACTION_DOWN, selectKey records the hit key and its center and sets pressState to 0, and the
 * redraw paints that key filled with its number. On ACTION_UP or ACTION_CANCEL the listener is
 * told and resetSelection clears the state, so each gesture starts with no key selected.
 */
package com.syneno.function.gallery.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.android.absbase.utils.DeviceUtils

class NumberKeyboard @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(mContext, attrs, defStyleAttr) {
    /**
     * Center of the highlighted key in pixels; 0 means nothing is highlighted, because onDraw only
     * highlights when both coordinates are greater than 0.
     */
    private var selectedX = 0f
    private var selectedY = 0f
    private var columnWidth = 0f
    /**
     * Only one listener is held; it stays null until setOnNumberClick is called, and a later call
     * replaces it.
     */
    private var numberClickListener: OnNumberClickListener? = null
    private var rowTop = 0f
    val paint = Paint()
    /**
     * Key centers shared by hit testing and drawing, filled by computeLayout: three columns, and
     * four rows where the last row has only the 0 and X keys.
     */
    private val columnCenters = FloatArray(3)
    private val rowCenters = FloatArray(4)
    /**
     * -1 means no key, -2 means the X (delete) key, and 0 to 9 are digits.
     */
    private var selectedKey = -1
    /**
     * 0：按下，1：抬起，-1：初始
     */
    private var pressState = -1
    private val keyRadius = DeviceUtils.dpToPx(30f)
    private val verticalOffset = DeviceUtils.dpToPxInt(7.5f)
    private val horizontalInset = DeviceUtils.dpToPxInt(5f)
    /**
     * Hit test half-width in whole pixels, truncated from keyRadius; for example, 82.5 px becomes
     * 82.
     */
    private val hitRadius: Int

    init {
        hitRadius = keyRadius.toInt()
        // Runs only once, so the layout follows the display size at construction time and not the
        // view's measured size.
        computeLayout(mContext)
    }

    /**
     * Returns every piece of selection state to its idle values, so the next ACTION_DOWN starts
     * clean.
     */
    private fun resetSelection() {
        selectedX = 0f
        selectedY = 0f
        pressState = -1
        selectedKey = -1
    }

    private fun computeLayout(ctx: Context) {
        // Integer division happens before the float conversion; on a 1080 px wide display
        // columnWidth is 270, and that same value is used as the row spacing, so the keys sit on a
        // square grid.
        columnWidth = (getWindowWidth() / 4).toFloat()

        // This puts the first row halfway down the lower two-thirds. For a height of 1920: (1920 -
        // 640) / 2 = 640.
        val heightAdd = (getWindowHeight() - getWindowHeight() / 3) / 2
        rowTop = heightAdd.toFloat()

        // Column centers sit at 1, 2 and 3 column widths plus the inset. With a width of 270 they
        // are 270, 540 and 810, each plus the inset.
        columnCenters[0] = horizontalInset + columnWidth
        columnCenters[1] = horizontalInset + columnWidth * 2
        columnCenters[2] = horizontalInset + columnWidth * 3

        // Each row center is verticalOffset above the text baseline that onDraw uses for that row,
        // so the circle sits around the digit rather than below it.
        rowCenters[0] = rowTop - verticalOffset
        rowCenters[1] = (rowTop + columnWidth -
                verticalOffset)
        rowCenters[2] = (rowTop + columnWidth * 2
                - verticalOffset)
        rowCenters[3] = (rowTop + columnWidth * 3
                - verticalOffset)
    }

    private fun getWindowHeight(): Int {
        return mContext.resources.displayMetrics.heightPixels
    }

    private fun getWindowWidth(): Int {
        return mContext.resources.displayMetrics.widthPixels
    }

    /**
     * The first column whose band (center ± hitRadius) holds x wins, and then the first matching
     * row. When no column matches, selectedKey and the selected center stay as they were.
     */
    private fun selectKey(x: Float, y: Float) {

        // The left column checks only three rows, so a touch at row 3 there sets selectedX but
        // leaves selectedKey unchanged.
        if (columnCenters[0] - hitRadius <= x && x <= columnCenters[0] + hitRadius) {
            selectedX = columnCenters[0]
            when {
                rowCenters[0] - hitRadius <= y && rowCenters[0] + hitRadius >= y -> {
                    selectedY = rowCenters[0]
                    selectedKey = 1
                }
                rowCenters[1] - hitRadius <= y && rowCenters[1] + hitRadius >= y -> {
                    selectedY = rowCenters[1]
                    selectedKey = 4
                }
                rowCenters[2] - hitRadius <= y && rowCenters[2] + hitRadius >= y -> {
                    selectedY = rowCenters[2]
                    selectedKey = 7
                }
            }

        } else if (columnCenters[1] - hitRadius <= x && x <= columnCenters[1] + hitRadius) {
            selectedX = columnCenters[1]
            when {
                rowCenters[0] - hitRadius <= y && rowCenters[0] + hitRadius >= y -> {
                    selectedY = rowCenters[0]
                    selectedKey = 2
                }
                rowCenters[1] - hitRadius <= y && rowCenters[1] + hitRadius >= y -> {
                    selectedY = rowCenters[1]
                    selectedKey = 5
                }
                rowCenters[2] - hitRadius <= y && rowCenters[2] + hitRadius >= y -> {
                    selectedY = rowCenters[2]
                    selectedKey = 8
                }
                rowCenters[3] - hitRadius <= y && rowCenters[3] + hitRadius >= y -> {
                    selectedY = rowCenters[3]
                    selectedKey = 0
                }
            }

        } else if (columnCenters[2] - hitRadius <= x && x <= columnCenters[2] + hitRadius) {
            selectedX = columnCenters[2]
            when {
                rowCenters[0] - hitRadius <= y && rowCenters[0] + hitRadius >= y -> {
                    selectedY = rowCenters[0]
                    selectedKey = 3
                }
                rowCenters[1] - hitRadius <= y && rowCenters[1] + hitRadius >= y -> {
                    selectedY = rowCenters[1]
                    selectedKey = 6
                }
                rowCenters[2] - hitRadius <= y && rowCenters[2] + hitRadius >= y -> {
                    selectedY = rowCenters[2]
                    selectedKey = 9
                }
                rowCenters[3] - hitRadius <= y && rowCenters[3] + hitRadius >= y -> {
                    // This is the X key. selectedY is not updated here, unlike the digit branches.
                    selectedKey = -2
                }
            }
        }
        // pressState is set to 0 even when nothing was hit, and the redraw shows the highlight
        // only if both selected coordinates are positive.
        pressState = 0
        invalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Clears what the previous frame left on the paint, for example the CENTER alignment set
        // for the highlight, which would otherwise shift every label.
        paint.reset()
        paint.color = Color.WHITE
        paint.textSize = DeviceUtils.dpToPx(20f)
        paint.strokeWidth = 2f
        // Labels are left-aligned with their baselines at multiples of columnWidth. The outlines
        // below use the same expressions as columnCenters and rowCenters, so drawing and hit
        // testing stay aligned.
        canvas.drawText("1", columnWidth, rowTop, paint)
        canvas.drawText("2", columnWidth * 2, rowTop, paint)
        canvas.drawText("3", columnWidth * 3, rowTop, paint)
        canvas.drawText("4", columnWidth, rowTop + columnWidth, paint)
        canvas.drawText("5", columnWidth * 2, rowTop + columnWidth, paint)
        canvas.drawText("6", columnWidth * 3, rowTop + columnWidth, paint)
        canvas.drawText("7", columnWidth, rowTop + columnWidth * 2, paint)

        canvas.drawText("8", columnWidth * 2, rowTop + columnWidth * 2, paint)
        canvas.drawText("9", columnWidth * 3, rowTop + columnWidth * 2, paint)
        canvas.drawText("0", columnWidth * 2, rowTop + columnWidth * 3, paint)
        canvas.drawText("X", columnWidth * 3, rowTop + columnWidth * 3, paint)

        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.style= Paint.Style.STROKE
        canvas.drawCircle((columnWidth + horizontalInset), rowTop - verticalOffset , keyRadius, paint)
        canvas.drawCircle((columnWidth * 2 + horizontalInset), rowTop - verticalOffset, keyRadius, paint)
        canvas.drawCircle((columnWidth * 3 + horizontalInset), rowTop - verticalOffset, keyRadius, paint)
        canvas.drawCircle((columnWidth + horizontalInset), (rowTop + columnWidth - verticalOffset), keyRadius, paint)
        canvas.drawCircle((columnWidth * 2 + horizontalInset), (rowTop + columnWidth - verticalOffset), keyRadius, paint)
        canvas.drawCircle((columnWidth * 3 + horizontalInset), (rowTop + columnWidth - verticalOffset), keyRadius, paint)
        canvas.drawCircle((columnWidth + horizontalInset), (rowTop + columnWidth * 2 - verticalOffset), keyRadius, paint)
        canvas.drawCircle((columnWidth * 2 + horizontalInset), (rowTop + columnWidth * 2 - verticalOffset), keyRadius, paint)
        canvas.drawCircle((columnWidth * 3 + horizontalInset), (rowTop + columnWidth * 2 - verticalOffset), keyRadius, paint)
        canvas.drawCircle((columnWidth * 2 + horizontalInset), (rowTop + columnWidth * 3 - verticalOffset), keyRadius, paint)
        canvas.drawCircle((columnWidth * 3 + horizontalInset), (rowTop + columnWidth * 3 - verticalOffset), keyRadius, paint)


        paint.color = Color.BLACK
        paint.style= Paint.Style.FILL_AND_STROKE
        if (selectedX > 0 && selectedY > 0) {
            when (pressState) {
                // Pressed: fills the key white and draws its number in black, centered
                // horizontally, with the baseline 10 dp below the center.
                0 -> {
                    paint.color = Color.WHITE
                    paint.style = Paint.Style.FILL_AND_STROKE
                    canvas.drawCircle(selectedX, selectedY, keyRadius, paint)
                    paint.textAlign = Paint.Align.CENTER
                    paint.color = Color.BLACK
                    val text = "" + selectedKey
                    canvas.drawText(text, selectedX, selectedY + DeviceUtils.dpToPxInt(10f), paint)
                }
                // Released: draws only the outline and zeroes the center, so the following draw
                // shows no highlight.
                1 -> {
                    paint.color = Color.WHITE
                    paint.style = Paint.Style.STROKE
                    canvas.drawCircle(selectedX, selectedY, keyRadius, paint)
                    selectedX = 0f
                    selectedY = 0f


                }
            }
        }

    }

    /**
     * The listener is read once, so all callbacks for this event go to the same instance.
     * ACTION_MOVE and other actions return false and leave the selection unchanged.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = numberClickListener
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                selectKey(event.x, event.y)
                // onTouchStart fires only when the press landed on a digit or on X.
                if (listener != null && selectedKey != -1) {
                    listener.onTouchStart()
                }
                return true
            }
            // onDeleteClick or onNumberSelected runs before onTouchEnd. onTouchEnd runs even when
            // nothing was hit, so it can come without a matching onTouchStart.
            MotionEvent.ACTION_UP -> {
                pressState = 1
                invalidate()

                if (listener != null) {
                    if (selectedKey == -2) {
                        listener.onDeleteClick()
                    } else if (selectedKey != -1) {
                        listener.onNumberSelected(selectedKey)
                    }
                    listener.onTouchEnd()
                }
                // Clears the selection after the callbacks, because the callbacks still need
                // selectedKey.
                resetSelection()
                return true
            }
            // A cancelled gesture reports no number and no delete, only onTouchEnd.
            MotionEvent.ACTION_CANCEL -> {
                resetSelection()
                if (listener != null) {
                    listener.onTouchEnd()
                }
                return true
            }
        }
        return false
    }

    /**
     * Callbacks for a released key (digit 0 to 9, or the X key as delete) and for the start and
     * end of a touch.
     */
    interface OnNumberClickListener {
        fun onNumberSelected(number: Int)

        fun onTouchStart()

        fun onTouchEnd()

        fun onDeleteClick()
    }

    fun setOnNumberClick(onNumberClick: OnNumberClickListener) {
        this.numberClickListener = onNumberClick
    }
}
