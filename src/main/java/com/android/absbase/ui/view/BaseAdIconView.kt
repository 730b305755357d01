/*
 * Linear layout hosting an ad icon overlay. An AdOverlayView built around this view supplies the
 * content and parent views to keep on top, and clicks on this view dismiss that overlay. An
 * OnActionListener can be attached for icon actions reported with a positive or negative flag.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.android.absbase.utils.DebugUtils
import unnamed.FeatureGate

class BaseAdIconView : LinearLayout, View.OnClickListener {

    internal val adViewInterface: AdOverlayView = BaseAdIconViewInterface(this)
    /**
     * Read once at construction; later changes to either switch do not affect an existing view.
     */
    private val debugEnabled = DebugUtils.isDebug() || FeatureGate.isEnabled()
    internal var onActionListener: OnActionListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        private const val iconCount = 3
        fun isDebugEnabled(view: BaseAdIconView) = view.debugEnabled

        fun getIconCount() = iconCount
    }

    override fun bringChildToFront(child: View?) {
        // The given child is raised first, then the overlay's content view, then its parent
        // layout, so the parent layout ends up topmost.
        if (null != child) {
            super.bringChildToFront(child)
        }

        val itemView = adViewInterface.contentView
        if (null != itemView) {
            super.bringChildToFront(itemView)
        }

        val parentView: ViewGroup? = adViewInterface.parentLayout
        if (null != parentView) {
            super.bringChildToFront(parentView)
        }
    }

    fun getAdViewInterface() = adViewInterface

    fun getOnActionListener() = onActionListener

    override fun onClick(v: View) {
        try {
            // Exceptions from the overlay are printed and dropped, so a failing dismiss does not
            // propagate out of the click.
            adViewInterface.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    fun setOnActionListener(onActionListener: OnActionListener?) {
        this.onActionListener = onActionListener
    }

    interface OnActionListener {
        fun onIconAction(icon: ImageView, isPositive: Boolean)
    }
}
