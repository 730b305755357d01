package com.android.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Job 22: from the home screen the user icon opens the login screen; signing in with an e-mail
 * address through the sign-in stand-in shows the account page with the user's name, and logout
 * signs out and closes it. Then the sign-in gate's branches.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class LoginActivityTest {
    /** Home -> user icon -> the login screen, which has opened the sign-in picker. */
    private fun openLogin(): Activity {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.iv_user)
        return Screens.next(home) as LoginActivity
    }

    /** Picks e-mail on the picker the login screen opened and signs in, as a user does. */
    private fun signInWithEmail(login: Activity, address: String, name: String) {
        val pickerIntent = shadowOf(login).nextStartedActivityForResult
        val picker = Screens.open(pickerIntent.intent)
        Screens.tap(picker, R.id.btn_email_sign_in)
        val emailIntent = shadowOf(picker).nextStartedActivityForResult
        val email = Screens.open(emailIntent.intent)
        email.findViewById<EditText>(android.R.id.text1).setText(address)
        email.findViewById<EditText>(android.R.id.text2).setText(name)
        Screens.tap(email, android.R.id.button1)
        shadowOf(picker).receiveResult(emailIntent.intent, Activity.RESULT_OK, shadowOf(email).resultIntent)
        shadowOf(login).receiveResult(pickerIntent.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Screens.idle()
    }

    @Test
    fun userIconSignsInWithAnEmailShowsTheAccountAndLogsOut() {
        val login = openLogin()
        assertFalse(AccountManager.isAvailable())
        signInWithEmail(login, "a@b.c", "Ann")
        Screens.show(login)

        assertTrue(AccountManager.isAvailable())
        assertEquals("a@b.c", AccountManager.getCurrentUser()!!.email)
        assertEquals("Ann", login.findViewById<TextView>(R.id.tv_nickname).text.toString())

        Screens.tap(login, R.id.btn_logout)
        Screens.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok))
        assertFalse(AccountManager.isAvailable())
        assertTrue(login.isFinishing)
    }

    @Test
    fun changeAccountAfterACancelledLogoutOpensTheSignInAgain() {
        val login = openLogin()
        signInWithEmail(login, "a@b.c", "Ann")
        Screens.tap(login, R.id.btn_logout)
        Screens.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel))

        Screens.tap(login, R.id.iv_exchange)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(login.getString(R.string.text_account_exchange_msg), dialog.findViewById<TextView>(R.id.detail).text.toString())
        Screens.tap(dialog.findViewById<View>(R.id.btn_ok))
        assertFalse(login.isFinishing)
        assertFalse(AccountManager.isAvailable())
        assertTrue(shadowOf(login).nextStartedActivityForResult != null)
    }

    @Test
    fun cancelledSignInClosesTheLoginScreenSignedOut() {
        val login = openLogin()
        val picker = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        assertTrue(login.isFinishing)
        assertFalse(AccountManager.isAvailable())
    }

    @Test
    fun signedOutVaultSettingAsksForSignInWhichClosesAndTellsTheReceivers() {
        val login = openLogin()
        val picker = Screens.open(shadowOf(login).nextStartedActivityForResult.intent)
        Screens.tap(picker, R.id.settings)
        val settings = Screens.next(picker)!!
        assertEquals(View.GONE, settings.findViewById<View>(R.id.setting_my_profile).visibility)

        Screens.tap(settings, R.id.setting_secret_vault)
        val gate = Screens.next(settings) as LoginActivity
        var received: Intent? = null
        AccountManager.registerReceiver(RuntimeEnvironment.getApplication(), object : AccountManager.AccountBroadcastReceiver() {
            override fun onAccountReceived(context: Context, intent: Intent) {
                received = intent
            }
        })
        signInWithEmail(gate, "b@c.d", "Bo")
        assertTrue(gate.isFinishing)
        assertTrue(received!!.getBooleanExtra(LoginActivity.KEY_RECEIVE_IS_EMAIL, false))
        assertFalse(received!!.getBooleanExtra(LoginActivity.KEY_RECEIVE_IS_PHONE, true))
    }
}
