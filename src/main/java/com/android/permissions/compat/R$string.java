/*
 * Holds int constants for named strings, grouped by name prefix. Each field is a public static
 * final int with a constant initializer, so code that reads one may copy its value into itself
 * rather than read the field when it runs. The class keeps no state and has no methods, and its
 * constructor is private, so no instance is ever made.
 */
package com.android.permissions.compat;

public final class R$string {

  /**
   * The 27 abc_ entries from here on take consecutive values from 2131820558 to 2131820584, with
   * no gaps, in the order they are declared.
   */
  public static final int abc_action_bar_home_description = 2131820558;

  public static final int abc_action_bar_up_description = 2131820559;

  public static final int abc_action_menu_overflow_description = 2131820560;

  public static final int abc_action_mode_done = 2131820561;

  public static final int abc_activity_chooser_view_see_all = 2131820562;

  public static final int abc_activitychooserview_choose_application = 2131820563;

  public static final int abc_capital_off = 2131820564;

  public static final int abc_capital_on = 2131820565;

  public static final int abc_menu_alt_shortcut_label = 2131820566;

  public static final int abc_menu_ctrl_shortcut_label = 2131820567;

  public static final int abc_menu_delete_shortcut_label = 2131820568;

  public static final int abc_menu_enter_shortcut_label = 2131820569;

  public static final int abc_menu_function_shortcut_label = 2131820570;

  public static final int abc_menu_meta_shortcut_label = 2131820571;

  public static final int abc_menu_shift_shortcut_label = 2131820572;

  public static final int abc_menu_space_shortcut_label = 2131820573;

  public static final int abc_menu_sym_shortcut_label = 2131820574;

  public static final int abc_prepend_shortcut_label = 2131820575;

  public static final int abc_search_hint = 2131820576;

  public static final int abc_searchview_description_clear = 2131820577;

  public static final int abc_searchview_description_query = 2131820578;

  public static final int abc_searchview_description_search = 2131820579;

  public static final int abc_searchview_description_submit = 2131820580;

  public static final int abc_searchview_description_voice = 2131820581;

  public static final int abc_shareactionprovider_share_with = 2131820582;

  public static final int abc_shareactionprovider_share_with_application = 2131820583;

  public static final int abc_toolbar_collapse_description = 2131820584;

  public static final int app_name = 2131820654;

  /**
   * The two rationale entries sit next to each other, at 2131821613 and 2131821614.
   */
  public static final int rationale_ask = 2131821613;

  public static final int rationale_ask_again = 2131821614;

  /**
   * The sdk_dialog entries come in pairs of a name and a matching _tip name, six values in a row
   * from 2131821643 to 2131821648.
   */
  public static final int sdk_dialog_album = 2131821643;

  public static final int sdk_dialog_album_tip = 2131821644;

  public static final int sdk_dialog_camera = 2131821645;

  public static final int sdk_dialog_camera_tip = 2131821646;

  public static final int sdk_dialog_microphone = 2131821647;

  public static final int sdk_dialog_microphone_tip = 2131821648;

  public static final int search_menu_title = 2131821651;

  public static final int status_bar_notification_info_overflow = 2131821699;

  public static final int title_settings_dialog = 2131821732;

  /**
   * The private constructor leaves the class usable only through its static fields.
   */
  private R$string() {
  }
}
