package com.android.permissions.compat

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.android.permissions.compat.ui.DialogLayout
import com.android.permissions.compat.ui.ImmersiveDialog
import com.kooky.R
import pub.devrel.easypermissions.EasyPermissions

/**
 * Lists the permissions still missing. Tapping one asks for it with its own request code; the
 * positive button asks for all of them again, or opens the app's settings page when there are none
 * or one was denied for good; the negative button closes the dialog.
 */
class AppSettingsDialog private constructor(private val builder: Builder) {

    interface ItemClickListener {
        fun onItemClick(bean: PermissionBean, position: Int)
    }

    fun show() {
        val activity = builder.activity() ?: return
        val dialog = ImmersiveDialog(activity, false)
        val layout = LayoutInflater.from(activity).inflate(R.layout.sdk_permission_dialog, null) as DialogLayout
        layout.findViewById<TextView>(R.id.tv_title)?.text = builder.title
        layout.findViewById<TextView>(R.id.tv_body)?.text = builder.rationale
        layout.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(bean: PermissionBean, position: Int) {
                dialog.dismiss()
                request(arrayOf(bean.permission2), bean.getRequestCode())
            }
        })
        layout.setData(builder.permissions)
        layout.findViewById<TextView>(R.id.btn_ok)?.let { ok ->
            if (builder.positiveButton != 0) ok.setText(builder.positiveButton)
            ok.setOnClickListener {
                dialog.dismiss()
                val perms = builder.permissions?.map { it.permission2 }?.toTypedArray() ?: emptyArray()
                if (perms.isEmpty() || EasyPermissions.somePermissionPermanentlyDenied(activity, perms.toList())) {
                    openSettings()
                } else {
                    request(perms, builder.requestCode)
                }
            }
        }
        layout.findViewById<TextView>(R.id.btn_cancel)?.let { cancel ->
            if (builder.negativeButton != 0) cancel.setText(builder.negativeButton)
            cancel.setOnClickListener { dialog.dismiss() }
        }
        dialog.setView(layout)
        dialog.show()
    }

    private fun request(perms: Array<String>, requestCode: Int) {
        when (val host = builder.host) {
            is Activity -> ActivityCompat.requestPermissions(host, perms, requestCode)
            is Fragment -> host.requestPermissions(perms, requestCode)
            is androidx.fragment.app.Fragment -> host.requestPermissions(perms, requestCode)
        }
    }

    private fun openSettings() {
        val activity = builder.activity() ?: return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))
        when (val host = builder.host) {
            is Fragment -> host.startActivityForResult(intent, builder.settingsRequestCode)
            is androidx.fragment.app.Fragment -> host.startActivityForResult(intent, builder.settingsRequestCode)
            else -> activity.startActivityForResult(intent, builder.settingsRequestCode)
        }
    }

    class Builder private constructor(internal val host: Any) {
        internal var title: String = ""
        internal var rationale: String = ""
        internal var requestCode = PermissionHelper.REQUEST_CODE_DEFAULT
        internal var settingsRequestCode = 10002
        internal var positiveButton = 0
        internal var negativeButton = 0
        internal var permissions: Array<PermissionBean>? = null

        constructor(activity: Activity) : this(activity as Any)
        constructor(fragment: Fragment) : this(fragment as Any)
        constructor(fragment: androidx.fragment.app.Fragment) : this(fragment as Any)

        internal fun activity(): Activity? = when (host) {
            is Activity -> host
            is Fragment -> host.activity
            is androidx.fragment.app.Fragment -> host.activity
            else -> null
        }

        fun setTitle(title: String) = apply { this.title = title }
        fun setRationale(rationale: String) = apply { this.rationale = rationale }
        fun setRequestCode(requestCode: Int) = apply { this.requestCode = requestCode }
        fun setSettingsRequestCode(requestCode: Int) = apply { this.settingsRequestCode = requestCode }
        fun setPositiveButton(textId: Int) = apply { this.positiveButton = textId }
        fun setNegativeButton(textId: Int) = apply { this.negativeButton = textId }
        fun setPermissions(permissions: Array<PermissionBean>) = apply { this.permissions = permissions }
        fun build() = AppSettingsDialog(this)
    }
}
