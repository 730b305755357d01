package com.android.account

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.android.account.compat.R
import com.firebase.ui.auth.ui.email.EmailActivity
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 22: the login screen signs a user in with an e-mail address through the sign-in stand-in,
 * shows the account page, and logs out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginActivityTest {

    @Test
    fun signsInWithAnEmailShowsTheAccountAndLogsOut() {
        // A device creates the manifest's providers at process start; Robolectric leaves that out.
        Robolectric.setupContentProvider(FirebaseAuthInitProvider::class.java)
        assertFalse(AccountManager.isAvailable())
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        val pickerIntent = shadowOf(login).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AuthMethodPickerActivity::class.java, pickerIntent.intent).setup().get()
        picker.findViewById<TextView>(R.id.btn_email_sign_in).performClick()

        val emailIntent = shadowOf(picker).nextStartedActivityForResult
        val email = Robolectric.buildActivity(EmailActivity::class.java, emailIntent.intent).setup().get()
        email.findViewById<EditText>(android.R.id.text1).setText("a@b.c")
        email.findViewById<TextView>(android.R.id.button1).performClick()
        shadowOf(picker).receiveResult(emailIntent.intent, Activity.RESULT_OK, shadowOf(email).resultIntent)
        shadowOf(login).receiveResult(pickerIntent.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        assertTrue(AccountManager.isAvailable())
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("nickname:$uid", login.findViewById<TextView>(R.id.tv_nickname).text.toString())

        login.findViewById<TextView>(R.id.btn_logout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AccountManager.isAvailable())
        assertTrue(login.isFinishing)
    }
}
