package com.syneno.function.gallery.common

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A 3 x 4 number pad (1-9, then 0 and delete) for passcodes and dates.
 */
class KeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    interface OnKeyboardClickListener {
        fun onNumberClick(num: Int)

        fun onDeleteClick()
    }

    private var keyboardClickListener: OnKeyboardClickListener? = null

    init {
        orientation = VERTICAL
        val keys = arrayOf(arrayOf("1", "2", "3"), arrayOf("4", "5", "6"), arrayOf("7", "8", "9"), arrayOf("", "0", DELETE))
        keys.forEach { row ->
            val rowLayout = LinearLayout(context)
            rowLayout.orientation = HORIZONTAL
            row.forEach { label -> rowLayout.addView(createKey(label), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
            addView(rowLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun createKey(label: String): TextView {
        val key = TextView(context)
        key.text = label
        key.gravity = Gravity.CENTER
        key.textSize = 26f
        key.setTextColor(Color.WHITE)
        val padding = (14 * resources.displayMetrics.density).toInt()
        key.setPadding(0, padding, 0, padding)
        if (label.isNotEmpty()) {
            key.setOnClickListener {
                if (label == DELETE) keyboardClickListener?.onDeleteClick()
                else keyboardClickListener?.onNumberClick(label.toInt())
            }
        }
        return key
    }

    fun setOnKeyboardClick(listener: OnKeyboardClickListener?) {
        keyboardClickListener = listener
    }

    companion object {
        private const val DELETE = "\u232B"
    }
}
