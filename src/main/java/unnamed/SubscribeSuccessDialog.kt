/*
 * Shows a non-cancelable subscription success dialog. Both the got-it button and the back key call
 * the OnConfirmListener and then dismiss. The listener may be null, in which case the dialog just
 * dismisses.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.kooky.R
import com.syneno.ui.BaseDialog
import com.syneno.ui.RippleHelper

class SubscribeSuccessDialog(context: Context) : BaseDialog(context, R.style.dialog_style1),
    View.OnClickListener {
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var confirmButton: Button? = null
    private var listener: OnConfirmListener? = null

    override fun initDialog(context: Context) {
        super.initDialog(context)
        setContentView(R.layout.dialog_subscribe_success)
        // setContentView must come first, or these lookups would find nothing and leave the fields
        // null.
        titleView = findViewById<View>(R.id.tv_title) as TextView?
        descriptionView = findViewById<View>(R.id.tv_description) as TextView?
        confirmButton = findViewById<View>(R.id.btn_got_it) as Button?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Ripple styling is applied only on API 23 and above.
            confirmButton?.let { RippleHelper.setViewRipple(it) }
        }
        confirmButton?.setOnClickListener(this)
        // Non-cancelable means the framework will not close the dialog on back or an outside
        // touch. Back is handled by the key listener below instead.
        setCancelable(false)
        this.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialogInterface: DialogInterface?, i: Int, keyEvent: KeyEvent?): Boolean {
                if (i == KeyEvent.KEYCODE_BACK) {
                    getListener()?.onConfirm()
                    dismiss()
                }
                // Returning false leaves the key event unconsumed for any other handlers.
                return false
            }
        })
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onClick(view: View) {
        // Only clicks on the got-it button react; other views registering this listener are
        // ignored.
        if (view.id == R.id.btn_got_it) {
            listener?.onConfirm()
            dismiss()
        }
    }

    fun getListener(): OnConfirmListener? {
        return listener
    }

    fun setListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
