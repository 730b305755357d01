/*
 * First step: shows only the gender picker, with Continue hidden, and moves to BirthdayState on
 * next. Back has no earlier step, so it calls canLogout on the parent MyAccountLayout.
 */
package com.syneno.account

import android.view.View
import com.kooky.R

class GenderState(accountInfoLayout: AccountInfoLayout) : AccountState(accountInfoLayout) {

    override fun onNext() {
        val layout = getLayout()
        val birthdayState = layout.birthdayState
        birthdayState.show()
        layout.currentState = birthdayState
    }

    override fun onBack() {
        (getLayout().parent as? MyAccountLayout)?.apply { canLogout() }
    }

    override fun display() {
        val layout = getLayout()
        layout.apply {
            // This id makes adjustTips2Margin use the larger 100 gap.
            currentConstraintId = genderPicker.id
            tvTitle.text = resources.getString(R.string.new_account_infor_title)
            tips.text = toHtmlText(resources.getString(R.string.new_account_infor_sub_title,
                    "${resources.getString(R.string.new_account_infor_gender)} :"))
            tips2.text = resources.getString(R.string.new_account_infor_gender_tip)

            genderPicker.visibility = View.VISIBLE
            birthdayPicker.visibility = View.GONE
            avatarPicker.visibility = View.GONE
            genderBirthdayResult.visibility = View.GONE
            // Continue is gone rather than disabled here, unlike the later steps.
            btnContinue.visibility = View.GONE
        }
    }
}
