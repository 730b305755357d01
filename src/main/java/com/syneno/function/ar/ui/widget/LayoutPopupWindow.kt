/*
 * Base popup that inflates a layout, sets up a window that does not take focus, and shows it with
 * an optional dimming overlay view. show places the popup and, the first time, adds the overlay to
 * the parent; dismiss hides the overlay and notifies the DismissListener. Subclasses call findView
 * to reach their widgets and withWidth or withHeight to size the window. The listener interfaces
 * carry their results.
 */
package com.syneno.function.ar.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.camera.CameraDisplay

open class LayoutPopupWindow(mContext: Context, layoutId: Int, private val dismissListener: DismissListener?) : PopupWindow() {

    private val hostContext: Context = mContext

    private val layoutView: View

    private var overlayView: View? = null

    init {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null root, the root's layout_ attributes are not applied, so subclasses set the
        // size through withWidth and withHeight.
        layoutView = inflater.inflate(layoutId, null)
        contentView = layoutView
        init()
    }

    private fun init() {
        // Not focusable, so focus stays with the window underneath; touches outside the popup are
        // delivered to it.
        isFocusable = false
        isOutsideTouchable = true
        animationStyle = R.style.PopwindowInOut
        setBackgroundDrawable(ColorDrawable(Color.rgb(0xFF, 0xFF, 0xFF)))
    }

    fun show(parent: View?, gravity: Int, x: Int, y: Int) {
        if (parent == null) return

        // From KitKat on, the popup is placed by gravity and offset. Earlier versions ignore
        // gravity and treat x and y as offsets below the parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showAtLocation(parent, gravity, x, y)
        } else {
            showAsDropDown(parent, x, y)
        }

        // The dimming overlay is created once and added to the parent when it is a ViewGroup
        if (overlayView == null) {
            val view = View(hostContext)
            view.background = ResourceUtils.getDrawable(R.drawable.shape_popupwindow_bg)
            overlayView = view

            // The overlay is sized to CameraDisplay's dimensions. If the parent is not a
            // ViewGroup, the overlay is created but never attached, and later calls only toggle
            // the visibility of that detached view.
            val params = LinearLayout.LayoutParams(CameraDisplay.width(), CameraDisplay.height())

            if (parent is ViewGroup) {
                parent.addView(view, params)
            }
        }

        overlayView?.visibility = View.VISIBLE
    }

    /**
     * Same placement as show, but it never creates or shows the overlay.
     */
    fun showInPlace(parent: View?, gravity: Int, x: Int, y: Int) {
        if (parent == null) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showAtLocation(parent, gravity, x, y)
        } else {
            showAsDropDown(parent, x, y)
        }
    }

    /**
     * Returns null when the id is absent; subclasses cast the result directly.
     */
    fun findView(id: Int): View? = layoutView.findViewById(id)

    val inflatedView: View
        get() = layoutView

    /**
     * The listener and the overlay hiding run on every call, including ones made by subclasses
     * before they report a selection.
     */
    override fun dismiss() {
        super.dismiss()
        dismissListener?.call()
        overlayView?.visibility = View.GONE
    }

    /**
     * Returns this so size calls can be chained.
     */
    fun withWidth(width: Int): com.syneno.function.ar.ui.widget.LayoutPopupWindow {
        this.width = width
        return this
    }

    fun withHeight(height: Int): com.syneno.function.ar.ui.widget.LayoutPopupWindow {
        this.height = height
        return this
    }

    interface CountrySelectListener {
        fun onCountrySelected(country: String)
    }

    /**
     * The type parameters are input-only. timeInMillis is what DateFormatter.parseTime returned
     * for birthdayStr.
     */
    interface DateSelectListener<in T1, in T2, in T3> {
        fun onDateSelected(year: T1, month: T2, day: T3, timeInMillis: Long, birthdayStr: String)
    }

    interface DismissListener {
        fun call()
    }
}
