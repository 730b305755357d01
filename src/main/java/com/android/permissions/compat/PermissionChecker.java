package com.android.permissions.compat;

import android.content.Context;

/**
 * The one-permission check; every {@link PermissionHelper} is one.
 */
public interface PermissionChecker {
  boolean hasPermission(Context context, String permission);
}
