/*
 * Drives the secret vault settings screen, with three actions: set or change the vault passcode,
 * toggle hiding the vault, and open the gallery guide. passcodeState is LiveData holding 2 when
 * AppSettings stores a passcode and 0 otherwise, and the observer added in init changes the
 * passcode item's title to match. onCreate builds a SecretVaultPasswordController, binds the
 * views, copies a cloud passcode into local settings when none is stored locally, and publishes
 * the state. Clicking the passcode item attaches the controller's root view to a container, with
 * pendingView tracking it. The panel is removed again by a back press or a successful passcode
 * entry.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.app.Base2Activity
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.view.SettingItem
import com.syneno.utils.SecretVaultPasswordController

class SecretVaultSettingActivity : Base2Activity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private var backButton: ImageView? = null
  private var passcodeItem: SettingItem? = null
  private var hideVaultItem: SettingItem? = null
  private var guideImage: ImageView? = null
  private var passcodeView: SecretVaultPasswordController? = null
  private var passcodeContainer: LinearLayout? = null
  private var pendingView: View? = null
  /**
   * Observed from init. This class only ever sets the values 0 and 2.
   */
  private val passcodeState = MutableLiveData<Int>()

  private fun initPasscode() {
    // Returns early until onCreate has built the controller, so this must be called after that.
    if (passcodeView == null) return
    val cloudPassword = CloudManager.getPrivateAlbumKey()
    // The cloud key is copied only when no local passcode exists and the cloud value is not "0",
    // so a local passcode is never overwritten.
    if (AppSettings.vaultPasscode.isEmpty() && cloudPassword != "0") {
      AppSettings.vaultPasscode = cloudPassword
    }
  }

  private fun hasPasscode(): Boolean {
    return AppSettings.vaultPasscode.isNotEmpty()
  }

  private fun updatePasscodeState() {
    passcodeState.setValue(if (hasPasscode()) 2 else 0)
  }

  private fun initViews() {
    backButton = findViewById(R.id.setting_back)
    passcodeItem = findViewById(R.id.setting_change_passcode)
    hideVaultItem = findViewById(R.id.setting_switch_hide_secret_vault)
    passcodeContainer = findViewById(R.id.id_setting_secret_vault_pwd_container)
    guideImage = findViewById(R.id.setting_iv_guide)
    val defaultColor = resources.getColor(R.color.default_btn_color_filter)
    backButton?.setColorFilter(defaultColor)
    backButton?.setOnClickListener(this)
    passcodeItem?.setOnClickListener(this)
    hideVaultItem?.setOnClickListener(this)
    // The switch starts out matching the stored hide setting.
    hideVaultItem?.isCheck = AppSettings.hideSecretVault
    guideImage?.setOnClickListener(this)
  }

  override fun onBackPressed() {
    // While the passcode panel is attached, back only closes it, resets the controller and
    // refreshes the title. The next back press leaves the screen.
    if (pendingView != null) {
      pendingView = null
      passcodeContainer?.removeAllViews()
      passcodeView?.reset()
      updatePasscodeState()
    } else {
      super.onBackPressed()
    }
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_secret_vault_setting)
    passcodeView = SecretVaultPasswordController(handler,
        object : SecretVaultPasswordController.UnlockCallback {
          override fun onPasswordSuccess() {
            super.onPasswordSuccess()
            // Same teardown as a back press with the panel open, so after a successful entry the
            // title reflects the new passcode.
            pendingView = null
            passcodeView?.reset()
            passcodeContainer?.removeAllViews()
            updatePasscodeState()
          }
        })
    initViews()
    // Runs after the controller exists, because of the guard inside. State is published last so it
    // includes any copied cloud key.
    initPasscode()
    updatePasscodeState()
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.setting_back -> finish()
      R.id.setting_change_passcode -> {
        // initialize runs on every click, but the root view is added only while pendingView is
        // null. Adding a view that already has a parent would throw IllegalStateException.
        passcodeView?.initialize()
        if (pendingView == null) {
          pendingView = passcodeView?.getRootView()
          passcodeContainer?.addView(pendingView)
        }
        run {
          // With no stored passcode the controller gets stage 0 and mode 1; otherwise it gets
          // stage 2 and mode 0.
          val (first, second) = if (AppSettings.vaultPasscode.isEmpty()) 0 to 1 else 2 to 0
          passcodeView?.setStage(first)
          passcodeView?.setMode(second)
        }
      }
      R.id.setting_switch_hide_secret_vault -> {
        // Only the first toggle ever also schedules the gallery collage screen 300 ms later and
        // closes this one. The toggle below still takes effect at once.
        if (AppSettings.firstHideSecretVault) {
          AppSettings.firstHideSecretVault = false
          handler.postDelayed(object : Runnable {
            override fun run() {
              GalleryActivity.launchCollageSelect(this@SecretVaultSettingActivity, "main", true)
              finish()
            }
          }, 300.toLong())
        }
        hideVaultItem?.let {
          // Flips the switch and saves the new value to AppSettings.
          it.isCheck = !it.isCheck()
          AppSettings.hideSecretVault = it.isCheck()
        }
        // Set on every tap, whether hiding was turned on or off.
        AppSettings.hideSecretVaultChanged = true
      }
      R.id.setting_iv_guide -> {
        GalleryActivity.launchCollageSelect(this, "main", true)
        finish()
      }
    }
  }

  /**
   * Left empty, because the hide switch is handled through onClick.
   */
  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
  }

  companion object {
    fun start(context: Context) {
      val intent = Intent(context, SecretVaultSettingActivity::class.java)
      context.startActivity(intent)
    }
  }

  init {
    // Registered during construction with this activity as lifecycle owner. LiveData delivers
    // values only while the owner is started, so the first title update arrives after onCreate has
    // bound passcodeItem.
    passcodeState.observe(this::getLifecycle, object : Observer<Int> {
      override fun onChanged(state: Int?) {
        var txtId = R.string.change_passcode
        // Only state 0 selects the set-passcode title. State 2, or any other value, keeps the
        // change-passcode title.
        if (state == 0) {
          txtId = R.string.set_passcode
        }
        passcodeItem?.setSettingTitle(txtId)
      }
    })
  }
}
