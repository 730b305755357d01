/*
 * Holds integer ids for string resources as static final constants, so other code can name a
 * string such as abc_search_hint instead of writing its raw number. The class has no state and no
 * behaviour; each constant is a compile-time value that the Java compiler copies into any code
 * that reads it.
 */
package com.android.absbase.ad.ac.compat;

/**
 * Final with a private constructor, the class works only as a namespace for the constants below
 * and can be neither extended nor instantiated.
 */
public final class R$string {
	/**
	 * Values rise with the alphabetical order of the names but not one by one: abc_capital_on is
	 * 0x7f110015, and the next entry, abc_search_hint, is 0x7f110020.
	 */
	public static final int abc_action_bar_home_description = 0x7f11000e;
	public static final int abc_action_bar_up_description = 0x7f11000f;
	public static final int abc_action_menu_overflow_description = 0x7f110010;
	public static final int abc_action_mode_done = 0x7f110011;
	public static final int abc_activity_chooser_view_see_all = 0x7f110012;
	public static final int abc_activitychooserview_choose_application = 0x7f110013;
	public static final int abc_capital_off = 0x7f110014;
	public static final int abc_capital_on = 0x7f110015;
	public static final int abc_search_hint = 0x7f110020;
	public static final int abc_searchview_description_clear = 0x7f110021;
	public static final int abc_searchview_description_query = 0x7f110022;
	public static final int abc_searchview_description_search = 0x7f110023;
	public static final int abc_searchview_description_submit = 0x7f110024;
	public static final int abc_searchview_description_voice = 0x7f110025;
	public static final int abc_shareactionprovider_share_with = 0x7f110026;
	public static final int abc_shareactionprovider_share_with_application = 0x7f110027;
	public static final int abc_toolbar_collapse_description = 0x7f110028;
	/**
	 * The common_google_play_services entries run without gaps, from enable_button at 0x7f11010f
	 * to wear_update_text at 0x7f11011d, fifteen ids in a row.
	 */
	public static final int common_google_play_services_enable_button = 0x7f11010f;
	public static final int common_google_play_services_enable_text = 0x7f110110;
	public static final int common_google_play_services_enable_title = 0x7f110111;
	public static final int common_google_play_services_install_button = 0x7f110112;
	public static final int common_google_play_services_install_text = 0x7f110113;
	public static final int common_google_play_services_install_title = 0x7f110114;
	public static final int common_google_play_services_notification_channel_name = 0x7f110115;
	public static final int common_google_play_services_notification_ticker = 0x7f110116;
	public static final int common_google_play_services_unknown_issue = 0x7f110117;
	public static final int common_google_play_services_unsupported_text = 0x7f110118;
	public static final int common_google_play_services_update_button = 0x7f110119;
	public static final int common_google_play_services_update_text = 0x7f11011a;
	public static final int common_google_play_services_update_title = 0x7f11011b;
	public static final int common_google_play_services_updating_text = 0x7f11011c;
	public static final int common_google_play_services_wear_update_text = 0x7f11011d;
	public static final int common_open_on_phone = 0x7f11011e;
	public static final int common_signin_button_text = 0x7f11011f;
	public static final int common_signin_button_text_long = 0x7f110120;
	public static final int s1 = 0x7f11043d;
	public static final int s2 = 0x7f11043e;
	public static final int s3 = 0x7f11043f;
	public static final int s4 = 0x7f110440;
	public static final int s5 = 0x7f110441;
	public static final int s6 = 0x7f110442;
	public static final int s7 = 0x7f110443;
	/**
	 * Because these are compile-time constants, a changed value here reaches classes already
	 * compiled against the old one only after they are recompiled.
	 */
	public static final int search_menu_title = 0x7f110453;
	public static final int status_bar_notification_info_overflow = 0x7f110483;

	/**
	 * This constructor is the only one and it is private, so no code outside the class can create
	 * an instance.
	 */
	private R$string() {
	}
}
