// Stand-in for the sticker kit's resource class R (the kit and its resources are not served): the
// view stub ids are the app's own ids of the same names; the kit's two theme attributes are not
// declared anywhere, so they hold no resource id and a theme leaves the defaults in force.
package com.dorberel.kit.sdk.bitmoji;

public final class R {

  public static final class attr {
    public static final int snapKitBitmojiSearchPillColorShouldRandomize = 0;
    public static final int snapKitBitmojiSearchPillColors = 0;
  }

  public static final class id {
    public static final int snap_kit_bitmoji_create_avatar_view_stub = com.kooky.R.id.snap_kit_bitmoji_create_avatar_view_stub;
    public static final int snap_kit_bitmoji_error_view_stub = com.kooky.R.id.snap_kit_bitmoji_error_view_stub;
    public static final int snap_kit_bitmoji_login_view_stub = com.kooky.R.id.snap_kit_bitmoji_login_view_stub;
    public static final int snap_kit_bitmoji_no_permission_view_stub = com.kooky.R.id.snap_kit_bitmoji_no_permission_view_stub;
    public static final int snap_kit_bitmoji_results_stub = com.kooky.R.id.snap_kit_bitmoji_results_stub;
    public static final int snap_kit_bitmoji_sticker_picker_stub = com.kooky.R.id.snap_kit_bitmoji_sticker_picker_stub;
  }
}
