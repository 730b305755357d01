/*
 * Defines a fixed set of shared crop presets, each holding an id, a width-to-height ratio, a
 * label, two drawable ids, a ratio-lock flag, an optional output size and a primary flag. Platform
 * parents use ids that are multiples of 1000 and have primary set. Their sized children take the
 * ids that follow, while generic ratios use small ids and ORIGINAL, POPULAR and CUSTOM use -2, -1
 * and 0. The three lookup methods map any id in a group to that group's child list, so a parent or
 * any of its children yields the same choices, and unknown ids fall back to the platform list.
 * Identity between presets rests on equals, which compares ids only.
 */
package unnamed;

import com.android.absbase.utils.ResourceUtils;
import com.kooky.R;

public class CropFormat {

	/**
	 * Key read by equals, getSlug and every lookup switch. Two instances with the same id count as
	 * equal, so a new constant needs an id not already taken, plus matching cases in the switches
	 * below.
	 */
	int formatId;
	/**
	 * Drawable resource ids: normalIcon is the unselected look and selectIcon the selected one.
	 * Several children reuse another group's drawables, for example the profile entries that use
	 * the insgram_1_1 pair.
	 */
	int normalIcon;
	/**
	 * Width divided by height, so 4:5 stores 0.8 and 16:9 stores 1.7777778. It is 0 for ORIGINAL
	 * and CUSTOM and 1 for every platform parent. This field is not final, and setRatio can change
	 * it on a shared constant.
	 */
	float ratio;
	String label;
	/**
	 * False for the three special entries, the platform parents, 1:1 and 4:5. True for the other
	 * generic ratios and for every sized child.
	 */
	boolean ratioLocked;
	int selectIcon;
	/**
	 * Fixed output size in pixels. Both values are 0 for entries that only carry a ratio, which is
	 * what isUnsized tests.
	 */
	int width;
	int height;
	/**
	 * Set only on POPULAR and the ten platform parents, which are the entries that head
	 * PLATFORM_FORMATS.
	 */
	boolean primary;

	/**
	 * ResourceUtils.getString runs once, when the class is initialized, and the resulting String
	 * is stored. Resources must therefore be reachable the first time CropFormat is touched, and
	 * labels keep the language active at that moment.
	 */
	public static final CropFormat ORIGINAL = new CropFormat(-2, R.drawable.icon_format_original_normal, 0f,
			ResourceUtils.getString(R.string.crop_original), false, R.drawable.icon_format_original_select, 0, 0, false);
	public static final CropFormat POPULAR = new CropFormat(-1, R.drawable.icon_format_popular, 1f,
			ResourceUtils.getString(R.string.crop_popular), false, R.drawable.icon_format_popular, 0, 0, true);
	public static final CropFormat CUSTOM = new CropFormat(0, R.drawable.icon_edit_crop_free_normal, 0f,
			ResourceUtils.getString(R.string.crop_custom), false, R.drawable.icon_edit_crop_free_select, 0, 0, false);
	/**
	 * Generic ratio ids join the ratio's two terms: 1:1 gives 11, 4:3 gives 43, 16:9 gives 169 and
	 * 9:16 gives 916. Their labels are literal strings, not resource lookups.
	 */
	public static final CropFormat SQUARE_1_1 = new CropFormat(11, R.drawable.icon_format_1_1_normal, 1f, "1:1", false,
			R.drawable.icon_format_1_1_select, 0, 0, false);
	public static final CropFormat PORTRAIT_4_5 = new CropFormat(45, R.drawable.icon_format_4_5_normal, 0.8f, "4:5", false,
			R.drawable.icon_format_4_5_select, 0, 0, false);
	public static final CropFormat LANDSCAPE_4_3 = new CropFormat(43, R.drawable.icon_format_4_3_normal, 4f / 3f, "4:3", true,
			R.drawable.icon_format_4_3_select, 0, 0, false);
	public static final CropFormat LANDSCAPE_2_1 = new CropFormat(21, R.drawable.icon_format_2_1_normal, 2f, "2:1", true,
			R.drawable.icon_format_2_1_select, 0, 0, false);
	public static final CropFormat PORTRAIT_2_3 = new CropFormat(23, R.drawable.icon_format_2_3_normal, 2f / 3f, "2:3", true,
			R.drawable.icon_format_2_3_select, 0, 0, false);
	public static final CropFormat LANDSCAPE_16_9 = new CropFormat(169, R.drawable.icon_format_16_9_normal, 16f / 9f, "16:9", true,
			R.drawable.icon_format_16_9_select, 0, 0, false);
	public static final CropFormat PORTRAIT_9_16 = new CropFormat(916, R.drawable.icon_format_9_16_normal, 9f / 16f, "9:16", true,
			R.drawable.icon_format_9_16_highlight, 0, 0, false);
	public static final CropFormat PORTRAIT_3_4 = new CropFormat(34, R.drawable.icon_format_3_4_normal, 3f / 4f, "3:4", true,
			R.drawable.icon_format_3_4_highlight, 0, 0, false);

