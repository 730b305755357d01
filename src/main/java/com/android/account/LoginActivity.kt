/*
 * Hosts a sign-in screen built on FirebaseUI. On creation it shows an account panel when
 * FirebaseAuth already has a current user. Otherwise it builds a provider list and picker layout
 * from the launching intent's extras and starts the FirebaseUI sign-in activity for a result.
 * While that flow runs, an application-wide lifecycle watcher records which provider screens were
 * opened, and onActivityResult passes those flags and the redirect target to
 * AccountManager.loginWithOptions. The companion exposes the extra keys and provider codes that
 * callers put in the Bundle given to start, plus static helpers for sign-in state, sign-out and
 * hiding system bars.
 */
package com.android.account

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.account.compat.R
import com.facebook.FacebookActivity
import com.firebase.ui.auth.AuthMethodPickerLayout
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.firebase.ui.auth.ui.email.EmailActivity
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.firebase.ui.auth.ui.phone.PhoneActivity
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import unnamed.NotchHelper

class LoginActivity : AppCompatActivity() {
    /**
     * Receives the outcome of signOut; FailureListener and SuccessListener adapt the Play services
     * Task listeners to this interface.
     */
    interface SignInCallback {
        fun onFailure(e: Exception)

        fun onSuccess()
    }

    /**
     * A null callback makes the failure vanish silently, which is how clearState calls signOut.
     */
    private class FailureListener(private val listener: SignInCallback?) : OnFailureListener {
        override fun onFailure(it: Exception) {
            listener?.onFailure(it)
        }
    }

    /**
     * The task carries no value, so only the fact of completion is forwarded.
     */
    private class SuccessListener(private val listener: SignInCallback?) : OnSuccessListener<Void> {
        override fun onSuccess(v: Void?) {
            listener?.onSuccess()
        }
    }

    /**
     * Bridges AccountLayout button clicks to the activity. Being nested, it writes the activity's
     * private flags directly.
     */
    private class LogoutListener(
        private val layout: AccountLayout,
        private val activity: LoginActivity,
        private val user: FirebaseUser?,
        private val showLoading: Boolean
    ) : AccountLayout.OnLogoutClickListener {

        /**
         * Clears the redirect and provider flags before signing out. The progress bar stays
         * visible until signOut reports back. On failure the error message is toasted and the
         * panel stays open. On success AccountManager gets the one-argument loginWithOptions call,
         * the layout gets onPostLogout, and the activity closes.
         */
        override fun onLogoutClick() {
            activity.redirectTarget = null
            activity.finishOnSuccess = false
            activity.emailActive = false
            activity.signInHubActive = false
            activity.phoneActive = false
            this.activity.facebookActive = false
            layout.showProgressBar(true)
            signOut(this.activity, object : SignInCallback {
                override fun onFailure(e: Exception) {
                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                    layout.showProgressBar(false)
                }

                override fun onSuccess() {
                    AccountManager.loginWithOptions(activity)
                    layout.onPostLogout()
                    layout.showProgressBar(false)
                    activity.finish()
                }
            })
        }

        /**
         * Signs out without waiting for the result and starts a fresh sign-in flow inside this
         * same activity.
         */
        override fun onChangeAccountClick() {
            activity.clearState()
        }
    }

