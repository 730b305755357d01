/*
 * Loads the emoji panel's settings from a separate resource package named by effectKey, doing the
 * work only once and only when that package is downloaded. The static StickerConfig.defaultMode
 * selects what is built: 1 sets names alone, 2 a list of ResourceConfig tags, 3 a StickerPack, 4
 * an EmojiPage of ArPart items. Every downloaded mode then sets the shared layout values,
 * background colour, locked flag, premium flag and preview drawable. Items are looked up by name
 * with getIdentifier, which returns 0 for an unknown name. Reading an array, string, integer or
 * dimension with id 0 throws Resources.NotFoundException, so most names used here must exist in
 * the package.
 */
package unnamed;

import com.kooky.R;
import com.syneno.bean.ResourceConfig;
import com.syneno.bean.StickerPack;
import com.syneno.function.sticker.StickerConfig;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreManager;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanelConfig extends EffectConfig {
    protected EmojiPanelConfig() {
        super(null);
    }

    @Override
    public void load() {
        // Returns early once ready, so repeated calls do not rebuild the configuration.
        if (isReady()) {
            return;
        }
        // The parent's load runs before isDownloaded() is checked.
        super.load();
        if (this.isDownloaded()) {
            // Values other than 1–4 skip the mode-specific part but still fall through to the
            // shared settings below.
            int defaultMode = StickerConfig.defaultMode;
            if (defaultMode == 1) {
                int id = resources.getIdentifier("sticker_name", "array", effectKey);
                String[] names = resources.getStringArray(id);
                setNames(names);
            } else if (defaultMode == 2) {
                int id = resources.getIdentifier("accessory_name", "array", effectKey);
                String[] names = resources.getStringArray(id);
                // Builds one ResourceConfig per entry of accessory_name, in the same order as the
                // names.
                List<ResourceConfig> tags = new ArrayList<>();
                for (String name : names) {
                    ResourceConfig tag = new ResourceConfig();
                    // accessory_type is read inside the loop, so every tag gets the same current
                    // value.
                    int current = resources.getInteger(
                            resources.getIdentifier("accessory_type", "integer", effectKey)
                    );
                    tag.setCurrent(current);
                    // Each name is itself an array: entry 0 names an array of drawable names, and
                    // entries 1–3 are integers. For example {"x_sizes","3","0","2"} gives size 3,
                    // previous 0 and last 2. Fewer than four entries throws
                    // ArrayIndexOutOfBoundsException, and non-numeric text throws
                    // NumberFormatException.
                    int countId = resources.getIdentifier(name, "array", effectKey);
                    String[] numbers = resources.getStringArray(countId);
                    int sizerId = resources.getIdentifier(numbers[0], "array", effectKey);
                    String[] sizes = resources.getStringArray(sizerId);
                    // An empty drawable-name list leaves the tag's sizes unset rather than setting
                    // an empty array.
                    if (sizes.length > 0) {
                        Integer[] items = new Integer[sizes.length];
                        for (int i = 0; i < sizes.length; i++) {
                            // Unknown drawable names give id 0 here instead of throwing, because
                            // only getIdentifier is called.
                            items[i] = resources.getIdentifier(sizes[i], "drawable", this.effectKey);
                        }
                        tag.setSizes(items);
                    }
                    tag.setSize(Integer.parseInt(numbers[1]));
                    tag.setPrevious(Integer.parseInt(numbers[2]));
                    tag.setLast(Integer.parseInt(numbers[3]));
                    tags.add(tag);

                    // Set after the tag is added; the list holds the same object, so the values
                    // are still seen through the list.
                    tag.setResources(this.resources);
                    tag.setText(this.effectKey);
                }
                setTagList(tags);
                setNames(names);
            } else if (defaultMode == 3) {
                // A single pack is filled from the sections listed in look_theme_name. part1 to
                // part4 each write different fields, and any other name is ignored. A section
                // listed twice overwrites its fields.
                StickerPack pack = new StickerPack();
                int arrayId = resources.getIdentifier("look_theme_name", "array", effectKey);
                String[] strings = resources.getStringArray(arrayId);
                for (final String partName : strings) {
                    switch (partName) {
                        case "part1":
                            int index = resources.getIdentifier("part1", "array", effectKey);
                            String[] categories = resources.getStringArray(index);
                            // An empty part1 array leaves the categories untouched.
                            if (categories.length != 0) {
                                ArrayList<StickerPack.Category> catalogs = new ArrayList<>();
                                for (int i = 0; i < categories.length; i++) {
                                    // There are three levels: part1 lists category arrays, each
                                    // category lists child arrays, and each child holds five
                                    // entries. Those are a drawable name, id, count, row count and
                                    // the name of an integer array of sizes. Example:
                                    // {"pg","7","12","4","sz"} with sz = {"40","40"} gives id 7,
                                    // count 12, row count 4 and sizes [40, 40]. Empty children or
                                    // nodes are skipped.
                                    int sub = resources.getIdentifier(categories[i], "array", effectKey);
                                    String[] children = resources.getStringArray(sub);
                                    if (children.length != 0) {
                                        for (int j = 0; j < children.length; j++) {
                                            int n = resources.getIdentifier(children[j], "array", effectKey);
                                            String[] nodes = resources.getStringArray(n);
                                            if (nodes.length != 0) {
                                                StickerPack.Category catalog = new StickerPack.Category();
                                                catalog.setPageIndex(
                                                        resources.getIdentifier(nodes[0], "drawable", effectKey)
                                                );
                                                catalog.setId(Integer.parseInt(nodes[1]));
                                                catalog.setCount(Integer.parseInt(nodes[2]));
                                                catalog.setRowCount(Integer.parseInt(nodes[3]));
                                                int k = resources.getIdentifier(nodes[4], "array", effectKey);
                                                String[] models = resources.getStringArray(k);
                                                Integer[] sizes = new Integer[models.length];
                                                for (int k2 = 0; k2 < models.length; k2++) {
                                                    sizes[k2] = Integer.parseInt(models[k2]);
                                                }
                                                catalog.setSizes(sizes);
                                                catalogs.add(catalog);
                                            }
                                        }
                                    }
                                }
                                // This can be an empty list when every child array was empty.
                                pack.setCategories(catalogs);
                                break;
                            } else
                                break;
                        case "part2":
                            // part2 must name at least four arrays of drawable names, used in
                            // order for the selected index, page index, sizes and resource ids.
                            int indexOfHead = resources.getIdentifier("part2", "array", effectKey);
                            String[] tabs = resources.getStringArray(indexOfHead);
                            String[] headers = resources.getStringArray(
                                    resources.getIdentifier(tabs[0], "array", effectKey)
                            );
                            Integer[] pageIndies = new Integer[headers.length];
                            for (int i = 0; i < headers.length; i++) {
                                pageIndies[i] = resources.getIdentifier(headers[i], "drawable", effectKey);
                            }
                            String[] indies = resources.getStringArray(
                                    resources.getIdentifier(tabs[1], "array", effectKey)
                            );
                            Integer[] pagedIndies = new Integer[indies.length];
                            for (int i = 0; i < indies.length; i++) {
                                pagedIndies[i] = resources.getIdentifier(indies[i], "drawable", effectKey);
                            }
                            String[] shaders = resources.getStringArray(
                                    resources.getIdentifier(tabs[2], "array", effectKey)
                            );
                            Integer[] shaderIds = new Integer[shaders.length];
                            for (int i = 0; i < shaders.length; i++) {
                                shaderIds[i] = resources.getIdentifier(shaders[i], "drawable", effectKey);
                            }
                            String[] strArrays = resources.getStringArray(
                                    resources.getIdentifier(tabs[3], "array", effectKey)
                            );
                            Integer[] emojiIds = new Integer[strArrays.length];
                            for (int i = 0; i < strArrays.length; i++) {
                                emojiIds[i] = resources.getIdentifier(strArrays[i], "drawable", effectKey);
                            }
                            // Only the first id of each of the first two arrays is kept, while the
                            // last two are stored whole. Empty arrays leave their field unset.
                            if (pageIndies.length > 0) {
                                pack.setSelectedIndex(pageIndies[0]);
                            }
                            if (pagedIndies.length > 0) {
                                pack.setPageIndex(pagedIndies[0]);
                            }
                            if (shaderIds.length > 0) {
                                pack.setSizes(shaderIds);
                            }
                            if (emojiIds.length > 0) {
                                pack.setResIds(emojiIds);
                            }
                            break;
                        case "part3":
                            int indexOf  = resources.getIdentifier("part3", "array", effectKey);
                            String[] stubs = resources.getStringArray(indexOf);
                            // Stores the drawable id of part3's first entry through setRowCount.
                            pack.setRowCount(resources.getIdentifier(stubs[0], "drawable", effectKey));
                            break;
                        case "part4":
                            // items[0] lists the records that become the recent stickers, and
                            // items[1] those that become the stickers. Each record holds a
                            // drawable name, text, width, order and height, and records with no
                            // entries are skipped.
                            int itemIndex = resources.getIdentifier("part4", "array", effectKey);
                            String[] items = resources.getStringArray(itemIndex);
                            String[] datas = resources.getStringArray(
                                    resources.getIdentifier(items[0], "array", effectKey)
                            );
                            ArrayList<StickerPack.Sticker> stickers = new ArrayList<>();
                            for (final String data : datas) {
                                String[] field = resources.getStringArray(
                                        resources.getIdentifier(data, "array", effectKey)
                                );
                                if (field.length > 0) {
                                    StickerPack.Sticker sticker = new StickerPack.Sticker();
                                    sticker.setIndex(resources.getIdentifier(field[0], "drawable", effectKey));
                                    sticker.setText(field[1]);
                                    sticker.setWidth(Integer.parseInt(field[2]));
                                    sticker.setOrder(Integer.parseInt(field[3]));
                                    sticker.setHeight(Integer.parseInt(field[4]));
                                    stickers.add(sticker);
                                }
                            }
                            String[] fields = resources.getStringArray(
                                    resources.getIdentifier(items[1], "array", effectKey)
                            );
                            ArrayList<StickerPack.Sticker> stickerList = new ArrayList<>();
                            for (final String item : fields) {
                                String[] attribute = resources.getStringArray(
                                        resources.getIdentifier(item, "array", effectKey)
                                );
                                if (attribute.length > 0) {
                                    StickerPack.Sticker sticker = new StickerPack.Sticker();
                                    sticker.setIndex(resources.getIdentifier(attribute[0], "drawable", effectKey));
                                    sticker.setText(attribute[1]);
                                    sticker.setWidth(Integer.parseInt(attribute[2]));
                                    sticker.setOrder(Integer.parseInt(attribute[3]));
                                    sticker.setHeight(Integer.parseInt(attribute[4]));
                                    stickerList.add(sticker);
                                }
                            }
                            pack.setStickers(stickerList);
                            pack.setRecentStickers(stickers);
                            break;
                    }
                }
                // These string names are required; a missing one throws when getString receives id
                // 0.
                pack.setNames(new String[]{
                        resources.getString(resources.getIdentifier("color_eyeshadow_1", "string", effectKey)),
                        resources.getString(resources.getIdentifier("color_eyeshadow_2", "string", effectKey)),
                        resources.getString(resources.getIdentifier("color_eyeshadow_3", "string", effectKey))
                });
                pack.setTitle(resources.getString(
                        resources.getIdentifier("color_skin", "string", effectKey))
                );
                pack.setDescription(resources.getString(
                        resources.getIdentifier("color_lip", "string", effectKey))
                );
                pack.setHint(resources.getString(
                        resources.getIdentifier("color_hair", "string", effectKey))
                );
                pack.setSource(resources.getString(
                        resources.getIdentifier("color_blush", "string", effectKey))
                );
                pack.setLabel(resources.getString(
                        resources.getIdentifier("color_eyebrow", "string", effectKey))
                );
                pack.setCode(resources.getString(
                        resources.getIdentifier("color_eyelash", "string", effectKey))
                );
                setPhotoInfo(pack);
                // After a pack is built, the names become a single empty string.
                setNames(new String[]{""});
            } else if (defaultMode == 4) {
                EmojiPage page = new EmojiPage();
                ArrayList<EmojiPage.ArPart> items = new ArrayList<>();
                int nameId = resources.getIdentifier("ar_name", "array", effectKey);
                String[] names = resources.getStringArray(nameId);
                // Each name in ar_name is an array of at least 14 fields. Field 1 names an integer
                // array of point ids, and fields 3 and 7 are parsed as floats (for example "1.5"
                // gives scale 1.5). The rest are parsed as integers.
                for (final String name : names) {
                    EmojiPage.ArPart item = new EmojiPage.ArPart();
                    int partArrayId = resources.getIdentifier(name, "array", effectKey);
                    String[] partFields = resources.getStringArray(partArrayId);
                    item.setKey(partFields[0]);
                    int pointArrayId = resources.getIdentifier(partFields[1], "array", effectKey);
                    String[] pointIdStrings = resources.getStringArray(pointArrayId);
                    // An empty point list leaves the pointIds unset.
                    if (pointIdStrings.length > 0) {
                        Integer[] pointIds = new Integer[pointIdStrings.length];
                        for (int i = 0; i < pointIdStrings.length; i++) {
                            pointIds[i] = Integer.parseInt(pointIdStrings[i]);
                        }
                        item.setPointIds(pointIds);
                    }
                    item.setWidth(Integer.parseInt(partFields[2]));
                    item.setScale(Float.parseFloat(partFields[3]));
                    item.setColor(Integer.parseInt(partFields[4]));
                    item.setAlpha(Integer.parseInt(partFields[5]));
                    item.setRadius(Integer.parseInt(partFields[6]));
                    item.setRotation(Float.parseFloat(partFields[7]));
                    item.setHeight(Integer.parseInt(partFields[8]));
                    item.setMarginLeft(Integer.parseInt(partFields[9]));
                    item.setMarginRight(Integer.parseInt(partFields[10]));
                    item.setMarginBottom(Integer.parseInt(partFields[11]));
                    item.setGravity(Integer.parseInt(partFields[12]));
                    item.setMarginTop(Integer.parseInt(partFields[13]));
                    items.add(item);
                }
                page.setResources(this.resources);
                page.setItems(items);
                setNames(names);
                // The page, with its resources and items, is registered through setListener.
                setListener(page);
            }
            // Integers and dimensions are read from the package, and dimensions are converted to
            // whole pixel sizes by getDimensionPixelSize. Each value goes to the setter shown; the
            // pairing follows the code, not the names.
            setHeight(
                    resources.getInteger(
                            resources.getIdentifier("emoji_col_num", "integer", effectKey)
                    )
            );
            setTotal(
                    resources.getInteger(
                            resources.getIdentifier("emoji_page_num", "integer", effectKey)
                    )
            );
            setMaxCount(
                    resources.getDimensionPixelSize(
                            resources.getIdentifier("vertical_spacing", "dimen", effectKey)
                    )
            );
            setColumnCount(
                    resources.getDimensionPixelSize(
                            resources.getIdentifier("horizontal_spacing", "dimen", effectKey)
                    )
            );
            setFrameCount(
                    resources.getDimensionPixelSize(
                            resources.getIdentifier("emoji_width", "dimen", effectKey)
                    )
            );
            setSortOrder(
                    resources.getDimensionPixelSize(
                            resources.getIdentifier("emoji_Height", "dimen", effectKey)
                    )
            );
            setLineCount(
                    resources.getDimensionPixelSize(
                            resources.getIdentifier("item_width", "dimen", effectKey)
                    )
            );
            setPageIndex(
                    resources.getDimensionPixelSize(
                            resources.getIdentifier("item_height", "dimen", effectKey)
                    )
            );
            setPageLimit(
                    resources.getDimensionPixelSize(
                            resources.getIdentifier("page_height", "dimen", effectKey)
                    )
            );
            setPageSize(
                    resources.getDimensionPixelSize(
                            resources.getIdentifier("edit_emoji_width", "dimen", effectKey)
                    )
            );
            setItemCount(
                    resources.getDimensionPixelSize(
                            resources.getIdentifier("edit_emoji_height", "dimen", effectKey)
                    )
            );
            // bg_color is optional: when the package lacks it (id 0), the app's own default panel
            // colour is used instead.
            int backgroud = resources.getIdentifier("bg_color", "color", effectKey);
            if (backgroud != 0) {
                setSelectedIndex(resources.getColor(backgroud));
            } else {
                int backgroudColor = AppHelper.getContext().getResources().getColor(R.color.emoji_pannel_default_background_color);
                setSelectedIndex(backgroudColor);
            }
            // The store map is looked up by effectKey; a missing entry leaves the panel unlocked.
            EffectBean bean = (EffectBean) StoreManager.getInstance().getEffectMap().get(effectKey);
            setLocked(bean != null ? bean.isNeedBuy() : false);
            setPremium(true);
            // sticker_icon_name holds a drawable name, which is resolved to an id in the same
            // package. An unknown drawable name gives 0.
            setPreviewAlpha(
                    resources.getIdentifier(
                            resources.getString(
                                    resources.getIdentifier("sticker_icon_name", "string", effectKey)
                            ), "drawable", effectKey)
            );
        }
    }
}
