package com.syneno.ui.view

import android.view.View
import unnamed.ZeroArgFunction

internal class CancelClickListener(private val cancelCallback: ZeroArgFunction<Unit>?,
    private val dialog: AlertDialogHelper.ImmersiveAlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The callback runs before dismissal; a null callback only dismisses.
        cancelCallback?.invoke()
        dialog.dismiss()
    }
}
