package com.syneno.ui.view

import android.view.View
import unnamed.ZeroArgFunction

internal class OkClickListener(private val okCallback: ZeroArgFunction<Unit>?,
    private val dialog: AlertDialogHelper.ImmersiveAlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The callback runs before dismissal; a null callback only dismisses.
        okCallback?.invoke()
        dialog.dismiss()
    }
}