	/**
	 * Platform parent with ratio 1 and no output size. Its children below take ids 1001 to 1006,
	 * and ratioFormats, formatsWithOriginal and presetsFor map each of those ids back to this
	 * group's list.
	 */
	public static final CropFormat FACEBOOK = new CropFormat(1000, R.drawable.icon_format_facebook_4_3_normal, 1,
			ResourceUtils.getString(R.string.crop_facebook), false, R.drawable.icon_format_facebook_4_3_select, 0, 0, true);
	/**
	 * Child preset: the ratio equals width over height, here 720 / 720 = 1, and the ratio is
	 * locked.
	 */
	public static final CropFormat FACEBOOK_PROFILE = new CropFormat(1001, R.drawable.icon_format_insgram_1_1_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_profile), true, R.drawable.icon_format_insgram_1_1_select, 720, 720, false);
	public static final CropFormat FACEBOOK_STORIES = new CropFormat(1002, R.drawable.icon_format_9_16_normal, 9f / 16f,
			ResourceUtils.getString(R.string.crop_sub_stories), true, R.drawable.icon_format_9_16_select, 1080, 1920, false);
	/**
	 * The literal 2.5641026 is 800 / 312 rounded to float. LINKEDIN_COVER's 3.6818182 is 729 / 198
	 * and FACEBOOK_EVENT's 1.908397 is 1000 / 524, all computed the same way.
	 */
	public static final CropFormat FACEBOOK_COVER = new CropFormat(1003, R.drawable.icon_format_facebook_cover_normal, 2.5641026f,
			ResourceUtils.getString(R.string.crop_sub_cover), true, R.drawable.icon_format_facebook_cover_select, 800, 312, false);
	public static final CropFormat FACEBOOK_POST = new CropFormat(1004, R.drawable.icon_format_3_4_normal, 4f / 3f,
			ResourceUtils.getString(R.string.crop_sub_post), true, R.drawable.icon_format_3_4_select, 1200, 900, false);
	/**
	 * 320f / 167f is 640 / 334 reduced by 2, so the ratio still matches the stored size.
	 */
	public static final CropFormat FACEBOOK_GROUP = new CropFormat(1005, R.drawable.icon_format_facebook_group_normal, 320f / 167f,
			ResourceUtils.getString(R.string.crop_sub_group), true, R.drawable.icon_format_facebook_group_select, 640, 334, false);
	public static final CropFormat FACEBOOK_EVENT = new CropFormat(1006, R.drawable.icon_format_facebook_event_normal, 1.908397f,
			ResourceUtils.getString(R.string.crop_sub_event), true, R.drawable.icon_format_facebook_event_select, 1000, 524, false);

	public static final CropFormat INSTAGRAM = new CropFormat(2000, R.drawable.icon_format_insgram_4_5_normal, 1,
			ResourceUtils.getString(R.string.crop_instagram), false, R.drawable.icon_format_insgram_4_5_select, 0, 0, true);
	public static final CropFormat INSTAGRAM_PROFILE = new CropFormat(2001, R.drawable.icon_format_insgram_1_1_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_profile), true, R.drawable.icon_format_insgram_1_1_select, 720, 720, false);
	public static final CropFormat INSTAGRAM_STORIES = new CropFormat(2002, R.drawable.icon_format_9_16_normal, 9f / 16f,
			ResourceUtils.getString(R.string.crop_sub_stories), true, R.drawable.icon_format_9_16_select, 1080, 1920, false);
	public static final CropFormat INSTAGRAM_FEED = new CropFormat(2003, R.drawable.icon_format_feed_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_feed), true, R.drawable.icon_format_feed_select, 1200, 1200, false);

	public static final CropFormat TIKTOK = new CropFormat(3000, R.drawable.icon_format_tiktok_2_3_normal, 1,
			ResourceUtils.getString(R.string.crop_tikTok), false, R.drawable.icon_format_tiktok_2_3_select, 0, 0, true);
	public static final CropFormat TIKTOK_FEED = new CropFormat(3001, R.drawable.icon_format_9_16_normal, 9f / 16f,
			ResourceUtils.getString(R.string.crop_sub_feed), true, R.drawable.icon_format_9_16_select, 1080, 1920, false);

	public static final CropFormat LINKEDIN = new CropFormat(4000, R.drawable.icon_format_linkedin_normal, 1,
			ResourceUtils.getString(R.string.crop_linkedin), false, R.drawable.icon_format_linkedin_select, 0, 0, true);
	public static final CropFormat LINKEDIN_PROFILE = new CropFormat(4001, R.drawable.icon_format_linkedin_profile_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_profile), true, R.drawable.icon_format_linkedin_profile_select, 640, 640, false);
	public static final CropFormat LINKEDIN_COVER = new CropFormat(4002, R.drawable.icon_format_linkedin_cover_normal, 3.6818182f,
			ResourceUtils.getString(R.string.crop_sub_cover), true, R.drawable.icon_format_linkedin_cover_select, 729, 198, false);
	public static final CropFormat LINKEDIN_FEED = new CropFormat(4003, R.drawable.icon_format_feed_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_feed), true, R.drawable.icon_format_feed_select, 1200, 1200, false);

	public static final CropFormat TWITTER = new CropFormat(5000, R.drawable.icon_format_twitter_2_1_normal, 1,
			ResourceUtils.getString(R.string.crop_twitter), false, R.drawable.icon_format_twitter_2_1_select, 0, 0, true);
	public static final CropFormat TWITTER_PROFILE = new CropFormat(5001, R.drawable.icon_format_insgram_1_1_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_profile), true, R.drawable.icon_format_insgram_1_1_select, 720, 720, false);
	public static final CropFormat TWITTER_COVER = new CropFormat(5002, R.drawable.icon_format_twitter_cover_normal, 3,
			ResourceUtils.getString(R.string.crop_sub_cover), true, R.drawable.icon_format_twitter_cover_select, 1200, 400, false);

	public static final CropFormat SNAPCHAT = new CropFormat(6000, R.drawable.icon_format_snapchat_normal, 1,
			ResourceUtils.getString(R.string.crop_snapchat), false, R.drawable.icon_format_snapchat_select, 0, 0, true);
	public static final CropFormat SNAPCHAT_STORIES = new CropFormat(6001, R.drawable.icon_format_9_16_normal, 9f / 16f,
			ResourceUtils.getString(R.string.crop_sub_stories), true, R.drawable.icon_format_9_16_select, 1080, 1920, false);

	public static final CropFormat YOUTUBE = new CropFormat(7000, R.drawable.icon_format_youtube_16_9_normal, 1,
			ResourceUtils.getString(R.string.crop_youtube), false, R.drawable.icon_format_youtube_16_9_select, 0, 0, true);
	public static final CropFormat YOUTUBE_PROFILE = new CropFormat(7001, R.drawable.icon_format_insgram_1_1_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_profile), true, R.drawable.icon_format_insgram_1_1_select, 800, 800, false);
	/**
	 * 2569f / 1440f is written out from the size itself, giving about 1.784, and TWITCH_COVER
	 * repeats the same numbers.
	 */
	public static final CropFormat YOUTUBE_COVER = new CropFormat(7002, R.drawable.icon_format_youtube_cover_normal, 2569f / 1440f,
			ResourceUtils.getString(R.string.crop_sub_cover), true, R.drawable.icon_format_youtube_cover_select, 2569, 1440, false);
	public static final CropFormat YOUTUBE_VIDEO = new CropFormat(7003, R.drawable.icon_format_youtube_video_normal, 16f / 9f,
			ResourceUtils.getString(R.string.crop_sub_video), true, R.drawable.icon_format_youtube_video_select, 1280, 720, false);

	public static final CropFormat PINTEREST = new CropFormat(8000, R.drawable.icon_format_pinterest_2_3_normal, 1,
			ResourceUtils.getString(R.string.crop_pinterest), false, R.drawable.icon_format_pinterest_2_3_select, 0, 0, true);
	public static final CropFormat PINTEREST_PROFILE = new CropFormat(8001, R.drawable.icon_format_insgram_1_1_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_profile), true, R.drawable.icon_format_insgram_1_1_select, 720, 720, false);
	public static final CropFormat PINTEREST_SQUARE = new CropFormat(8002, R.drawable.icon_format_linkedin_profile_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_square), true, R.drawable.icon_format_linkedin_profile_select, 600, 600, false);
	public static final CropFormat PINTEREST_SHORT_PIN = new CropFormat(8003, R.drawable.icon_format_pinterest_shortpin_normal, 2f / 3f,
			ResourceUtils.getString(R.string.crop_sub_shortpin), true, R.drawable.icon_format_pinterest_shortpin_select, 600, 900, false);
	/**
	 * 600 / 1260 reduces to 10 / 21, and for the large pin 600 / 1560 reduces to 5 / 13.
	 */
	public static final CropFormat PINTEREST_MEDIUM_PIN = new CropFormat(8004, R.drawable.icon_format_pinterest_middlepin_normal, 10f / 21f,
			ResourceUtils.getString(R.string.crop_sub_mediumpin), true, R.drawable.icon_format_pinterest_mediumpin_select, 600, 1260, false);
	public static final CropFormat PINTEREST_LARGE_PIN = new CropFormat(8005, R.drawable.icon_format_pinterest_largepin_normal, 5f / 13f,
			ResourceUtils.getString(R.string.crop_sub_largepin), true, R.drawable.icon_format_pinterest_largepin_select, 600, 1560, false);

	public static final CropFormat TWITCH = new CropFormat(9000, R.drawable.icon_format_twitch_normal, 1,
			ResourceUtils.getString(R.string.crop_twitch), false, R.drawable.icon_format_twitch_select, 0, 0, true);
	public static final CropFormat TWITCH_PROFILE = new CropFormat(9001, R.drawable.icon_format_insgram_1_1_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_profile), true, R.drawable.icon_format_insgram_1_1_select, 720, 720, false);
	public static final CropFormat TWITCH_COVER = new CropFormat(9002, R.drawable.icon_format_youtube_cover_normal, 2569f / 1440f,
			ResourceUtils.getString(R.string.crop_sub_cover), true, R.drawable.icon_format_youtube_cover_select, 2569, 1440, false);
	public static final CropFormat TWITCH_INFO = new CropFormat(9003, R.drawable.icon_format_linkedin_cover_normal, 3f / 2f,
			ResourceUtils.getString(R.string.crop_sub_info), true, R.drawable.icon_format_linkedin_cover_select, 300, 200, false);

	public static final CropFormat WHATSAPP = new CropFormat(10000, R.drawable.icon_format_whatsapp_normal, 1,
			ResourceUtils.getString(R.string.crop_whatsapp), false, R.drawable.icon_format_whatsapp_select, 0, 0, true);
	public static final CropFormat WHATSAPP_PROFILE = new CropFormat(10001, R.drawable.icon_format_linkedin_profile_normal, 1,
			ResourceUtils.getString(R.string.crop_sub_profile), true, R.drawable.icon_format_linkedin_profile_select, 192, 192, false);

	/**
	 * This array and DEFAULT_FORMATS hold the same eleven entries in the same order but are
	 * separate arrays. presetsFor falls back to this one and the other two lookups fall back to
	 * DEFAULT_FORMATS. The fallback hands out the shared array itself, so a write into a returned
	 * fallback array is seen by every later caller.
	 */
	public static final CropFormat[] PLATFORM_FORMATS = new CropFormat[] { POPULAR, FACEBOOK, INSTAGRAM, TIKTOK, LINKEDIN,
			TWITTER, SNAPCHAT, YOUTUBE, PINTEREST, TWITCH, WHATSAPP };

	public static final CropFormat[] DEFAULT_FORMATS = new CropFormat[] { POPULAR, FACEBOOK, INSTAGRAM, TIKTOK, LINKEDIN,
			TWITTER, SNAPCHAT, YOUTUBE, PINTEREST, TWITCH, WHATSAPP };

	/**
	 * Private, so the static constants here are the only instances. The parameter order is id,
	 * normal icon, ratio, label, ratio lock, select icon, width, height, primary.
	 */
	private CropFormat(int formatId, int normal, float ratio, String label, boolean ratioLocked, int selectIcon, int width,
			int height, boolean primary) {
		this.formatId = formatId;
		normalIcon = normal;
		this.ratio = ratio;
		this.label = label;
		this.ratioLocked = ratioLocked;
		this.selectIcon = selectIcon;
		this.width = width;
		this.height = height;
		this.primary = primary;
	}

	/**
	 * Formats shown for the given format id; the generic ratios come without
	 * Custom or Original.
	 */
	public static CropFormat[] ratioFormats(int platformId) {
		// Each known case builds a new array per call. Every platform case lists the parent id and
		// every child id, so 2000 and 2002 both return the three Instagram children.
		switch (platformId) {
		case 3000:
		case 3001:
			return new CropFormat[] { TIKTOK_FEED };
		case 2000:
		case 2001:
		case 2002:
		case 2003:
			return new CropFormat[] { INSTAGRAM_PROFILE, INSTAGRAM_STORIES, INSTAGRAM_FEED };
		case 1000:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
			return new CropFormat[] { FACEBOOK_PROFILE, FACEBOOK_STORIES, FACEBOOK_COVER, FACEBOOK_POST,
					FACEBOOK_GROUP, FACEBOOK_EVENT };
		case 4000:
		case 4001:
		case 4002:
		case 4003:
			return new CropFormat[] { LINKEDIN_PROFILE, LINKEDIN_COVER, LINKEDIN_FEED };
		case 5000:
		case 5001:
		case 5002:
			return new CropFormat[] { TWITTER_PROFILE, TWITTER_COVER };
		case 6000:
		case 6001:
			return new CropFormat[] { SNAPCHAT_STORIES };
		case 7000:
		case 7001:
		case 7002:
		case 7003:
			return new CropFormat[] { YOUTUBE_PROFILE, YOUTUBE_COVER, YOUTUBE_VIDEO };
		case 8000:
		case 8001:
		case 8002:
		case 8003:
		case 8004:
		case 8005:
			return new CropFormat[] { PINTEREST_PROFILE, PINTEREST_SQUARE, PINTEREST_SHORT_PIN, PINTEREST_MEDIUM_PIN,
					PINTEREST_LARGE_PIN };
		case 9000:
		case 9001:
		case 9002:
		case 9003:
			return new CropFormat[] { TWITCH_PROFILE, TWITCH_COVER, TWITCH_INFO };
		case 10000:
		case 10001:
			return new CropFormat[] { WHATSAPP_PROFILE };
		// POPULAR (-1) and any generic id give the eight generic ratios. ORIGINAL (-2) and CUSTOM
		// (0) are not listed, so they reach default and get DEFAULT_FORMATS.
		case -1:
		case 11:
		case 21:
		case 23:
		case 34:
		case 43:
		case 45:
		case 169:
		case 916:
			return new CropFormat[] { SQUARE_1_1, PORTRAIT_4_5, LANDSCAPE_4_3, LANDSCAPE_2_1, PORTRAIT_2_3,
					LANDSCAPE_16_9, PORTRAIT_9_16, PORTRAIT_3_4 };
		default:
			return DEFAULT_FORMATS;
		}
	}

	/**
	 * Formats shown for the given format id; the generic ratios start with
	 * <strong>Original</strong>.
	 */
	public static CropFormat[] formatsWithOriginal(int platformId) {
		// The platform cases match ratioFormats exactly. Only the generic branch differs, through
		// the added -2 case and the leading ORIGINAL.
		switch (platformId) {
		case 3000:
		case 3001:
			return new CropFormat[] { TIKTOK_FEED };
		case 2000:
		case 2001:
		case 2002:
		case 2003:
			return new CropFormat[] { INSTAGRAM_PROFILE, INSTAGRAM_STORIES, INSTAGRAM_FEED };
		case 1000:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
			return new CropFormat[] { FACEBOOK_PROFILE, FACEBOOK_STORIES, FACEBOOK_COVER, FACEBOOK_POST,
					FACEBOOK_GROUP, FACEBOOK_EVENT };
		case 4000:
		case 4001:
		case 4002:
		case 4003:
			return new CropFormat[] { LINKEDIN_PROFILE, LINKEDIN_COVER, LINKEDIN_FEED };
		case 5000:
		case 5001:
		case 5002:
			return new CropFormat[] { TWITTER_PROFILE, TWITTER_COVER };
		case 6000:
		case 6001:
			return new CropFormat[] { SNAPCHAT_STORIES };
		case 7000:
		case 7001:
		case 7002:
		case 7003:
			return new CropFormat[] { YOUTUBE_PROFILE, YOUTUBE_COVER, YOUTUBE_VIDEO };
		case 8000:
		case 8001:
		case 8002:
		case 8003:
		case 8004:
		case 8005:
			return new CropFormat[] { PINTEREST_PROFILE, PINTEREST_SQUARE, PINTEREST_SHORT_PIN, PINTEREST_MEDIUM_PIN,
					PINTEREST_LARGE_PIN };
		case 9000:
		case 9001:
		case 9002:
		case 9003:
			return new CropFormat[] { TWITCH_PROFILE, TWITCH_COVER, TWITCH_INFO };
		case 10000:
		case 10001:
			return new CropFormat[] { WHATSAPP_PROFILE };
		// Same grouping as ratioFormats plus ORIGINAL (-2), with ORIGINAL placed first in the generic list.
		case -2:
		case -1:
		case 11:
		case 21:
		case 23:
		case 34:
		case 43:
		case 45:
		case 169:
		case 916:
			return new CropFormat[] { ORIGINAL, SQUARE_1_1, PORTRAIT_4_5, LANDSCAPE_4_3, LANDSCAPE_2_1, PORTRAIT_2_3,
					LANDSCAPE_16_9, PORTRAIT_9_16, PORTRAIT_3_4 };
		// CUSTOM's id 0 is not listed here, so it lands in DEFAULT_FORMATS, as it does in
		// ratioFormats.
		default:
			return DEFAULT_FORMATS;
		}
	}

	/** True when both refer to the same preset (same id). */
	public static boolean sameFormat(CropFormat a, CropFormat b) {
		// a == b handles the case where both are null or both are the same constant. A null a with
		// a non-null b gives false through the short-circuit. A null b gives false because equals
		// uses instanceof, which rejects null. Otherwise the result depends on formatId alone.
		return a == b || (a != null && a.equals(b));
	}

	/**
	 * Formats shown for the given format id; the generic ratios start with
	 * Custom.
	 */
	public static CropFormat[] presetsFor(int platformId) {
		// Unlike the other two lookups, the generic list starts with CUSTOM and 4:3, keeps seven
		// ratios and omits PORTRAIT_3_4, and id 0 is listed here. ORIGINAL's -2 is not listed and
		// returns PLATFORM_FORMATS.
		switch (platformId) {
		case 3000:
		case 3001:
			return new CropFormat[] { TIKTOK_FEED };
		case 2000:
		case 2001:
		case 2002:
		case 2003:
			return new CropFormat[] { INSTAGRAM_PROFILE, INSTAGRAM_STORIES, INSTAGRAM_FEED };
		case 1000:
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
			return new CropFormat[] { FACEBOOK_PROFILE, FACEBOOK_STORIES, FACEBOOK_COVER, FACEBOOK_POST,
					FACEBOOK_GROUP, FACEBOOK_EVENT };
		case 4000:
		case 4001:
		case 4002:
		case 4003:
			return new CropFormat[] { LINKEDIN_PROFILE, LINKEDIN_COVER, LINKEDIN_FEED };
		case 5000:
		case 5001:
		case 5002:
			return new CropFormat[] { TWITTER_PROFILE, TWITTER_COVER };
		case 6000:
		case 6001:
			return new CropFormat[] { SNAPCHAT_STORIES };
		case 7000:
		case 7001:
		case 7002:
		case 7003:
			return new CropFormat[] { YOUTUBE_PROFILE, YOUTUBE_COVER, YOUTUBE_VIDEO };
		case 8000:
		case 8001:
		case 8002:
		case 8003:
		case 8004:
		case 8005:
			return new CropFormat[] { PINTEREST_PROFILE, PINTEREST_SQUARE, PINTEREST_SHORT_PIN, PINTEREST_MEDIUM_PIN,
					PINTEREST_LARGE_PIN };
		case 9000:
		case 9001:
		case 9002:
		case 9003:
			return new CropFormat[] { TWITCH_PROFILE, TWITCH_COVER, TWITCH_INFO };
		case 10000:
		case 10001:
			return new CropFormat[] { WHATSAPP_PROFILE };
		// For example, 43 (4:3) and 0 (CUSTOM) both return the same eight-entry list starting with
		// CUSTOM.
		case -1:
		case 0:
		case 11:
		case 21:
		case 23:
		case 34:
		case 43:
		case 45:
		case 169:
		case 916:
			return new CropFormat[] { CUSTOM, LANDSCAPE_4_3, SQUARE_1_1, PORTRAIT_9_16, PORTRAIT_4_5, LANDSCAPE_2_1,
					PORTRAIT_2_3, LANDSCAPE_16_9 };
		default:
			return PLATFORM_FORMATS;
		}
	}

	public int getNormalIcon() {
		return normalIcon;
	}

	/**
	 * 0 for ORIGINAL and CUSTOM, so this value alone does not give a usable width-to-height ratio
	 * for those two.
	 */
	public float getRatio() {
		return ratio;
	}

	public String getLabel() {
		return label;
	}

	public boolean isPrimary() {
		return primary;
	}

	public int getSelectIcon() {
		return selectIcon;
	}

	/** Name key of this format; unknown ids fall back to "1_1". */
	public String getSlug() {
		// Ids -2, -1 and 0 have no case and reach default. ORIGINAL, POPULAR and CUSTOM therefore
		// all report "1_1", the same slug as SQUARE_1_1, so a slug does not identify a preset on
		// its own.
		switch (formatId) {
		case 11:
			return "1_1";
		case 45:
			return "4_5";
		case 34:
			return "3_4";
		case 23:
			return "2_3";
		case 21:
			return "2_1";
		case 43:
			return "4_3";
		case 169:
			return "16_9";
		case 916:
			return "9_16";
		// Platform slugs take the form name or name_child, for example 2002 gives
		// instagram_stories and 8004 gives pinterest_medium_pin.
		case 2000:
			return "instagram";
		case 2001:
			return "instagram_profile";
		case 2002:
			return "instagram_stories";
		case 2003:
			return "instagram_feed";
		case 3000:
			return "tiktok";
		case 3001:
			return "tiktok_feed";
		case 1000:
			return "facebook";
		case 1001:
			return "facebook_profile";
		case 1002:
			return "facebook_stories";
		case 1003:
			return "facebook_cover";
		case 1004:
			return "facebook_post";
		case 1005:
			return "facebook_group";
		case 1006:
			return "facebook_event";
		case 4000:
			return "linkedin";
		case 4001:
			return "linkedin_profile";
		case 4002:
			return "linkedin_cover";
		case 4003:
			return "linkedin_feed";
		case 5000:
			return "twitter";
		case 5001:
			return "twitter_profile";
		case 5002:
			return "twitter_cover";
		case 6000:
			return "snapchat";
		case 6001:
			return "snapchat_stories";
		case 7000:
			return "youtube";
		case 7001:
			return "youtube_profile";
		case 7002:
			return "youtube_cover";
		case 7003:
			return "youtube_video";
		case 8000:
			return "pinterest";
		case 8001:
			return "pinterest_profile";
		case 8002:
			return "pinterest_square";
		case 8003:
			return "pinterest_short_pin";
		case 8004:
			return "pinterest_medium_pin";
		case 8005:
			return "pinterest_large_pin";
		case 9000:
			return "twitch";
		case 9001:
			return "twitch_profile";
		case 9002:
			return "twitch_cover";
		case 9003:
			return "twitch_info";
		case 10000:
			return "whatsapp";
		case 10001:
			return "whatsapp_profile";
		default:
			return "1_1";
		}
	}

	/**
	 * Read this before letting the ratio be changed. The flag is stored as given and nothing in
	 * this class checks it, including setRatio.
	 */
	public boolean isRatioLocked() {
		return ratioLocked;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Writes into a shared static constant, so every holder of that preset sees the new ratio.
	 * Width and height are left as they were, so on a sized child the ratio can stop matching
	 * width over height.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	@Override
	public boolean equals(Object obj) {
		// Only formatId is compared, so label, icons, size and ratio play no part. Any object that
		// is not a CropFormat, including null, gives false.
		return this == obj || (obj instanceof CropFormat && getFormatId() == ((CropFormat) obj).getFormatId());
	}

	/** True when this preset only defines a ratio (no fixed output size). */
	public boolean isUnsized() {
		// True for the platform parents, the generic ratios, ORIGINAL, POPULAR and CUSTOM. In
		// every constant here, width and height are either both zero or both positive.
		return width == 0 && height == 0;
	}

	public int getFormatId() {
		return formatId;
	}

	public int getHeight() {
		return height;
	}
}
