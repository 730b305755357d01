/*
 * Runs the optional OK callback before dismissing the dialog it was built with.
 */
package com.syneno.ui.view

import android.view.View

internal class OkClickListener(private val okCallback: (() -> Unit)?,
    private val dialog: ImmersiveAlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        okCallback?.invoke()
        dialog.dismiss()
    }
}
