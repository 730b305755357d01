/*
 * Cancel button listener: runs the optional cancel callback first, then always dismisses the
 * dialog.
 */
package com.syneno.ui.view

import android.view.View

internal class CancelClickListener(private val cancelCallback: (() -> Unit)?,
    private val dialog: ImmersiveAlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        cancelCallback?.invoke()
        dialog.dismiss()
    }
}