    companion object {
        /**
         * Request code used to pick the FirebaseUI result out of onActivityResult.
         */
        private const val RC_SIGN_IN = 9001
        /**
         * Provider codes that callers put in the provide_list integer list; startSignInFlow maps
         * each code to an IdpConfig and its button id. For example, a list of 4 then 1 offers
         * Google, then Email.
         */
        private const val GOOGLE_TYPE = 4
        private const val EMAIL_TYPE = 1
        private const val PHONE_TYPE = 2
        private const val FACEBOOK_TYPE = 3
        //跳转登录,参数的key必须和下面以KEY结尾的public参数完全一致
        private const val POLICY_URL_KEY = "policy_url"
        private const val PRIVACY_URL_KEY = "privacy_url"
        private const val LOGIN_SUCCESS_FINISH_KEY = "login_success_finish_id"
        private const val LOGIN_SUCCESS_FINISH_THEN_GO_KEY = "login_success_finish_then_go_id"
        private const val POLICY_TEXT_ID_KEY = "policy_text_id"
        private const val THEME_ID_KEY = "theme_id"
        private const val MAIN_LAYOUT_ID_KEY = "main_layout_id"
        private const val HIDE_MENU_KEY = "hide_mune_id"
        private const val ACCOUNT_LAYOUT_ID_KEY = "account_layout_id"
        private const val ACCOUNT_VIEW_ID_KEY = "account_view_id"
        private const val PROVIDE_LIST_KEY = "provide_list"

        private const val LOGIN_TYPE_GOOGLE_KEY = "login_type_google"
        private const val LOGIN_TYPE_EMAIL_KEY = "login_type_email"
        private const val LOGIN_TYPE_PHONE_KEY = "login_type_phone"
        private const val LOGIN_TYPE_FACEBOOK_KEY = "login_type_facebook"
        private const val GOOGLE_BTN_ID_KEY = "google_btn_id"
        private const val EMAIL_BTN_ID_KEY = "email_btn_id"
        private const val PHONE_BTN_ID_KEY = "phone_btn_id"
        private const val FACEBOOK_BTN_ID_KEY = "facebook_btn_id"

        /**
         * These getters hand out the private key strings and codes, so callers fill the Bundle
         * with exactly the keys the activity reads back.
         */
        val providerListKey: String
            get() = PROVIDE_LIST_KEY

        val googleTypeKey: String
            get() = LOGIN_TYPE_GOOGLE_KEY
        val googleType: Int
            get() = GOOGLE_TYPE

        val emailType: Int
            get() = EMAIL_TYPE

        val emailBtnIdKey: String
            get() = EMAIL_BTN_ID_KEY

        val loginSuccessFinishKey: String
            get() = LOGIN_SUCCESS_FINISH_KEY

        val hideMenuKey: String
            get() = HIDE_MENU_KEY

        val mainLayoutIdKey: String
            get() = MAIN_LAYOUT_ID_KEY

        val facebookTypeKey: String
            get() = LOGIN_TYPE_FACEBOOK_KEY
        val emailTypeKey: String
            get() = LOGIN_TYPE_EMAIL_KEY

        val googleBtnIdKey: String
            get() = GOOGLE_BTN_ID_KEY

        val phoneBtnIdKey: String
            get() = PHONE_BTN_ID_KEY

        val phoneType: Int
            get() = PHONE_TYPE

        val policyTextIdKey: String
            get() = POLICY_TEXT_ID_KEY

        val phoneTypeKey: String
            get() = LOGIN_TYPE_PHONE_KEY

        val accountViewIdKey: String
            get() = ACCOUNT_VIEW_ID_KEY

        val accountLayoutIdKey: String
            get() = ACCOUNT_LAYOUT_ID_KEY

        val loginSuccessFinishThenGoKey: String
            get() = LOGIN_SUCCESS_FINISH_THEN_GO_KEY

        val themeIdKey: String
            get() = THEME_ID_KEY

        val facebookType: Int
            get() = FACEBOOK_TYPE

        val facebookBtnIdKey: String
            get() = FACEBOOK_BTN_ID_KEY

        /**
         * The names the callers use for the same keys and provider codes.
         */
        val provideListKey: String
            get() = PROVIDE_LIST_KEY
        val finishOnSuccess: String
            get() = HIDE_MENU_KEY
        /**
         * Each alias equals one of the private constants, so several names resolve to the same
         * key. KEY_RECEIVE_CATEGORY and LoginSuccessFinishThenGoKey, for instance, are the same
         * string.
         */
        const val GoogleTypeKey = LOGIN_TYPE_GOOGLE_KEY
        const val EmailTypeKey = LOGIN_TYPE_EMAIL_KEY
        const val PhoneTypeKey = LOGIN_TYPE_PHONE_KEY
        const val FacebookTypeKey = LOGIN_TYPE_FACEBOOK_KEY
        const val LoginSuccessFinishThenGoKey = LOGIN_SUCCESS_FINISH_THEN_GO_KEY
        const val KEY_RECEIVE_CATEGORY = LOGIN_SUCCESS_FINISH_THEN_GO_KEY
        const val KEY_RECEIVE_IS_GOOGLE = LOGIN_TYPE_GOOGLE_KEY
        const val KEY_RECEIVE_IS_EMAIL = LOGIN_TYPE_EMAIL_KEY
        const val KEY_RECEIVE_IS_PHONE = LOGIN_TYPE_PHONE_KEY
        const val KEY_RECEIVE_IS_FACEBOOK = LOGIN_TYPE_FACEBOOK_KEY
        const val EMAIL_PROVIDER = EMAIL_TYPE
        const val PHONE_PROVIDER = PHONE_TYPE
        const val FACEBOOK_PROVIDER = FACEBOOK_TYPE
        const val GOOGLE_PROVIDER = GOOGLE_TYPE
        const val EXTRA_PROVIDERS = PROVIDE_LIST_KEY
        const val EXTRA_LAYOUT = ACCOUNT_LAYOUT_ID_KEY
        const val EXTRA_BACKGROUND_RES_ID = ACCOUNT_VIEW_ID_KEY
        const val EXTRA_GOOGLE_LAYOUT = MAIN_LAYOUT_ID_KEY
        const val EXTRA_EMAIL_BTN = EMAIL_BTN_ID_KEY
        const val EXTRA_GMAIL_BTN = GOOGLE_BTN_ID_KEY
        const val EXTRA_PHONE_BTN = PHONE_BTN_ID_KEY
        const val EXTRA_FACEBOOK_BTN = FACEBOOK_BTN_ID_KEY
        const val EXTRA_PREVACY_TEXT = POLICY_TEXT_ID_KEY
        const val EXTRA_THEME = THEME_ID_KEY
        const val EXTRA_ENABLECHECK = HIDE_MENU_KEY

        /**
         * Only asks FirebaseAuth whether it reports a current user.
         */
        fun isSignedIn(): Boolean {
            return FirebaseAuth.getInstance().currentUser != null
        }

        /**
         * Copies every extra of the bundle onto the intent; startSignInFlow and showAccountInfo
         * later read them back by key.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * The flags depend on API level: below 19 it only hides the status and navigation bars,
         * while 19 and up uses the immersive layout flags.
         */
        fun hideSystemBars(activity: Activity) {
            if (Build.VERSION.SDK_INT < 19) {
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            } else if (Build.VERSION.SDK_INT >= 19) {
                // immersive mode: hide the status and navigation bars and lay the content out behind them
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
                // API 26–27 calls NotchHelper's brand routine and API 28+ enables cutout mode.
                // Then, on 26+ when NotchHelper.hasNotch is true, both bars become translucent.
                // For example, API 27 with a notch runs applyNotchForBrand and then adds both
                // translucent flags.
                if (Build.VERSION.SDK_INT < 28 && Build.VERSION.SDK_INT >= 26) {
                    NotchHelper.applyNotchForBrand(activity.window, activity.applicationContext)
                } else if (Build.VERSION.SDK_INT >= 28) {
                    NotchHelper.enableCutoutMode(activity.window)
                }
                if (Build.VERSION.SDK_INT >= 26 && NotchHelper.hasNotch) {
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                }
            }
        }

        /**
         * Sends the login broadcast again once the new account's details are filled in, so
         * receivers act on the finished profile.
         */
        fun notifyLoginFinished(activity: LoginActivity) {
            // Uses the flag values held by the given activity at the moment of the call.
            AccountManager.loginWithOptions(
                activity, activity.redirectTarget, activity.signInHubActive, activity.emailActive,
                activity.phoneActive, activity.facebookActive
            )
        }

        /**
         * Starts without extras, so startSignInFlow falls back to its defaults: all four
         * providers, the default layout and button ids, and hidden system bars.
         */
        fun launch(activity: Context) {
            val login = Intent(activity, LoginActivity::class.java)
            activity.startActivity(login)
        }

        /**
         * Builds a fresh AccountUser from FirebaseAuth's current user on each read, including when
         * that user is null.
         */
        val currentAccount: AccountUser
            get() {
                return AccountUser.factory.fromUser(FirebaseAuth.getInstance().currentUser)
            }

        /**
         * Sign-out is asynchronous, so the callback runs later from the task listeners. The
         * default null callback means nobody is told of the result.
         */
        fun signOut(activity: Context, callback: SignInCallback? = null) {
            AuthUI.getInstance().signOut(activity)
                .addOnSuccessListener(SuccessListener(callback))
                .addOnFailureListener(FailureListener(callback))
        }
    }

