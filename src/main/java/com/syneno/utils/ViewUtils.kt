package com.syneno.utils

import android.graphics.RectF
import android.view.View

object ViewUtils {
    /** The view's content box (inside its padding), in the view's own coordinates. */
    @JvmStatic
    fun getViewRect(view: View): RectF = RectF(
        view.paddingLeft.toFloat(), view.paddingTop.toFloat(),
        (view.width - view.paddingRight).toFloat(), (view.height - view.paddingBottom).toFloat()
    )

    @JvmStatic
    fun getViewBounds(view: View): RectF = getViewRect(view)

    @JvmStatic
    fun getContentBounds(view: View): RectF = getViewRect(view)
}
