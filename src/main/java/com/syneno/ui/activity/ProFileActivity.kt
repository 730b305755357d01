/*
 * Shows the signed-in user's profile and handles logout. onCreate sets the layout, and initViews
 * binds every view, wires the logout and back clicks, and fills the fields from CloudManager and
 * AccountManager. A row whose value is null or empty is hidden instead of shown blank. Logout
 * passes through a confirmation dialog. Confirming shows a loading animation and registers a
 * SignInCallback with AccountManager. On success the callback clears two saved image paths, starts
 * loginWithOptions and finishes; on failure it hides the loading animation and shows a network
 * error toast.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ToastUtils
import com.android.account.AccountManager
import com.android.account.LoginActivity
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.function.location.DateFormatter
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.utils.FontUtils
import unnamed.SharedPrefsManager

class ProFileActivity : Base2Activity(), View.OnClickListener {
  private lateinit var accountResume: TextView
  private lateinit var accountName: TextView
  private lateinit var accountBirthday: TextView
  private lateinit var accountPhone: TextView
  private lateinit var accountEmail: TextView
  private lateinit var accountTime: TextView

  private lateinit var phoneLayout: ViewGroup
  private lateinit var emailLayout: ViewGroup
  private lateinit var birthdayLayout: ViewGroup

  private lateinit var btnLogout: TextView
  private lateinit var ivBack: ImageView
  /**
   * Built on the first logout click and reused on later clicks.
   */
  private var alertDialog: AlertDialog? = null
  /**
   * Nullable, so setLoading does nothing when the layout has no view with this id.
   */
  private var loadingView: LottieAnimationView? = null

  private fun updateAccountInfo() {
    accountName.text = CloudManager.getUserName()
    // The birth time is shown as hours and minutes joined by a dot, for example 07.30.
    accountTime.text = DateFormatter.formatTime(CloudManager.getBirthTime(), "HH.mm")

    val account = AccountManager.getAccountInfo()

    val phone = account.phoneNumber
    val bNumber = CloudManager.getBirthday()
    // The whole phone row is hidden, not just its text.
    if (null == phone || phone.isEmpty()) {
      phoneLayout.visibility = View.GONE
    } else {
      accountPhone.text = phone
    }
    // The email row shows the account's display name.
    val email = account.displayName
    if (null == email || email.isEmpty()) {
      emailLayout.visibility = View.GONE
    } else {
      accountEmail.text = email
    }
    if (null == bNumber || bNumber.isEmpty()) {
      birthdayLayout.visibility = View.GONE
    } else {
      // The birthday is stored with slashes and shown with dots, for example 1990/05/12 becomes
      // 1990.05.12.
      val date = DateFormatter.parseTime(bNumber, "yyyy/MM/dd")
      val dateStr = DateFormatter.formatTime(date, "yyyy.MM.dd")
      accountBirthday.text = dateStr
    }
  }

  private fun setLoading(loading: Boolean) {
    if (loading) {
      loadingView?.visibility = View.VISIBLE
      loadingView?.playAnimation()
    } else {
      loadingView?.visibility = View.GONE
      loadingView?.cancelAnimation()
    }
  }

  private fun initViews() {
    accountName = findViewById(R.id.tv_account_name)
    accountPhone = findViewById(R.id.tv_account_phone)
    accountEmail = findViewById(R.id.tv_account_email)
    emailLayout = findViewById(R.id.layout_email)
    phoneLayout = findViewById(R.id.layout_phone)
    birthdayLayout = findViewById(R.id.layout_birthday)
    accountBirthday = findViewById(R.id.tv_account_birthday)
    accountTime = findViewById(R.id.tv_account_time)
    accountResume = findViewById(R.id.tv_account_resume)
    btnLogout = findViewById(R.id.btn_logout)
    ivBack = findViewById(R.id.iv_back)
    loadingView = findViewById(R.id.loadingView)
    arrayOf(btnLogout, ivBack).forEach { it.setOnClickListener(this) }
    // This call must come after every lateinit view above has been assigned, because reading an
    // unassigned one throws UninitializedPropertyAccessException.
    updateAccountInfo()
  }

  private fun showLogoutDialog(viewId: Int) {
    // Only the first call builds the dialog. Later calls just show it again, so its message and OK
    // action keep the viewId captured on the first call.
    if (null == alertDialog) {
      alertDialog = AlertDialog.Builder(this).create()
      // show() comes before setContentView so that AlertDialog has already installed its own
      // content, which the custom layout then replaces.
      alertDialog?.show()
      val window = alertDialog?.window
      window?.setContentView(R.layout.layout_alert_dialog)
      window?.setBackgroundDrawableResource(R.color.transparent)

      val tvTitle = window?.findViewById<TextView>(R.id.title)
      val tvMsg = window?.findViewById<TextView>(R.id.detail)
      val btnCancel = window?.findViewById<RippleButton>(R.id.btn_cancel)
      val btnOk = window?.findViewById<RippleButton>(R.id.btn_ok)

      tvTitle?.setText(R.string.edit_exit_dialog_title)
      // The message depends on the clicked view id. Any other id leaves the detail text as the
      // layout sets it.
      when (viewId) {
        R.id.btn_logout -> {
          tvMsg?.setText(R.string.text_account_logout_msg)
        }
        R.id.iv_exchange -> {
          tvMsg?.setText(R.string.text_account_exchange_msg)
        }
      }
      btnCancel?.setText(R.string.edit_exit_dialog_cancel)
      btnCancel?.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          alertDialog?.dismiss()
        }
      })
      btnOk?.setText(R.string.text_dialog_sure)
      btnOk?.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          // The loading animation starts before the dialog closes. Account work starts only for
          // the logout id.
          setLoading(true)
          alertDialog?.dismiss()
          if (viewId == R.id.btn_logout) {
            // The result arrives through this SignInCallback, and both of its branches turn the
            // loading animation off.
            AccountManager.setLoginListener(this@ProFileActivity, object : LoginActivity.SignInCallback {
              override fun onFailure(e: Exception) {
                setLoading(false)
                ToastUtils.showToast(ResourceUtils.getString(R.string.horoscope_network_others_error))
              }

              override fun onSuccess() {
                val ly = SharedPrefsManager
                ly.saveString("head_bitmap_path", "")  //清空
                ly.saveString("background_bitmap_path", "") //清空

                // Both image paths are cleared before loginWithOptions is called, and then the
                // screen closes.
                AccountManager.loginWithOptions(this@ProFileActivity)
                setLoading(false)
                finish()
              }
            })
          }
        }
      })
      alertDialog?.setCancelable(true)
      // The back key dismisses the dialog, but a touch outside it does not.
      alertDialog?.setCanceledOnTouchOutside(false)
      // Fonts are applied only here, after the custom content has been set, because the title,
      // message and buttons exist only from then on.
      FontUtils.initWith(alertDialog)
      FontUtils.applyFonts(tvTitle, tvMsg, btnCancel, btnOk)
    } else {
      alertDialog?.show()
    }
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.btn_logout -> {
        // v cannot be null here, because v?.id matched a real id.
        showLogoutDialog(v!!.id)
      }
      R.id.iv_back -> {
        finish()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_profile)
    initViews()
  }

  companion object {
    @JvmStatic
    fun start(context: Context) {
      // Unlike PermissionRequestActivity.start, this adds no NEW_TASK flag.
      context.startActivity(Intent(context, ProFileActivity::class.java))
    }
  }
}