    /**
     * finishOnSuccess and redirectTarget come from the extras. The four *Active flags are set by
     * signInWatcher when a provider screen is created and are sent to AccountManager after a
     * result.
     */
    private var finishOnSuccess = false
    private var emailActive = false
    private var signInHubActive = false
    private var phoneActive = false
    private var facebookActive = false
    private var redirectTarget: String? = null
    private var accountLayout: AccountLayout? = null
    /**
     * Kept so the watcher can be unregistered before it is replaced and in onDestroy. Otherwise
     * each flow start would add another application callback holding this activity.
     */
    private var signInWatcher: Application.ActivityLifecycleCallbacks? = null

    /**
     * The new flow re-reads the extras, so when extras exist, finishOnSuccess and redirectTarget
     * are restored from the intent right after being cleared here.
     */
    private fun clearState() {
        redirectTarget = null
        finishOnSuccess = false
        signInHubActive = false
        emailActive = false
        phoneActive = false
        facebookActive = false
        signOut(this)
        startSignInFlow()
    }

    private var auth: FirebaseAuth? = null
    private var currentUser: FirebaseUser? = null
    /**
     * fromPhone limits the picker to the phone provider.
     */
    private fun startSignInFlow(fromPhone: Boolean = false) {
        // These defaults apply when the intent has no extras at all. When extras exist, each
        // getInt falls back to the same default for an absent key, and hideMenu defaults to true
        // either way.
        var policyUrl = ""
        var policyTextId = R.id.tv_privacy_policy
        var backEnd: String? = null
        var themeId = R.style.FirebaseUI
        var hideMenu = true
        var mainLayoutId = R.layout.login_layout
        var phoneBtnId = R.id.btn_phone_sign_in
        var emailBtnId = R.id.btn_email_sign_in
        var providerList = ArrayList<Int>()
        var googleBtnId = R.id.btn_google_sign_in
        var facebookBtnId = R.id.btn_facebook_sign_in
        val b = intent.extras
        if (b != null) {
            finishOnSuccess = b.getBoolean(LOGIN_SUCCESS_FINISH_KEY, false)
            redirectTarget = b.getString(LOGIN_SUCCESS_FINISH_THEN_GO_KEY)
            backEnd = b.getString(PRIVACY_URL_KEY, "")
            policyUrl = b.getString(POLICY_URL_KEY, "")
            policyTextId = b.getInt(POLICY_TEXT_ID_KEY, policyTextId)
            phoneBtnId = b.getInt(PHONE_BTN_ID_KEY, phoneBtnId)
            googleBtnId = b.getInt(GOOGLE_BTN_ID_KEY, googleBtnId)
            mainLayoutId = b.getInt(MAIN_LAYOUT_ID_KEY, mainLayoutId)
            emailBtnId = b.getInt(EMAIL_BTN_ID_KEY, emailBtnId)
            facebookBtnId = b.getInt(FACEBOOK_BTN_ID_KEY, facebookBtnId)
            // A missing list becomes empty, which selects all four providers below.
            providerList = b.getIntegerArrayList(PROVIDE_LIST_KEY) ?: ArrayList()
            themeId = b.getInt(THEME_ID_KEY, themeId)
            hideMenu = b.getBoolean(HIDE_MENU_KEY, true)
        }
        if (hideMenu) {
            hideSystemBars(this)
        }
        val providers = ArrayList<AuthUI.IdpConfig>()
        val layoutBuilder = AuthMethodPickerLayout.Builder(mainLayoutId)
        // Three cases apply. Phone only; an empty list gives the fixed order Google, Email, Phone,
        // Facebook; any other list is followed in its own order and unknown codes are skipped. For
        // example, 2, 9, 3 yields Phone then Facebook, and 9 adds nothing.
        if (fromPhone) {
            providers.add(AuthUI.IdpConfig.PhoneBuilder().build())
            layoutBuilder.setPhoneButtonId(phoneBtnId)
        } else if (providerList.size == 0) {
            providers.add(AuthUI.IdpConfig.GoogleBuilder().build())
            providers.add(AuthUI.IdpConfig.EmailBuilder().build())
            providers.add(AuthUI.IdpConfig.PhoneBuilder().build())
            providers.add(AuthUI.IdpConfig.FacebookBuilder().build())
            layoutBuilder.setEmailButtonId(emailBtnId).setPhoneButtonId(phoneBtnId).setGoogleButtonId(googleBtnId).setFacebookButtonId(facebookBtnId)
        } else {
            for (type in providerList) {
                when (type) {
                    EMAIL_TYPE -> {
                        providers.add(AuthUI.IdpConfig.EmailBuilder().build())
                        layoutBuilder.setEmailButtonId(emailBtnId)
                    }
                    PHONE_TYPE -> {
                        providers.add(AuthUI.IdpConfig.PhoneBuilder().build())
                        layoutBuilder.setPhoneButtonId(phoneBtnId)
                    }
                    GOOGLE_TYPE -> {
                        providers.add(AuthUI.IdpConfig.GoogleBuilder().build())
                        layoutBuilder.setGoogleButtonId(googleBtnId)
                    }
                    FACEBOOK_TYPE -> {
                        providers.add(AuthUI.IdpConfig.FacebookBuilder().build())
                        layoutBuilder.setFacebookButtonId(facebookBtnId)
                    }
                }
            }
        }
        // The policy text view id is set whatever providers were chosen.
        layoutBuilder.setTosAndPrivacyPolicyId(policyTextId)
        val loginLayout = layoutBuilder.build()

        // Create and launch sign-in intent
        startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setAuthMethodPickerLayout(loginLayout)
                .setTosAndPrivacyPolicyUrls(backEnd ?: "", policyUrl)
                .setTheme(themeId)
                .setIsSmartLockEnabled(false)
                .build(),
            RC_SIGN_IN
        )
        // Any earlier watcher is removed first. The picker activity is created after this method
        // returns, so registering after launch still catches it.
        signInWatcher?.let { application.unregisterActivityLifecycleCallbacks(it) }
        signInWatcher = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // The picker is a separate activity, so its own window needs the bars hidden too.
                if (hideMenu && activity is AuthMethodPickerActivity) {
                    hideSystemBars(activity)
                }
                // The flags are only ever turned on here. They record which provider screens were
                // created, so several can be true if the user opened more than one before
                // finishing.
                if (activity is SignInHubActivity) signInHubActive = true
                else if (activity is EmailActivity) emailActive = true
                else if (activity is PhoneActivity) phoneActive = true
                else if (activity is FacebookActivity) facebookActive = true
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
        application.registerActivityLifecycleCallbacks(signInWatcher)
    }

    /**
     * Inflates the account layout named in the extras, or the default one. If the view found is
     * not an AccountLayout, the safe cast gives null, leaving accountLayout null and no logout
     * listener set.
     */
    private fun showAccountInfo(
        user: FirebaseUser?,
        showLoading: Boolean = true
    ) {
        val b = intent.extras
        val layoutId = b?.getInt(ACCOUNT_LAYOUT_ID_KEY, R.layout.account_info_layout)
            ?: R.layout.account_info_layout
        // Bars are hidden unless the extras exist and explicitly set the key to false; with no
        // extras, null compares unequal to false and they are hidden.
        if (b?.getBoolean(HIDE_MENU_KEY, true) != false) hideSystemBars(this)
        setContentView(layoutId)
        accountLayout = (findViewById<View>(
            b?.getInt(
                ACCOUNT_VIEW_ID_KEY,
                R.id.account_view
            ) ?: R.id.account_view
        ) as? AccountLayout)?.also { a ->
            a.setData(AccountUser.factory.fromUser(user))
            // The listener gets this panel and activity, so logout and account change act on this
            // screen.
            a.onLogoutClickListener = (
                LogoutListener(
                    a, this,
                    user,
                    showLoading
                )
            )
            // onCreate passes true and gets onLoadingChanged(false); the post-sign-in path passes
            // false and skips it.
            if (showLoading) a.onLoadingChanged(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume calls onPreLogout on the panel, once one is shown.
        accountLayout?.onPreLogout()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the sign-in request is handled. The outcome is decided by resultCode alone, and any
        // non-OK result, including a cancel, closes the activity.
        if (requestCode == RC_SIGN_IN) {
            IdpResponse.fromResultIntent(data)

            // Successfully signed in
            if (resultCode == Activity.RESULT_OK) {
                // AccountManager is told before the activity either closes or switches to the
                // account panel.
                AccountManager.loginWithOptions(
                    this, redirectTarget, signInHubActive, emailActive, phoneActive,
                    facebookActive
                )
                if (finishOnSuccess) finish()
                else {
                    val user = FirebaseAuth.getInstance().currentUser
                    showAccountInfo(user, showLoading = false)
                }
            } else {
                finish()
            }
        }
    }

    // Handles pressing the back button
    override fun onBackPressed() {
        // While AccountManager.isAvailable() is true, back closes the screen only when a panel
        // exists and canLogout returns true, after calling onPostLogout. Otherwise the press is
        // ignored, including while accountLayout is still null.
        if (AccountManager.isAvailable()) {
            if (accountLayout?.canLogout() == true) {
                accountLayout?.onPostLogout()
                super.onBackPressed()
            }
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 26) {
            // NotchHelper runs on API 26+ before any content is set.
            NotchHelper.applyNotch(window, applicationContext)
        }
        auth = FirebaseAuth.getInstance()
        currentUser = auth!!.currentUser
        // A user already signed in goes straight to the panel with showLoading left true;
        // otherwise the sign-in flow starts.
        if (currentUser != null) {
            showAccountInfo(currentUser!!)
        } else {
            startSignInFlow()
        }
    }

    override fun onDestroy() {
        // The watcher is removed before super.onDestroy so the application no longer calls into or
        // holds this finished activity.
        signInWatcher?.let { application.unregisterActivityLifecycleCallbacks(it) }
        signInWatcher = null
        super.onDestroy()
    }
}
