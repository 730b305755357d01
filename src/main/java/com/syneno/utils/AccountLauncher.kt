/*
 * Builds the argument Bundle for the login screen and hands it to AccountManager.startLogin.
 * launchAccountLogin and launchAccountLoginWithFlag only forward to launchAccountPage, so every
 * launch goes through the same Bundle: four sign-in provider types, this app's layout and view ids
 * for the account screen and its buttons, a theme, and the finish flags.
 */
package com.syneno.utils

import android.content.Context
import android.os.Bundle
import com.android.account.AccountManager
import com.android.account.LoginActivity
import com.kooky.R

object AccountLauncher {

    fun launchAccountLogin(context: Context) {
        launchAccountPage(context)
    }

    fun launchAccountLoginWithFlag(context: Context, finishFlag: Boolean) {
        launchAccountPage(context, finishFlag)
    }

    var accountTag = ""
    /**
     * thenGoTo is written with putString even when null, so the key is always present in the
     * Bundle, holding null by default.
     */
    fun launchAccountPage(
        context: Context, finishFlag: Boolean = false,
        thenGoTo: String? = null
    ) {
        // The provider list keeps the order of the add calls below, with values taken from
        // LoginActivity's type constants.
        var goLogin = ArrayList<Int>()
        with(LoginActivity) {
            goLogin.add(googleType)
            goLogin.add(emailType)
            goLogin.add(phoneType)
            goLogin.add(facebookType)
        }

        val bundle = Bundle()
        bundle.putBoolean(LoginActivity.loginSuccessFinishKey, finishFlag)
        bundle.putString(LoginActivity.loginSuccessFinishThenGoKey, thenGoTo)
        bundle.putInt(LoginActivity.accountLayoutIdKey, R.layout.my_account_layout)
        bundle.putInt(LoginActivity.accountViewIdKey, R.id.account_view)
        bundle.putInt(LoginActivity.emailBtnIdKey, R.id.btn_email_sign_in)
        bundle.putInt(LoginActivity.googleBtnIdKey, R.id.btn_google_sign_in)
        bundle.putInt(LoginActivity.phoneBtnIdKey, R.id.btn_phone_sign_in)
        bundle.putInt(LoginActivity.facebookBtnIdKey, R.id.btn_facebook_sign_in)
        bundle.putInt(LoginActivity.policyTextIdKey, R.id.tv_privacy_policy)
        bundle.putInt(
            LoginActivity.mainLayoutIdKey,
            R.layout.my_login_layout
        )
        bundle.putInt(LoginActivity.themeIdKey, R.style.FirebaseUI)
        // finishOnSuccess is true on every call, independent of the finishFlag stored under
        // loginSuccessFinishKey.
        bundle.putBoolean(LoginActivity.finishOnSuccess, true)
        bundle.putIntegerArrayList(LoginActivity.provideListKey, goLogin)
        AccountManager.startLogin(context, bundle)
    }


}
