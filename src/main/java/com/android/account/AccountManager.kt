/*
 * Singleton entry point for login. The login variants first check Facebook setup when
 * SdkConfig.enabled is true, then open LoginActivity with or without a Bundle. loginWithOptions
 * instead sends a local "action_login" broadcast carrying provider flags, which only receivers
 * registered through registerReceiver and buildIntentFilter receive. Sign-in queries, sign-out and
 * account data are passed on to LoginActivity, and the current user comes from FirebaseAuth.
 */
package com.android.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import com.facebook.FacebookSdk
import com.google.firebase.auth.FirebaseAuth

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import unnamed.SdkConfig

object AccountManager {
    private val TAG = AccountManager::class.java.getName()

    /**
     * Skipped entirely when SdkConfig.enabled is false; otherwise an uninitialised SDK throws a
     * plain Exception naming the needed manifest strings, which leaves login before any activity
     * starts.
     */
    private fun checkFacebookInit(context: Context) {
        if(!SdkConfig.enabled) {
            return
        }
        if (!FacebookSdk.isInitialized()) {
            throw Exception("FacebookSdk no init, check AndroidManifest add:" +
                    "<string name=\"facebook_app_id\">xxxx</string>" +
                    "<string name=\"facebook_application_id\">xxxx</string>" +

                    "<string name=\"fb_login_protocol_scheme\">fbxxxx</string>" +
                    "<string name=\"facebook_login_protocol_scheme\">fbxxxx</string>"
            )
        }
        // Compared with the placeholder app id; the result is not used
        FacebookSdk.getApplicationId() == "CHANGE-ME"
    }

    private fun buildLoginIntent(
        loginSuccessFinishThenGo: String?,
        google: Boolean?,
        email: Boolean?,
        phone: Boolean?,
        facebook: Boolean?
    ): Intent {
        val intent = Intent()
        // The action must equal the one in buildIntentFilter, or registered receivers never get
        // this intent.
        intent.setAction("action_login")
        intent.putExtra(LoginActivity.LoginSuccessFinishThenGoKey, loginSuccessFinishThenGo)
        intent.putExtra(LoginActivity.GoogleTypeKey, google)
        intent.putExtra(LoginActivity.EmailTypeKey, email)
        intent.putExtra(LoginActivity.PhoneTypeKey, phone)
        intent.putExtra(LoginActivity.FacebookTypeKey, facebook)
        return intent
    }


    /**
     * onReceive only forwards, so subclasses implement onAccountReceived alone.
     */
    abstract class AccountBroadcastReceiver : BroadcastReceiver() {
        abstract fun onAccountReceived(context: Context, intent: Intent)

        override fun onReceive(context: Context, intent: Intent) {
            onAccountReceived(context, intent)
        }
    }

    fun registerReceiver(context: Context, receiver: AccountBroadcastReceiver) {
        val lbm = LocalBroadcastManager.getInstance(context)
        // LocalBroadcastManager delivers only broadcasts sent through it in this process, and each
        // registration needs a matching unregisterReceiver.
        lbm.registerReceiver(receiver, buildIntentFilter())
    }

    fun unregisterReceiver(context: Context, receiver: AccountBroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    fun login(context: Context, intent: Bundle?) {
        checkFacebookInit(context)
        // The Bundle parameter decides the path: null uses launch, any Bundle is passed to start.
        if (intent == null) {
            LoginActivity.launch(context)
        } else {
            LoginActivity.start(context, intent)
        }
    }

    fun buildIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction("action_login")
        return filter
    }

    fun loginWithOptions(
        context: Context,
        loginSuccessFinishThenGo: String? = null,
        google: Boolean? = false,
        email: Boolean? = false,
        phone: Boolean? = false,
        facebook: Boolean? = false
    ): Boolean {
        val lbm: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
        // Returns sendBroadcast's result, false when no receiver matched, in which case nothing
        // happens; by default every provider flag is false and no target is set.
        return lbm.sendBroadcast(buildLoginIntent(
            loginSuccessFinishThenGo,
            google, email, phone, facebook))
    }

    /**
     * isAvailable, isSignedIn and isLoggedIn all return the same LoginActivity.isSignedIn value.
     */
    fun isAvailable(): Boolean {
        return LoginActivity.isSignedIn()
    }

    fun isSignedIn(): Boolean = LoginActivity.isSignedIn()

    fun isLoggedIn(): Boolean = LoginActivity.isSignedIn()

    /**
     * The signed-in user, or null.
     */
    fun getCurrentUser() = FirebaseAuth.getInstance().currentUser

    fun launchLogin(context: Context, bundle: Bundle?) = login(context, bundle)

    fun startLogin(context: Context, bundle: Bundle?) = login(context, bundle)

    fun setLoginListener(context: Context, callback: LoginActivity.SignInCallback?) {
        // Passes context and callback to LoginActivity.signOut; this object stores no listener.
        LoginActivity.signOut(context, callback)
    }

    /**
     * Returns LoginActivity.currentAccount directly, with no sign-in check here.
     */
    fun getAccountInfo(): AccountUser = LoginActivity.currentAccount
}
