package com.android.permissions.compat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

/**
 * Asks for runtime permissions and reports grant and denial. The default methods are the names
 * the screens call; each goes to one of the abstract ones.
 */
public interface PermissionHelper extends PermissionChecker {
  int REQUEST_CODE_DEFAULT = 1;

  void showSettingsDialog(Object activityOrFragment, int rationale, String title, String msg,
      int confirmText, int cancelText, PermissionBean[] permissionsList);

  void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults,
      PermissionCallback callback);

  void showRationale(Object activityOrFragment, String rationale, int rc, String... perms);

  boolean hasPermanentlyDenied(Object activityOrFragment, String... deniedPermissions);

  boolean hasPermissions(Context context, String... permissions);

  void showAppSettings(Object activityOrFragment);

  /**
   * Lists the beans in {@code layoutId} (a DialogLayout, rows of {@code itemLayoutId}), asks for
   * their permissions and broadcasts the outcome through PermissionManager.
   */
  void requestPermissions(Activity activity, int requestCode, String title, String desc,
      int layoutId, int itemLayoutId, PermissionBean... permissions);

  @Override
  default boolean hasPermission(Context context, String permission) {
    return hasPermissions(context, permission);
  }

  default void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults, PermissionCallback callback) {
    handlePermissionsResult(requestCode, permissions, grantResults, callback);
  }

  default void handleRequestResult(int requestCode, String[] permissions, int[] grantResults,
      PermissionCallback callback) {
    handlePermissionsResult(requestCode, permissions, grantResults, callback);
  }

  default void requestPermissions(Object activityOrFragment, String rationale, int rc,
      String... perms) {
    showRationale(activityOrFragment, rationale, rc, perms);
  }

  default void requestWithRationale(Object activityOrFragment, String rationale, int rc,
      String... perms) {
    showRationale(activityOrFragment, rationale, rc, perms);
  }

  /** Asks again with no rationale text. */
  default void requestPermissions(Object activityOrFragment, String... perms) {
    showRationale(activityOrFragment, "", REQUEST_CODE_DEFAULT, perms);
  }

  /** Location in the background, for a device whose location provider is off. */
  default void requestBackgroundLocation(Activity activity) {
    showRationale(activity, "", REQUEST_CODE_DEFAULT, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
  }

  default boolean somePermissionPermanentlyDenied(Object activityOrFragment, String... perms) {
    return hasPermanentlyDenied(activityOrFragment, perms);
  }

  default boolean isPermanentlyDenied(Object activityOrFragment, String... perms) {
    return hasPermanentlyDenied(activityOrFragment, perms);
  }

  default void showAppSettingsDialog(Object activityOrFragment) {
    showAppSettings(activityOrFragment);
  }

  default void openAppSettings(Object activityOrFragment) {
    showAppSettings(activityOrFragment);
  }
}
