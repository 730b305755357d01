/*
 * Shows a two-button confirmation dialog from a custom layout, optionally with the system bars
 * hidden. showAlert creates an ImmersiveAlertDialog, shows it, fills the title, detail and button
 * views, and then attaches the listeners that run a callback and dismiss the dialog. The other
 * entry points and both type aliases lead to that same call.
 */
package com.syneno.ui.view

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.kooky.R

class ImmersiveAlertDialog(context: Context, private val immersive: Boolean) : AlertDialog(context) {

    private fun applyImmersiveFlags(decorView: View) {
        // The sticky immersive flag only exists from API 19, so older devices get no flags at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    override fun show() {
        if (immersive) {
            // The window stays unfocusable until the immersive flags are applied
            window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            window?.decorView?.let { applyImmersiveFlags(it) }
            // Clearing the flag after the flags are applied lets the dialog's buttons take touches
            // and key input again.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        } else {
            super.show()
        }
    }
}

object AlertDialogHelper {

    /**
     * A title or detail of -1 hides that text view instead of setting a string resource, so
     * passing -1 as the title leaves only the detail line.
     */
    fun showAlert(context: Context, title: Int, detail: Int, cancelText: Int,
        okText: Int, okCallback: (() -> Unit)? = null,
        cancelCallback: (() -> Unit)? = null, cancelable: Boolean = true,
        immersive: Boolean = false) {

        val dialog = ImmersiveAlertDialog(context, immersive)
        try {
            // The dialog is shown before its content is set because AlertDialog installs its own
            // layout when first shown, and the layout set afterwards replaces it.
            dialog.show()
        } catch (e: Exception) {
            // Nothing is set up when the dialog can't be shown
            return
        }
        val window = dialog.window
        window?.setContentView(R.layout.layout_alert_dialog)
        window?.setBackgroundDrawableResource(R.color.transparent)
        val titleTv = window?.findViewById<View>(R.id.title) as TextView
        val detailTv = window?.findViewById<View>(R.id.detail) as TextView
        val btnCancel = window?.findViewById<View>(R.id.btn_cancel) as TextView
        val btnOk = window?.findViewById<View>(R.id.btn_ok) as TextView
        if (title == -1) titleTv.visibility = View.GONE else titleTv.setText(title)
        if (detail == -1) detailTv.visibility = View.GONE else detailTv.setText(detail)
        btnCancel.setText(cancelText)
        btnCancel.setOnClickListener(CancelClickListener(cancelCallback, dialog))
        btnOk.setText(okText)
        btnOk.setOnClickListener(OkClickListener(okCallback, dialog))
        dialog.setCancelable(cancelable)
        // Touches outside never close the dialog, while the back key closes it only when
        // cancelable is true.
        dialog.setCanceledOnTouchOutside(false)
    }

    /** showAlert under the name other screens use. */
    fun showConfirmDialog(context: Context, title: Int, detail: Int, cancelText: Int,
        okText: Int, okCallback: (() -> Unit)? = null,
        cancelCallback: (() -> Unit)? = null, cancelable: Boolean = true,
        immersive: Boolean = false) {
        showAlert(context, title, detail, cancelText, okText, okCallback, cancelCallback, cancelable, immersive)
    }

    fun show2(context: Context, title: Int, detail: Int, cancelText: Int,
        okText: Int, okCallback: (() -> Unit)?, cancelCallback: (() -> Unit)?) {
        // Callers of this name always get a cancelable, non-immersive dialog.
        showAlert(context, title, detail, cancelText, okText, okCallback, cancelCallback)
    }
}

typealias DialogHelper = AlertDialogHelper

typealias DialogUtils = AlertDialogHelper
