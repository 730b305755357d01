/*
 * Last step: shows male or female avatar choices, then either opens the face editor for a custom
 * avatar or saves the chosen image to a JPEG file. When AccountManager reports available, the file
 * is uploaded and an AvatarSavedEvent is posted; otherwise the path is kept in AvatarConfigStore
 * and the account page opens. Back returns to BirthdayState or, when only the avatar page is
 * shown, calls canLogout on the parent.
 */
package com.syneno.account

import android.view.View
import com.android.account.AccountManager
import com.kooky.R
import com.syneno.function.facediy.mvp.FaceDiyActivity
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.media.BitmapSaver
import com.syneno.utils.AccountLauncher
import org.greenrobot.eventbus.EventBus
import unnamed.Analytics
import unnamed.AppHelper
import unnamed.AvatarSavedEvent
import unnamed.AvatarConfigStore
import unnamed.FileNameUtil
import unnamed.SharedPrefsManager

class AvatarState(accountInfoLayout: AccountInfoLayout) : AccountState(accountInfoLayout) {

    override fun onNext() {
        val layout = getLayout()
        layout.avatarAdapter?.apply { onLeave() }
        (layout.parent as? MyAccountLayout)?.apply { uploadingConfig?.set(false) }

        // custom is one-shot: it is cleared before FaceDiyActivity starts, so a later Continue
        // takes the save path unless it is set again.
        if (layout.custom) {
            layout.custom = false
            FaceDiyActivity.start(layout.context,
                    layout.currentGenderCode)
        } else {
            // bitmap is null when avatarAdapter is null and goes to BitmapSaver as is.
            val bitmap = layout.avatarAdapter?.getAvatarBitmap()
            val fileName = FileNameUtil.generatePath("",
                    ".jpg")
            BitmapSaver.save(bitmap,
                    fileName, 100)
            // Both branches use the same saved file: uploaded directly here, or stored as headUrl
            // before the account page opens.
            if (AccountManager.isAvailable()) {
                SharedPrefsManager.saveBoolean("shouldHideMainEgg", true)
                // upload avatar
                CloudManager.uploadAvatar(fileName)

                EventBus.getDefault().post(AvatarSavedEvent())
            } else {
                AvatarConfigStore.defaultConfig
                        .headUrl = fileName
                // go login
                SharedPrefsManager.saveBoolean("fromEgg", true)
                AccountLauncher.launchAccountPage(AppHelper.getContext())
            }
        }
    }

    override fun onBack() {
        val layout = getLayout()
        layout.avatarAdapter?.apply { onLeave() }
        layout.avatarAdapter?.clearSelection()
        // -1 means nothing is picked; display reads it to keep Continue disabled until an avatar
        // is chosen again.
        layout.currentAvatarPosition = -1
        layout.custom = false

        if (layout.onlyShowAvatarInfo) {
            (layout.parent as? MyAccountLayout)?.apply { canLogout() }
        } else {
            val birthdayState = layout.birthdayState
            birthdayState.show()
            layout.currentState = birthdayState
        }
    }

    override fun display() {
        val layout = getLayout()
        layout.currentState = layout.avatarState
        layout.avatarAdapter?.apply {
            setSelectable(true)
            // Gender code 1 selects the male list; any other value gets the female list.
            setData(if (layout.currentGenderCode ==
                            1)
                AccountInfoLayout.getMaleAvatars()
            else
                AccountInfoLayout.getFemaleAvatars())
            notifyDataSetChanged()
        }
        layout.apply {
            currentConstraintId = avatarPicker.id
            // The title names where Back leads, matching onBack: the plain back string when only
            // the avatar page is shown, otherwise the birthday label.
            tvTitle.text = if (onlyShowAvatarInfo) {
                resources.getString(R.string.back)
            } else {
                resources.getString(R.string.new_account_infor_birthday)
            }
            tips.text = if (layout.onlyShowAvatarInfo) {
                resources.getString(R.string.new_account_infor_sub_title3)
            } else {
                toHtmlText(resources.getString(R.string.new_account_infor_sub_title2,
                        "${resources.getString(R.string.new_account_infor_avatar)} :"))
            }
            tips2.text = if (layout.onlyShowAvatarInfo) {
                resources.getString(R.string.new_account_infor_sub_title4)
            } else {
                resources.getString(R.string.new_account_infor_avatar_tip)
            }

            // Exposure is logged on every display, split by whether the avatar page is shown alone
            // or as part of the full flow.
            if (layout.onlyShowAvatarInfo) {
                Analytics.logEvent(
                        "choose_head_old_user_exposure", "exposure", "1", "button", "head")
            } else {
                Analytics.logEvent(
                        "choose_head_new_user_exposure", "exposure", "1",
                        "button", "head")
            }

            genderPicker.visibility = View.GONE
            birthdayPicker.visibility = View.GONE
            avatarPicker.visibility = View.VISIBLE
            genderBirthdayResult.visibility = View.GONE
            btnContinue.apply {
                visibility = View.VISIBLE
                isEnabled = currentAvatarPosition != -1
            }
        }
    }
}
