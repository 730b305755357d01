/*
 * Builds the fixed entries of the editing screens' bottom bars: tab lists of
 * BottomTabView.TabItem, tool lists of DynamicItem, color presets of MakeItem<String[]>, and two
 * maps of default slider and alpha values. Apart from its singleton instance the class has no
 * fields, so its methods can be called in any order. Each call builds a new list, new items and
 * new color arrays. The int passed last to each TabItem and DynamicItem, and the type passed to
 * each MakeItem, are the numbers that link these lists. For example, makeupBaseTools offers 106
 * and 107, which are the type values of foundationColors and blushColors, and alphaDefaults is
 * keyed by such type values.
 */
package unnamed;

import com.kooky.R;
import com.syneno.ui.view.BottomTabView;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.collections.CollectionsKt;

/**
 * 聚合美颜、美妆、抠图、涂鸦、背景、边框和文字等工具配置。
 */
public final class EditTabConfig {

    /**
     * Single shared instance. The constructor is private, so this is the only way to reach the
     * methods. None of them reads or writes a field, so sharing one instance carries no mutable
     * state between callers.
     */
    public static final EditTabConfig instance = new EditTabConfig();

    /**
     * Private, so code outside the class cannot create a second instance. There is nothing to
     * initialize.
     */
    private EditTabConfig() { }

