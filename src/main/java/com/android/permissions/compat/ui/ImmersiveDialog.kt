package com.android.permissions.compat.ui

import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager.LayoutParams

import androidx.appcompat.app.AlertDialog

class ImmersiveDialog(context: Context, private val immersive: Boolean) : AlertDialog(context) {
    private var dismissListener: OnDismissListener? = null

    override fun show() {
        if (immersive) {
            // Shown unfocusable, immersive flags applied, then focus is allowed again
            window?.setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()

            window?.let { setImmersiveFlags(it.decorView) }

            window?.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE)
        } else {
            super.show()
        }
    }

    private fun setImmersiveFlags(view: View) {
        // Below API 19 no flags are set, and the dialog shows with the normal system bars.
        if (Build.VERSION.SDK_INT >= 19) {
            view.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun dismiss() {
        super.dismiss()

        // The listener runs after every dismiss call, so calling dismiss twice notifies it twice.
        dismissListener?.onDismiss()
    }

    /**
     * Only one listener is held; passing null removes it.
     */
    fun setDismissListener(dismissListener: OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    interface OnDismissListener {
        fun onDismiss()
    }
}
