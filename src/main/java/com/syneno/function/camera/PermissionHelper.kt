/*
 * Answers whether a permission is granted by delegating to the PermissionChecker that
 * PermissionManager.helper supplies when this object is first used.
 */
package com.syneno.function.camera

import android.content.Context
import com.android.permissions.compat.PermissionChecker
import com.android.permissions.compat.PermissionManager

object PermissionHelper {

    private var flag = true

    private val permissionChecker: PermissionChecker =
        PermissionManager.helper

    fun hasPermission(context: Context, permission: String): Boolean {
        return permissionChecker.hasPermission(context, permission)
    }
}
