/*
 * An invisible Activity that runs the Facebook SDK login flow and reports the outcome as its
 * result code. onCreate sets a blank content view, registers a callback on this activity's
 * CallbackManager, then starts login asking for public_profile and email. onActivityResult
 * forwards results to that CallbackManager, which is what triggers the callback. Success starts a
 * profile load whose listener stores the user in FacebookDefaults.userCache and returns RESULT_OK.
 * Cancel and error both return RESULT_CANCELED, and every branch finishes the activity.
 */
package com.android.account.facebook

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class FacebookLoginActivity : Activity() {

    /**
     * Must be the same instance passed to registerCallback and fed in onActivityResult, or login
     * results never reach the callback.
     */
    private var callbackManager = CallbackManager.Factory.create()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // FLAG_TRANSLUCENT_STATUS exists from API 19 on, hence the guard.
        if (Build.VERSION.SDK_INT >= 19) {
            // Translucent status bar
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // An empty View gives the activity a blank window while the login UI runs over it.
        setContentView(View(this))


        LoginManager.getInstance().apply {
            registerCallback(callbackManager!!,
                    object : FacebookCallback<LoginResult> {
                        override fun onSuccess(loginResult: LoginResult) {
                            // The listener hands a possibly null user to the cache unchanged;
                            // nothing here waits for it before setResult and finish.
                            ProfileLoader.load(object : ProfileListener {
                                override fun onProfileLoaded(user: FacebookUser?) {
                                    FacebookDefaults.userCache.setUser(user)
                                }
                            })
                            Profile.getCurrentProfile()?.getProfilePictureUri(240, 240)

                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        override fun onCancel() {
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }

                        override fun onError(e: FacebookException) {
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }
                    })

            // The callback is registered before this call so it is in place when results return.
            logInWithReadPermissions(this@FacebookLoginActivity, listOf("public_profile", "email"))
        }
    }

    companion object {
    }
}