    /**
     * Two tabs with ids 8001 and 8002, in that order. Both icons reuse sculpt-eye drawables, so
     * the label and the id are what tell the two tabs apart.
     */
    public ArrayList<BottomTabView.TabItem> personalSpaceTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.personal_sapce_moment_title,
                R.drawable.icon_retouch_sculpt_eye_stretch,
                8001), new BottomTabView.TabItem(
                R.string.personal_sapce_profile_title,
                R.drawable.icon_retouch_sculpt_eye_distance,
                8002));
    }

    /**
     * Five tabs with ids 9001 to 9005 in list order. All five share one drawable, so only the
     * label resource and the id differ between entries.
     */
    public ArrayList<BottomTabView.TabItem> horoscopeTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.horoscope_title_today,
                R.drawable.icon_retouch_sculpt_eye_stretch,
                9001), new BottomTabView.TabItem(
                R.string.horoscope_title_tomorrow,
                R.drawable.icon_retouch_sculpt_eye_stretch,
                9002), new BottomTabView.TabItem(
                R.string.horoscope_title_week,
                R.drawable.icon_retouch_sculpt_eye_stretch,
                9003), new BottomTabView.TabItem(
                R.string.horoscope_title_month,
                R.drawable.icon_retouch_sculpt_eye_stretch,
                9004), new BottomTabView.TabItem(
                R.string.horoscope_title_year,
                R.drawable.icon_retouch_sculpt_eye_stretch,
                9005));
    }

    /**
     * Brush and eraser tabs with ids 3 and 4. colorPickTabs, brushEraserTabs and cutoutTools reuse
     * these same numbers, so an id picks out an entry only within the list it was read from.
     */
    public ArrayList<BottomTabView.TabItem> doodleTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.action_tip_brush,
                R.drawable.icon_edit_doodle_doodle,
                3), new BottomTabView.TabItem(
                R.string.beauty_eraser,
                R.drawable.icon_edit_doodle_eraser,
                4));
    }

    /**
     * Same ids 3 and 4 and the same eraser entry as doodleTabs. Only the first tab's label and
     * icon differ, so a handler keyed on id alone treats the color tab and the brush tab alike.
     */
    public ArrayList<BottomTabView.TabItem> colorPickTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.tab_color,
                R.drawable.gird_icon_colour,
                3), new BottomTabView.TabItem(
                R.string.beauty_eraser,
                R.drawable.icon_edit_doodle_eraser,
                4));
    }

    /**
     * Back tab 3000 followed by background tab 3002. textTabs and borderTabs also begin with 3000,
     * and 3001 appears in no list here.
     */
    public ArrayList<BottomTabView.TabItem> backgroundTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                3000), new BottomTabView.TabItem(
                R.string.collage_background,
                R.drawable.icon_edit_background,
                3002));
    }

    /**
     * DynamicItem takes a label resource, two drawables and an id. Each tool here passes two
     * different drawables, unlike the makeup, color, accessory and sculpt lists, which pass one
     * drawable twice. Ids 3 and 4 match the doodle tab ids, and 5 follows them for the preview
     * entry.
     */
    public ArrayList<DynamicItem> cutoutTools() {
        return CollectionsKt.arrayListOf(new DynamicItem(
                R.string.cutout_edit_bottom_brush,
                R.drawable.icon_edit_doodle_doodle,
                R.drawable.icon_edit_cutout_doodle_highlight,
                3), new DynamicItem(
                R.string.cutout_edit_bottom_eraser,
                R.drawable.icon_edit_doodle_eraser,
                R.drawable.icon_cutout_eraser_highlight,
                4), new DynamicItem(
                R.string.cutout_edit_bottom_preview,
                R.drawable.icon_cutout_preview_normal,
                R.drawable.icon_cutout_preview_on_highlight,
                5));
    }

    /**
     * Each entry passes an icon drawable as the first MakeItem argument, where the other color
     * lists pass 0, and 0 as the second argument. Type 18 is not a key of alphaDefaults, so a
     * lookup there for these presets returns null.
     */
    public ArrayList<MakeItem<String[]>> hairColors() {
        // Every entry uses type 18 and a one-color array. The codes run A1 to A4, B1 to B6 and C1
        // to C6, each unique in this list, and none needs buying.
        return CollectionsKt.arrayListOf(
                new MakeItem<>(
                        R.drawable.icon_hair_01, 0,
                        new String[]{"#159c32"},
                        18, "A1", false),
                new MakeItem<>(
                        R.drawable.icon_hair_02, 0,
                        new String[]{"#48b762"},
                        18, "A2", false),
                new MakeItem<>(
                        R.drawable.icon_hair_03, 0,
                        new String[]{"#48b78c"},
                        18, "A3", false),
                new MakeItem<>(
                        R.drawable.icon_hair_04, 0,
                        new String[]{"#65b748"},
                        18, "A4", false),
                new MakeItem<>(
                        R.drawable.icon_hair_05, 0,
                        new String[]{"#48abb7"},
                        18, "B1", false),
                new MakeItem<>(
                        R.drawable.icon_hair_06, 0,
                        new String[]{"#4881b7"},
                        18, "B2", false),
                new MakeItem<>(
                        R.drawable.icon_hair_07, 0,
                        new String[]{"#4862b7"},
                        18, "B3", false),
                new MakeItem<>(
                        R.drawable.icon_hair_08, 0,
                        new String[]{"#8948b7"},
                        18, "B4", false),
                new MakeItem<>(
                        R.drawable.icon_hair_09, 0,
                        new String[]{"#5f48b7"},
                        18, "B5", false),
                new MakeItem<>(
                        R.drawable.icon_hair_10, 0,
                        new String[]{"#b7488e"},
                        18, "B6", false),
                new MakeItem<>(
                        R.drawable.icon_hair_11, 0,
                        new String[]{"#a6103b"},
                        18, "C1", false),
                new MakeItem<>(
                        R.drawable.icon_hair_12, 0,
                        new String[]{"#b74852"},
                        18, "C2", false),
                new MakeItem<>(
                        R.drawable.icon_hair_13, 0,
                        new String[]{"#b75548"},
                        18, "C3", false),
                new MakeItem<>(
                        R.drawable.icon_hair_14, 0,
                        new String[]{"#af5333"},
                        18, "C4", false),
                new MakeItem<>(
                        R.drawable.icon_hair_15, 0,
                        new String[]{"#b76c48"},
                        18, "C5", false),
                new MakeItem<>(
                        R.drawable.icon_hair_16, 0,
                        new String[]{"#b78748"},
                        18, "C6", false));
    }

    /**
     * Ids are 0, 1, 6 and 2 in list order, so position and id part ways from the third entry on.
     * The speed entry at index 2 has id 6, and the remove entry at index 3 has id 2. Code must
     * match on the id, not on the index.
     */
    public ArrayList<DynamicItem> animatePathTools() {
        return CollectionsKt.arrayListOf(new DynamicItem(
                R.string.edit_bottom_path,
                R.drawable.icon_edit_animate_path_normal,
                R.drawable.icon_edit_animate_path_highlight,
                0), new DynamicItem(
                R.string.edit_bottom_anchor,
                R.drawable.icon_edit_animate_anchor_normal,
                R.drawable.icon_edit_animate_anchor_highlight,
                1), new DynamicItem(
                R.string.edit_bottom_speed,
                R.drawable.icon_edit_animate_speed_normal,
                R.drawable.icon_edit_animate_speed_highlight,
                6), new DynamicItem(
                R.string.edit_bottom_remove,
                R.drawable.icon_edit_delete,
                R.drawable.icon_edit_animate_delete_highlight,
                2));
    }

    /**
     * Back tab 3000, then font 4001 and background 4002. The background label and icon are the
     * same resources that backgroundTabs pairs with id 3002, so only the id separates the two
     * bars' background entries.
     */
    public ArrayList<BottomTabView.TabItem> textTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                3000), new BottomTabView.TabItem(
                R.string.edit_text_font,
                R.drawable.icon_edit_text,
                4001), new BottomTabView.TabItem(
                R.string.collage_background,
                R.drawable.icon_edit_background,
                4002));
    }

    /**
     * Back entry 100, then foundation 106 and blush 107. These equal the MakeItem type values in
     * foundationColors and blushColors. Each entry passes its drawable twice.
     */
    public ArrayList<DynamicItem> makeupBaseTools() {
        return CollectionsKt.arrayListOf(new DynamicItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                R.drawable.icon_edit_back,
                100), new DynamicItem(
                R.string.makeup_sub_foundation,
                R.drawable.icon_makeup_foundation,
                R.drawable.icon_makeup_foundation,
                106), new DynamicItem(
                R.string.makeup_sub_blush,
                R.drawable.icon_makeup_blush,
                R.drawable.icon_makeup_blush,
                107));
    }

    /**
     * Back entry 100, then eyeshadow 108 and eyelashes 109. These match the type values of
     * eyeshadowColors and eyelashColors, and both are keys of alphaDefaults with value 1.0.
     */
    public ArrayList<DynamicItem> makeupEyeTools() {
        return CollectionsKt.arrayListOf(new DynamicItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                R.drawable.icon_edit_back,
                100), new DynamicItem(
                R.string.makeup_sub_eyeshadow,
                R.drawable.icon_makeup_eyeshadow,
                R.drawable.icon_makeup_eyeshadow,
                108), new DynamicItem(
                R.string.makeup_sub_eyelashes,
                R.drawable.icon_makeup_eyelashes,
                R.drawable.icon_makeup_eyelashes,
                109));
    }

    /**
     * Twelve single-color presets of type 109, with codes A1 to A4, B1 to B6, C1 and C2. Both
     * resource arguments are 0, so these entries name no drawable. Each color is a # followed by
     * six hex digits, like every color string in this class.
     */
    public ArrayList<MakeItem<String[]>> eyelashColors() {
        return CollectionsKt.arrayListOf(
                new MakeItem<>(0, 0, new String[]{"#501d0b"}, 109, "A1", false),
                new MakeItem<>(0, 0, new String[]{"#370f0f"}, 109, "A2", false),
                new MakeItem<>(0, 0, new String[]{"#4b0925"}, 109, "A3", false),
                new MakeItem<>(0, 0, new String[]{"#510a4b"}, 109, "A4", false),
                new MakeItem<>(0, 0, new String[]{"#0e0a4b"}, 109, "B1", false),
                new MakeItem<>(0, 0, new String[]{"#180a4b"}, 109, "B2", false),
                new MakeItem<>(0, 0, new String[]{"#0a354b"}, 109, "B3", false),
                new MakeItem<>(0, 0, new String[]{"#0c504b"}, 109, "B4", false),
                new MakeItem<>(0, 0, new String[]{"#47500b"}, 109, "B5", false),
                new MakeItem<>(0, 0, new String[]{"#37340f"}, 109, "B6", false),
                new MakeItem<>(0, 0, new String[]{"#000000"}, 109, "C1", false),
                new MakeItem<>(0, 0, new String[]{"#ffffff"}, 109, "C2", false));
    }

    /**
     * Six presets of type 108 with codes A1 to A6. Each carries three color strings instead of
     * one, so code that reads the array cannot assume a single element. Every entry here has
     * exactly three, at indices 0 to 2.
     */
    public ArrayList<MakeItem<String[]>> eyeshadowColors() {
        return CollectionsKt.arrayListOf(
                new MakeItem<>(0, 0, new String[]{"#45c691", "#a51278", "#62a9f4"},
                        108, "A1", false),
                new MakeItem<>(0, 0, new String[]{"#951968", "#aa0740", "#d2721c"},
                        108, "A2", false),
                new MakeItem<>(0, 0, new String[]{"#dddd64", "#f66676", "#a23258"},
                        108, "A3", false),
                new MakeItem<>(0, 0, new String[]{"#85aae6", "#824cd4", "#c3256a"},
                        108, "A4", false),
                new MakeItem<>(0, 0, new String[]{"#a8d6f0", "#358dba", "#2e6b83"},
                        108, "A5", false),
                new MakeItem<>(0, 0, new String[]{"#f2db8a", "#8a95ed", "#e52979"},
                        108, "A6", false));
    }

    /**
     * Ten single-color presets of type 107. The codes jump from A5 to B1 to C1, so they are
     * labels, not a dense sequence. For example, index 5 holds B1 and index 6 holds C1.
     */
    public ArrayList<MakeItem<String[]>> blushColors() {
        return CollectionsKt.arrayListOf(
                new MakeItem<>(0, 0, new String[]{"#fac9a8"}, 107, "A1", false),
                new MakeItem<>(0, 0, new String[]{"#fabba1"}, 107, "A2", false),
                new MakeItem<>(0, 0, new String[]{"#d6675c"}, 107, "A3", false),
                new MakeItem<>(0, 0, new String[]{"#df827f"}, 107, "A4", false),
                new MakeItem<>(0, 0, new String[]{"#e1878a"}, 107, "A5", false),
                new MakeItem<>(0, 0, new String[]{"#fc7825"}, 107, "B1", false),
                new MakeItem<>(0, 0, new String[]{"#fa6e71"}, 107, "C1", false),
                new MakeItem<>(0, 0, new String[]{"#e783a5"}, 107, "C2", false),
                new MakeItem<>(0, 0, new String[]{"#e064ad"}, 107, "C3", false),
                new MakeItem<>(0, 0, new String[]{"#d25080"}, 107, "C4", false));
    }

    /**
     * Eight presets of type 106, with codes A1 to A4 and B1 to B4, each a pair of color strings.
     * 106 has no entry in alphaDefaults, so an alpha lookup for these presets returns null.
     */
    public ArrayList<MakeItem<String[]>> foundationColors() {
        return CollectionsKt.arrayListOf(
                new MakeItem<>(0, 0, new String[]{"#fddbc1", "#f4e1d2"},
                        106, "A1", false),
                new MakeItem<>(0, 0, new String[]{"#fbc49d", "#f5d3c4"},
                        106, "A2", false),
                new MakeItem<>(0, 0, new String[]{"#f3b282", "#f6c7a9"},
                        106, "A3", false),
                new MakeItem<>(0, 0, new String[]{"#ed9d63", "#f2ae8c"},
                        106, "A4", false),
                new MakeItem<>(0, 0, new String[]{"#9f5722", "#de9565"},
                        106, "B1", false),
                new MakeItem<>(0, 0, new String[]{"#68330c", "#c27347"},
                        106, "B2", false),
                new MakeItem<>(0, 0, new String[]{"#5c2904", "#bc7041"},
                        106, "B3", false),
                new MakeItem<>(0, 0, new String[]{"#3b1b04", "#9b4b1a"},
                        106, "B4", false));
    }

    /**
     * Back 100, color 6001 and eraser 6002. colorEraserTools repeats these same labels and
     * drawables with ids 6003 to 6005, so only the ids tell which of the two lists an entry came
     * from.
     */
    public ArrayList<DynamicItem> colorTools() {
        return CollectionsKt.arrayListOf(new DynamicItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                R.drawable.icon_edit_back,
                100), new DynamicItem(
                R.string.tab_color,
                R.drawable.icon_makeup_colour,
                R.drawable.icon_makeup_colour,
                6001), new DynamicItem(
                R.string.beauty_eraser,
                R.drawable.icon_edit_doodle_eraser,
                R.drawable.icon_edit_doodle_eraser,
                6002));
    }

    /**
     * Same three labels and drawables as colorTools. Here even the back entry carries its own id,
     * 6003, instead of the 100 that the makeup, accessory and sculpt back entries share.
     */
    public ArrayList<DynamicItem> colorEraserTools() {
        return CollectionsKt.arrayListOf(new DynamicItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                R.drawable.icon_edit_back,
                6003), new DynamicItem(
                R.string.tab_color,
                R.drawable.icon_makeup_colour,
                R.drawable.icon_makeup_colour,
                6004), new DynamicItem(
                R.string.beauty_eraser,
                R.drawable.icon_edit_doodle_eraser,
                R.drawable.icon_edit_doodle_eraser,
                6005));
    }

    /**
     * Back 100, then ids 110 to 113 in list order. The icons reuse sculpt drawables, and the last
     * two entries share one, so their labels and ids are what differ.
     */
    public ArrayList<DynamicItem> accessoryTools() {
        return CollectionsKt.arrayListOf(new DynamicItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                R.drawable.icon_edit_back,
                100), new DynamicItem(
                R.string.makeup_sub_glasses,
                R.drawable.icon_retouch_sculpt_face,
                R.drawable.icon_retouch_sculpt_face,
                110), new DynamicItem(
                R.string.makeup_sub_headband,
                R.drawable.icon_retouch_sculpt_eye,
                R.drawable.icon_retouch_sculpt_eye,
                111), new DynamicItem(
                R.string.makeup_sub_necklace,
                R.drawable.icon_retouch_sculpt_nose,
                R.drawable.icon_retouch_sculpt_nose,
                112), new DynamicItem(
                R.string.makeup_sub_earrings,
                R.drawable.icon_retouch_sculpt_nose,
                R.drawable.icon_retouch_sculpt_nose,
                113));
    }

    /**
     * Back 100, then ids 101 to 105 in list order. The sculpt sub-tab lists below all start with
     * the same back id 100, while their own ids sit in the 1001 to 1020 range.
     */
    public ArrayList<DynamicItem> sculptTools() {
        return CollectionsKt.arrayListOf(new DynamicItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                R.drawable.icon_edit_back,
                100), new DynamicItem(
                R.string.beauty_sculpt_face,
                R.drawable.icon_retouch_sculpt_face,
                R.drawable.icon_retouch_sculpt_face,
                101), new DynamicItem(
                R.string.beauty_sculpt_eye,
                R.drawable.icon_retouch_sculpt_eye,
                R.drawable.icon_retouch_sculpt_eye,
                102), new DynamicItem(
                R.string.beauty_sculpt_nose,
                R.drawable.icon_retouch_sculpt_nose,
                R.drawable.icon_retouch_sculpt_nose,
                103), new DynamicItem(
                R.string.beauty_sculpt_eyebrow,
                R.drawable.icon_retouch_sculpt_eyebrow,
                R.drawable.icon_retouch_sculpt_eyebrow,
                104), new DynamicItem(
                R.string.beauty_sculpt_lip,
                R.drawable.icon_retouch_sculpt_lip,
                R.drawable.icon_retouch_sculpt_lip,
                105));
    }

    /**
     * Back 100, then 1001 to 1003. Each of these three ids has a default of 50 in
     * sculptDefaultValues.
     */
    public ArrayList<BottomTabView.TabItem> eyeSculptTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                100), new BottomTabView.TabItem(
                R.string.beauty_sculpt_eye_size,
                R.drawable.gird_icon_size,
                1001), new BottomTabView.TabItem(
                R.string.beauty_sculpt_eye_stretch,
                R.drawable.icon_retouch_sculpt_eye_stretch,
                1002), new BottomTabView.TabItem(
                R.string.beauty_sculpt_eye_distance,
                R.drawable.icon_retouch_sculpt_eye_distance,
                1003));
    }

    /**
     * Back 100, then 1010 to 1014, five ids that sculptDefaultValues all sets to 50. 1009 appears
     * in no list or map here.
     */
    public ArrayList<BottomTabView.TabItem> eyebrowTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                100), new BottomTabView.TabItem(
                R.string.beauty_sculpt_eyebrow_volume,
                R.drawable.gird_icon_size,
                1010), new BottomTabView.TabItem(
                R.string.beauty_sculpt_eyebrow_lift,
                R.drawable.icon_retouch_sculpt_eyebrow_lift,
                1011), new BottomTabView.TabItem(
                R.string.beauty_sculpt_eye_distance,
                R.drawable.icon_retouch_sculpt_eyebrow_distance,
                1012), new BottomTabView.TabItem(
                R.string.beauty_sculpt_eyebrow_tilt,
                R.drawable.icon_retouch_sculpt_eyebrow_tilt,
                1013), new BottomTabView.TabItem(
                R.string.beauty_sculpt_eyebrow_shape,
                R.drawable.icon_retouch_sculpt_eyebrow_shape,
                1014));
    }

    /**
     * Back 100, then 1005 to 1008. 1004 lies between the eye and nose ranges and is used by no
     * list or default here.
     */
    public ArrayList<BottomTabView.TabItem> noseSculptTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                100), new BottomTabView.TabItem(
                R.string.beauty_sculpt_eye_size,
                R.drawable.gird_icon_size,
                1005), new BottomTabView.TabItem(
                R.string.beauty_sculpt_nose_length,
                R.drawable.icon_retouch_sculpt_nose_length,
                1006), new BottomTabView.TabItem(
                R.string.beauty_sculpt_nose_width,
                R.drawable.icon_retouch_sculpt_nose_width,
                1007), new BottomTabView.TabItem(
                R.string.beauty_sculpt_nose_bridge,
                R.drawable.icon_retouch_sculpt_nose_nose,
                1008));
    }

    /**
     * Back 100, then 1015 to 1018. These are the four keys that sculptDefaultValues writes twice.
     */
    public ArrayList<BottomTabView.TabItem> lipSculptTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                100), new BottomTabView.TabItem(
                R.string.beauty_sculpt_eye_size,
                R.drawable.gird_icon_size,
                1015), new BottomTabView.TabItem(
                R.string.beauty_sculpt_lip_position,
                R.drawable.icon_retouch_sculpt_lip_position,
                1016), new BottomTabView.TabItem(
                R.string.beauty_sculpt_lip_upper,
                R.drawable.icon_retouch_sculpt_lip_upper,
                1017), new BottomTabView.TabItem(
                R.string.beauty_sculpt_lip_lower,
                R.drawable.icon_retouch_sculpt_lip_lower,
                1018));
    }

    /**
     * Back 100, then 1019 and 1020, the two highest sculpt ids. Both get a default of 50.
     */
    public ArrayList<BottomTabView.TabItem> chinSculptTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                100), new BottomTabView.TabItem(
                R.string.beauty_tab_item_chin,
                R.drawable.icon_retouch_sculpt_face_chin,
                1019), new BottomTabView.TabItem(
                R.string.beauty_tab_item_face,
                R.drawable.icon_retouch_sculpt_face_width,
                1020));
    }

    /**
     * Back tab 10000, then brush tab 3. The back id differs from the 100, 3000 and 6003 used
     * elsewhere, so a back id alone separates the brush bars from the others.
     */
    public ArrayList<BottomTabView.TabItem> brushTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                10000), new BottomTabView.TabItem(
                R.string.action_tip_brush,
                R.drawable.icon_edit_doodle_doodle,
                3));
    }

    /**
     * brushTabs plus eraser tab 4, with the shared entries in the same order. Indices 0 and 1
     * therefore hold the same ids in both lists, and only index 2 is new.
     */
    public ArrayList<BottomTabView.TabItem> brushEraserTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                10000), new BottomTabView.TabItem(
                R.string.action_tip_brush,
                R.drawable.icon_edit_doodle_doodle,
                3), new BottomTabView.TabItem(
                R.string.beauty_eraser,
                R.drawable.icon_edit_doodle_eraser,
                4));
    }

    /**
     * Back 3000, then 7001 and 7002 for the frame and fillet entries.
     */
    public ArrayList<BottomTabView.TabItem> borderTabs() {
        return CollectionsKt.arrayListOf(new BottomTabView.TabItem(
                R.string.edit_bottom_back,
                R.drawable.icon_edit_back,
                3000), new BottomTabView.TabItem(
                R.string.collage_border_frame,
                R.drawable.icon_edit_border_frame,
                7001), new BottomTabView.TabItem(
                R.string.collage_border_fillet,
                R.drawable.icon_edit_border_fillet,
                7002));
    }

    /**
     * Five entries with ids 2001 to 2005 in list order. Each passes 0 for the string resource.
     * Android never assigns 0 as a resource id, so none of these entries names a label resource.
     */
    public ArrayList<DynamicItem> flipTools() {
        return CollectionsKt.arrayListOf(new DynamicItem(
                0,
                R.drawable.icon_edit_flip,
                R.drawable.icon_edit_flip,
                2001), new DynamicItem(
                0,
                R.drawable.icon_edit_mirror,
                R.drawable.icon_edit_mirror,
                2002), new DynamicItem(
                0,
                R.drawable.icon_edit_rotate,
                R.drawable.icon_edit_rotate,
                2003), new DynamicItem(
                0,
                R.drawable.icon_edit_sticker_under,
                R.drawable.icon_edit_sticker_under,
                2004), new DynamicItem(
                0,
                R.drawable.icon_edit_sticker_up,
                R.drawable.icon_edit_sticker_up,
                2005));
    }

    /**
     * Maps each sculpt sub-tab id to a starting value of 50. The keys cover every non-back id in
     * eyeSculptTabs, noseSculptTabs, eyebrowTabs, lipSculptTabs and chinSculptTabs: 18 distinct
     * ids. The back id 100 is not a key, so get(100) returns null, and unboxing that null to an
     * int throws.
     */
    public HashMap<Integer, Integer> sculptDefaultValues() {
        // A new map is built on every call, so a caller that changes values does not affect later
        // calls.
        HashMap<Integer, Integer> defaults = new HashMap<>();
        defaults.put(1003, 50);
        defaults.put(1001, 50);
        defaults.put(1002, 50);
        defaults.put(1005, 50);
        defaults.put(1008, 50);
        defaults.put(1006, 50);
        defaults.put(1007, 50);
        defaults.put(1010, 50);
        defaults.put(1011, 50);
        defaults.put(1012, 50);
        defaults.put(1013, 50);
        defaults.put(1014, 50);
        defaults.put(1015, 50);
        defaults.put(1016, 50);
        defaults.put(1017, 50);
        defaults.put(1018, 50);
        defaults.put(1019, 50);
        defaults.put(1020, 50);
        // These four puts repeat keys 1015 to 1018 with the same value. HashMap.put replaces the
        // earlier mapping, so the map still holds 18 entries, all equal to 50.
        defaults.put(1015, 50);
        defaults.put(1016, 50);
        defaults.put(1017, 50);
        defaults.put(1018, 50);
        return defaults;
    }

    /**
     * Maps MakeItem type values to a default alpha. Lipstick type 15 gets 0.2, while 107, 108 and
     * 109, the blush, eyeshadow and eyelash types, get 1.0. Types 18 and 106, used by hairColors
     * and foundationColors, are absent, so lookups for them return null.
     */
    public HashMap<Integer, Float> alphaDefaults() {
        HashMap<Integer, Float> defaults = new HashMap<>();
        defaults.put(15, 0.2f);
        defaults.put(107, 1.0f);
        defaults.put(108, 1.0f);
        defaults.put(109, 1.0f);
        return defaults;
    }

    /**
     * Sixteen single-color presets of type 15, with codes A1 to A8 then B1 to B8. 15 is the key
     * whose alpha default is 0.2, and no tool list here carries 15 as an id.
     */
    public ArrayList<MakeItem<String[]>> lipstickColors() {
        return CollectionsKt.arrayListOf(
                new MakeItem<>(0, 0, new String[]{"#df3c33"}, 15, "A1", false),
                new MakeItem<>(0, 0, new String[]{"#d92123"}, 15, "A2", false),
                new MakeItem<>(0, 0, new String[]{"#d63942"}, 15, "A3", false),
                new MakeItem<>(0, 0, new String[]{"#c43350"}, 15, "A4", false),
                new MakeItem<>(0, 0, new String[]{"#c23140"}, 15, "A5", false),
                new MakeItem<>(0, 0, new String[]{"#d41a32"}, 15, "A6", false),
                new MakeItem<>(0, 0, new String[]{"#c91022"}, 15, "A7", false),
                new MakeItem<>(0, 0, new String[]{"#b40c25"}, 15, "A8", false),
                new MakeItem<>(0, 0, new String[]{"#ba0702"}, 15, "B1", false),
                new MakeItem<>(0, 0, new String[]{"#b60f17"}, 15, "B2", false),
                new MakeItem<>(0, 0, new String[]{"#9d1927"}, 15, "B3", false),
                new MakeItem<>(0, 0, new String[]{"#942126"}, 15, "B4", false),
                new MakeItem<>(0, 0, new String[]{"#7c2329"}, 15, "B5", false),
                new MakeItem<>(0, 0, new String[]{"#891c39"}, 15, "B6", false),
                new MakeItem<>(0, 0, new String[]{"#6e1624"}, 15, "B7", false),
                new MakeItem<>(0, 0, new String[]{"#4f090b"}, 15, "B8", false));
    }
}
