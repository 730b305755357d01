/*
 * Implements PermissionHelper on top of EasyPermissions and accepts a platform Activity, a
 * platform Fragment or an AndroidX Fragment as the host object. Checks and runtime requests go
 * straight to EasyPermissions. showSettingsDialog first filters the given PermissionBeans down to
 * those not yet granted, then fills missing titles and messages from string resources and assigns
 * request codes before showing an AppSettingsDialog that lists them. requestPermissions instead
 * stores the beans in DataCache and starts PermissionActivity with the remaining setup as Intent
 * extras.
 */
package com.android.permissions.compat

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import com.kooky.R
import pub.devrel.easypermissions.EasyPermissions

/**
 * PermissionHelper权限帮助类
 */
class PermissionHelperImpl : PermissionHelper {
    override fun showSettingsDialog(
        activityOrFragment: Any,
        rationale: Int,
        title: String,
        msg: String,
        confirmText: Int,
        cancelText: Int,
        permissionsList: Array<PermissionBean>?
    ) {
        val context: Context?
        val builder: AppSettingsDialog.Builder
        // For a platform Fragment the context is its activity, and for an AndroidX Fragment it is
        // its context. Either can be null when the fragment is not attached, and then no dialog is
        // shown. Any other host type throws IllegalStateException.
        if (activityOrFragment is Activity) {
            context = activityOrFragment
            builder = AppSettingsDialog.Builder(activityOrFragment)
        } else if (activityOrFragment is Fragment) {
            context = activityOrFragment.activity
            builder = AppSettingsDialog.Builder(activityOrFragment)
        } else if (activityOrFragment is androidx.fragment.app.Fragment) {
            context = activityOrFragment.context
            builder = AppSettingsDialog.Builder(activityOrFragment)
        } else {
            throw IllegalStateException("Unknown object: $activityOrFragment")
        }
        var reqCode: Int
        // Nothing is shown if the list is null or empty, if context is null, or (checked below) if
        // every listed permission is already granted.
        if (permissionsList != null && permissionsList.isNotEmpty() && context != null) {
            val list: MutableList<PermissionBean> = ArrayList()
            for (bean in permissionsList) {
                if (!hasPermissions(context, bean.permission2)) {
                    list.add(bean)
                }
            }
            if (list.isEmpty()) {
                return
            }
            // Codes for the recognised permissions start at 2000 and rise by one per bean in list
            // order. For example, a denied CAMERA followed by RECORD_AUDIO gets 2000 and 2001, and
            // the counter ends at 2002.
            reqCode = 2000
            for (bean in list) {
                // Only camera, microphone and external-storage writes get default texts and a
                // code. Any other denied permission stays in the list with its own title, message
                // and request code, and it does not advance the counter.
                when (bean.permission2) {
                    Manifest.permission.CAMERA -> {
                        // A caller-supplied title wins; the resource string fills in only when the
                        // field is empty, and a failed lookup leaves it empty.
                        if (bean.getTitle().isEmpty()) {
                            bean.setTitle(getStringOrEmpty(context, R.string.sdk_dialog_camera))
                        }
                        // getMsg() returns msg, so this tests whether the message is empty.
                        if (bean.getMsg().isEmpty()) {
                            bean.setMsg(getStringOrEmpty(context, R.string.sdk_dialog_camera_tip))
                        }
                        bean.setRequestCode(reqCode)
                        reqCode++
                    }
                    Manifest.permission.RECORD_AUDIO -> {
                        if (bean.getTitle().isEmpty()) {
                            bean.setTitle(getStringOrEmpty(context, R.string.sdk_dialog_microphone))
                        }
                        if (bean.getMsg().isEmpty()) {
                            bean.setMsg(getStringOrEmpty(context, R.string.sdk_dialog_microphone_tip))
                        }
                        bean.setRequestCode(reqCode)
                        reqCode++
                    }
                    "android.permission.WRITE_EXTERNAL_STORAGE" -> {
                        if (bean.getTitle().isEmpty()) {
                            bean.setTitle(getStringOrEmpty(context, R.string.sdk_dialog_album))
                        }
                        if (bean.getMsg().isEmpty()) {
                            bean.setMsg(getStringOrEmpty(context, R.string.sdk_dialog_album_tip))
                        }
                        bean.setRequestCode(reqCode)
                        reqCode++
                    }
                }
            }
            // The dialog's request code is the counter after numbering: one past the last code
            // given to a bean (2002 in the example above), or 2000 if none matched. The settings
            // request code is fixed at 10002.
            builder.setTitle(title)
                .setRationale(msg)
                .setRequestCode(reqCode)
                .setSettingsRequestCode(10002)
                .setPositiveButton(confirmText)
                .setNegativeButton(cancelText).setPermissions(
                    list.toTypedArray()
                ).build().show()
        }
    }

