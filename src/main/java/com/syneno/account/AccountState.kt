/*
 * Steps an account-setup screen through gender, birthday and avatar pages, each page a subclass
 * filling in onNext, onBack and display. The public goNext, goBack and show run the subclass hook
 * first and then repin tips2, so the margin always follows the currentConstraintId the hook just
 * set.
 */
package com.syneno.account

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.RelativeLayout
import com.android.absbase.utils.DeviceUtils

abstract class AccountState(private val layout: AccountInfoLayout) {

    protected abstract fun onNext()
    protected abstract fun onBack()
    protected abstract fun display()

    fun goNext() {
        onNext()
        adjustTips2Margin()
    }

    fun goBack() {
        onBack()
        adjustTips2Margin()
    }

    fun show() {
        display()
        adjustTips2Margin()
    }

    /**
     * Anchors tips2 below the current picker, with a 100 gap under the gender picker and 46 under
     * any other.
     */
    private fun adjustTips2Margin() {
        layout.tips2.layoutParams = (layout.tips2.layoutParams as RelativeLayout.LayoutParams).apply {
            addRule(RelativeLayout.BELOW, layout.currentConstraintId)
            topMargin = if (layout.currentConstraintId != layout.genderPicker.id) {
                DeviceUtils.dpToPxInt(46f)
            } else {
                DeviceUtils.dpToPxInt(100f)
            }
        }
    }

    protected fun getLayout() = layout

    protected fun toHtmlText(text: String): Spanned {
        // API 24 and later take the explicit legacy mode; older releases only offer the
        // one-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(text)
    }
}
