/*
 * Runs a transparent activity with no content of its own that asks for one runtime permission and
 * then starts the matching recording action. The integer extra set by start picks the request:
 * 1000, also the default, asks for the camera and 1001 asks for audio. onCreate fills
 * pendingPermissions, and checkPermissions either prompts through PermissionHelper or, when the
 * permission is already held, calls onPermissionsGranted directly. The system result goes through
 * the helper back into onPermissionsGranted or onPermissionsDenied. Both act on the stored request
 * kind and then finish.
 */
package com.syneno.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.android.permissions.compat.PermissionCallback
import com.android.permissions.compat.PermissionHelper
import com.android.permissions.compat.PermissionManager
import com.kooky.R
import com.syneno.function.camera.RecordingController
import java.util.ArrayList

/**
 * @Description: 请求权限页面
 */
class PermissionRequestActivity : Activity(), PermissionCallback {
  /**
   * Request kind read from the launch intent. It stays -1 only until onCreate runs, and both
   * callbacks switch on this field rather than on their own requestCode argument.
   */
  private var requestCode = -1
  private val permissionHelper: PermissionHelper = PermissionManager.helper
  /**
   * Holds the single permission for this request. Every helper call turns it into an array for the
   * vararg parameter.
   */
  private val pendingPermissions = ArrayList<String>()

  private fun showPermissionMessage(message: Int) {
    val tip = resources.getString(message)
    // The same code 2 is passed to onPermissionsGranted when no prompt is needed, so both paths
    // reach the callback with the same value.
    permissionHelper.requestPermissions(this, tip, 2, *pendingPermissions.toTypedArray())
  }

  private fun checkPermissions(message: Int) {
    if (!permissionHelper.hasPermissions(this, *pendingPermissions
          .toTypedArray())) {
      showPermissionMessage(message)
    } else {
      onPermissionsGranted(2, pendingPermissions)
    }
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing extra falls back to 1000, which is the camera request.
    requestCode = intent.getIntExtra("asdwuhzcsd", 1000)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
    // An empty View is the only content, so only the permission prompt is seen.
    setContentView(View(this))
    // Any code other than 1000 or 1001 adds no permission and starts no request.
    when (requestCode) {
      1000 -> {
        pendingPermissions.add(0, android.Manifest.permission.CAMERA)
        checkPermissions(R.string.permission_camera)
      }
      1001 -> {
        pendingPermissions.add(0, android.Manifest.permission.RECORD_AUDIO)
        checkPermissions(R.string.permission_audio)
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // The helper reads the grant results and calls back into this activity's PermissionCallback
    // methods.
    permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    // Permissions are checked again before acting, so each action runs only when the whole pending
    // list is held.
    when (this.requestCode) {
      1000 -> if (permissionHelper.hasPermissions(this, *pendingPermissions
          .toTypedArray())) {
        RecordingController.setRecording(true)
      }
      1001 ->
        if (permissionHelper.hasPermissions(this, *pendingPermissions
              .toTypedArray())) {
          RecordingController.startRecording()
        }
    }
    // The activity finishes on every grant path, including when neither branch ran its action.
    finish()
  }

  override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    // When the helper reports the permission as permanently denied, the app's settings screen is
    // opened before the activity finishes.
    if (permissionHelper.isPermanentlyDenied(this, *pendingPermissions
          .toTypedArray())) {
      permissionHelper.openAppSettings(this)
    }
    // A denied audio request still starts recording, only muted. A denied camera request starts
    // nothing.
    if (this.requestCode == 1001) {
      RecordingController.startRecording(muted = true)
    }
    finish()
  }

  companion object {

    fun start(context: Context, requestCode: Int) {
      val intent = Intent(context, PermissionRequestActivity::class.java)
      // An Application context is not an activity, and Android needs FLAG_ACTIVITY_NEW_TASK to
      // start an activity from it.
      if (context is Application) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      intent.putExtra("asdwuhzcsd", requestCode)
      context.startActivity(intent)
    }
  }
}