    override fun handlePermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        callback: PermissionCallback?
    ) {
        // With a null callback, EasyPermissions still processes the results, but the granted and
        // denied lists reach nobody.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, CallbackAdapter(callback))
    }

    /**
     * A host of any other type matches no branch, so no request is made and nothing is thrown. For
     * a platform Fragment, the request goes through its activity.
     */
    override fun showRationale(activityOrFragment: Any, rationale: String, rc: Int, vararg perms: String) {
        when (activityOrFragment) {
            is Activity -> {
                EasyPermissions.requestPermissions(
                    activityOrFragment,
                    rationale,
                    rc,
                    *perms
                )
            }
            is Fragment -> {
                EasyPermissions.requestPermissions(
                    activityOrFragment.activity,
                    rationale,
                    rc,
                    *perms
                )
            }
            is androidx.fragment.app.Fragment -> {
                EasyPermissions.requestPermissions(
                    activityOrFragment,
                    rationale,
                    rc,
                    *perms
                )
            }
        }
    }

    /**
     * Returns true if at least one given permission is permanently denied; an unknown host type
     * yields false instead of throwing.
     */
    override fun hasPermanentlyDenied(activityOrFragment: Any, vararg deniedPermissions: String): Boolean {
        return when (activityOrFragment) {
            is Activity -> {
                EasyPermissions.somePermissionPermanentlyDenied(activityOrFragment, deniedPermissions.toList())
            }
            is Fragment -> {
                EasyPermissions.somePermissionPermanentlyDenied(activityOrFragment.activity, deniedPermissions.toList())
            }
            is androidx.fragment.app.Fragment -> {
                EasyPermissions.somePermissionPermanentlyDenied(activityOrFragment, deniedPermissions.toList())
            }
            else -> {
                false
            }
        }
    }

    override fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        return EasyPermissions.hasPermissions(
            context,
            *permissions
        )
    }

    override fun showAppSettings(activityOrFragment: Any) {
        val builder: AppSettingsDialog.Builder = when (activityOrFragment) {
            is Activity -> {
                AppSettingsDialog.Builder(activityOrFragment)
            }
            is Fragment -> {
                AppSettingsDialog.Builder(activityOrFragment)
            }
            is androidx.fragment.app.Fragment -> {
                AppSettingsDialog.Builder(activityOrFragment)
            }
            else -> {
                throw IllegalStateException("Unknown object: $activityOrFragment")
            }
        }
        builder.build().show()
    }

    override fun requestPermissions(activity: Activity, requestCode: Int, title: String, desc: String, layoutId: Int, itemLayoutId: Int, vararg permissions: PermissionBean) {
        // The beans are not put in the Intent. They are stored in the in-memory DataCache under
        // PermissionActivity.KEY_PERMISSIONS before the activity starts, and a later request
        // overwrites them.
        DataCache.cache(PermissionActivity.KEY_PERMISSIONS, permissions)
        activity.startActivity(Intent(activity, PermissionActivity::class.java)
            .putExtra(PermissionActivity.EXTRA_REQUEST_CODE, requestCode)
            .putExtra(PermissionActivity.EXTRA_TITLE, title)
            .putExtra(PermissionActivity.EXTRA_DESC, desc)
            .putExtra(PermissionActivity.EXTRA_LAYOUT, layoutId)
            .putExtra(PermissionActivity.EXTRA_ITEM_LAYOUT, itemLayoutId))
    }

    /**
     * Returns an empty string for a null context or for any exception from the resource lookup,
     * such as a missing resource id.
     */
    private fun getStringOrEmpty(context: Context?, resID: Int): String {
        return try {
            context?.getString(resID) ?: ""
        } catch (throwable: Throwable) {
            ""
        }
    }
}
