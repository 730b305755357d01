/*
 * A FrameLayout that lets one AssistDrawListener paint extra layers. drawOverContent runs from
 * onDraw, below the children, and drawOverChildren runs after dispatchDraw, on top of them. Each
 * call gets the current size and the container itself.
 */
package com.syneno.ui.view.camera

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

class EffectContainerLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    def: Int = 0
) : FrameLayout(context, attr, def) {

    var onAssistDrawListener: AssistDrawListener? = null

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        onAssistDrawListener?.drawOverChildren(canvas, width, height, this)
    }

    /**
     * A ViewGroup skips onDraw while it is marked willNotDraw, which is the default unless it has
     * a background.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        onAssistDrawListener?.drawOverContent(canvas, width, height, this)
    }

    interface AssistDrawListener {
        fun drawOverContent(canvas: Canvas?, width: Int, height: Int, container: Any)
        fun drawOverChildren(canvas: Canvas?, width: Int, height: Int, container: Any)
    }
}
