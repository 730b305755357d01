package com.android.permissions.compat;

import java.util.List;

/**
 * Receives the outcome of a permission request made through {@link PermissionHelper}. An activity
 * already has onRequestPermissionsResult, so it implements only the other two.
 */
public interface PermissionCallback {
  void onPermissionsGranted(int requestCode, List<String> perms);

  void onPermissionsDenied(int requestCode, List<String> perms);

  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
