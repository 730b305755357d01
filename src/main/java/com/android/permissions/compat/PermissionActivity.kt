package com.android.permissions.compat

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.android.permissions.compat.ui.DialogLayout
import com.kooky.R

/**
 * The screen behind PermissionHelper.requestPermissions(activity, requestCode, title, desc, layoutId,
 * itemLayoutId, beans): lists the cached beans in the caller's layouts, asks for their permissions,
 * broadcasts the outcome through PermissionManager (all granted, or cancelled on a denial) and closes.
 */
class PermissionActivity : Activity() {
    private var permissionTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val beans = (DataCache.get(KEY_PERMISSIONS) as? Array<*>)?.filterIsInstance<PermissionBean>().orEmpty()
        permissionTitle = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        val layout = layoutInflater.inflate(intent.getIntExtra(EXTRA_LAYOUT, R.layout.sdk_permission_dialog), null)
        layout.findViewById<TextView>(R.id.tv_title)?.text = permissionTitle
        layout.findViewById<TextView>(R.id.tv_body)?.text = intent.getStringExtra(EXTRA_DESC)
        if (layout is DialogLayout) {
            layout.setLayoutId(intent.getIntExtra(EXTRA_ITEM_LAYOUT, R.layout.sdk_permission_list_item))
            layout.setData(beans.toTypedArray())
        }
        setContentView(layout)
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, beans.map { it.permission2 }.toTypedArray(),
                intent.getIntExtra(EXTRA_REQUEST_CODE, PermissionHelper.REQUEST_CODE_DEFAULT))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val gotAll = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        PermissionManager.sendPermissionBroadcast(this, permissionTitle, gotAll, isCancel = !gotAll, isFinish = true)
        finish()
    }

    companion object {
        const val KEY_PERMISSIONS = "permission_activity_beans"
        const val EXTRA_REQUEST_CODE = "request_code"
        const val EXTRA_TITLE = "title"
        const val EXTRA_DESC = "desc"
        const val EXTRA_LAYOUT = "layout_id"
        const val EXTRA_ITEM_LAYOUT = "item_layout_id"
    }
}
