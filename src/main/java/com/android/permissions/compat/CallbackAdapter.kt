/*
 * Adapts the library's EasyPermissions.PermissionCallbacks to this package's PermissionCallback by
 * forwarding each of the three result calls unchanged to the wrapped callback. A null callback
 * turns every call into a no-op.
 */
package com.android.permissions.compat

import pub.devrel.easypermissions.EasyPermissions

class CallbackAdapter(private val callback: PermissionCallback?) : EasyPermissions.PermissionCallbacks {
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        callback?.onPermissionsGranted(requestCode, perms)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        callback?.onPermissionsDenied(requestCode, perms)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        callback?.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }
}
