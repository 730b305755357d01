/*
 * Middle step: shows the birthday picker with the gender/birthday summary and Continue always
 * enabled. On Continue it hands the picked year, month, day and gender to the parent
 * MyAccountLayout for saving, then moves to AvatarState; Back returns to GenderState.
 */
package com.syneno.account

import android.view.View
import com.kooky.R

class BirthdayState(accountInfoLayout: AccountInfoLayout) : AccountState(accountInfoLayout) {

    override fun onNext() {
        val layout = getLayout()
        val year = layout.currentYearValue.toString()
        val month = layout.currentMonthValue.toString()
        val day = layout.currentDayValue.toString()
        // Gender code 1 maps to "male"; any other code is sent as "female".
        val sex = if (layout.currentGenderCode == 1) "male" else "female"
        (layout.parent as? MyAccountLayout)?.apply { saveUserInfo(year, month, day, sex) }
        val avatarState = layout.avatarState
        // show() runs AvatarState.display and the tips2 repin before currentState is assigned
        // here.
        avatarState.show()
        layout.currentState = avatarState
    }

    override fun onBack() {
        val layout = getLayout()
        val genderState = layout.genderState
        genderState.show()
        layout.currentState = genderState
    }

    override fun display() {
        val layout = getLayout()
        layout.currentState = layout.birthdayState
        layout.apply {
            currentConstraintId = birthdayPicker.id
            tvTitle.text = resources.getString(R.string.new_account_infor_gender)
            tips.text = toHtmlText(resources.getString(R.string.new_account_infor_sub_title,
                    "${resources.getString(R.string.new_account_infor_birthday)} :"))
            tips2.text = resources.getString(R.string.new_account_infor_birthday_tip)
            genderPicker.visibility = View.GONE
            birthdayPicker.visibility = View.VISIBLE
            avatarPicker.visibility = View.GONE
            genderBirthdayResult.visibility = View.VISIBLE
            btnContinue.apply {
                visibility = View.VISIBLE
                isEnabled = true
            }
        }
    }
}
