/*
 * Keeps one shared registry of sticker and emoji packs, keyed by package name, and turns it into
 * pages of drawable items for a paged picker. load fills entries and effectIds in display order
 * from built-in packs and the store's effects, choosing a config class from each effect's type.
 * buildPages then walks effectIds, cuts each pack into fixed-size pages and records each pack's
 * page range in a caller-supplied map; getPageItems fills one page on demand and caches it on the
 * page. invalidate and clear empty the registry and, like markDirty, set a flag so the next
 * getInstance reloads it. Most public methods are synchronized on the single instance, and the
 * global StickerConfig.defaultMode decides which store collection is loaded and which item
 * constructor is used.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.absbase.utils.DebugUtils;
import com.android.absbase.utils.FileUtils;
import com.android.absbase.utils.SharedPrefs;
import com.kooky.R;
import com.syneno.bean.ResourceConfig;
import com.syneno.bean.EmojiCategory;
import com.syneno.bean.Dimensions;
import com.syneno.db.bean.FilterSettings;
import com.syneno.function.effect.BaseEffect;
import com.syneno.function.effect.AnimationItem;
import com.syneno.function.effect.ImageEffectBean;
import com.syneno.function.sticker.StickerConfig;
import com.syneno.function.sticker.emoji.impl.BaseEmoji;
import com.syneno.function.sticker.emoji.ui.AnimSettings;
import com.syneno.function.sticker.emoji.ui.CartoonSettings;
import com.syneno.function.sticker.emoji.ui.EmojiSetPanel;
import com.syneno.function.sticker.emoji.ui.SketchSettings;
import com.syneno.function.sticker.emoji.ui.StickerPackSettings;
import com.syneno.function.sticker.emoji.ui.StoreListSettings;
import com.syneno.function.sticker.emoji.ui.TransformSettings;
import com.syneno.function.store.BackGroundBean;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreManager;
import com.syneno.utils.DataUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A lazily created singleton: the constructor is private and getInstance passes the application
 * context, so every caller shares one entries map, one id list and one renderer.
 */
public class StickerManager {
    /**
     * 静态实例
     */
    private static StickerManager instance;

    /**
     * 控制更新表情配置
     */
    private boolean dirty = false;

    /**
     * Pack configs keyed by package name, in the order load inserted them. Only load puts values
     * here. Several methods cast values to concrete subclasses, so the config type stored under a
     * key must match the page kind that later refers to that key.
     */
    private LinkedHashMap<String, EffectConfig> entries;

    /**
     * 特效ID列表
     */
    private ArrayList<String> effectIds;

    /**
     * Raw preference string read by the most recent loadConfig call, before any decoding.
     */
    private String lastConfig;

    /**
     * Holds the result of the last loadConfig or the value given to setConfig. loadConfig sets it
     * to null when the key is empty and leaves it unchanged when the decoded text is null or, in a
     * debug build, already starts with a brace.
     */
    private AnimationItem config;

    private int version = 1;

    /**
     * Draws kind-1 items from app resources and keeps the pairs given to cacheEmojiEffect; a
     * reload in getInstance replaces it, invalidate resets it and clear clears it.
     */
    private EmojiRenderer renderer;

    /**
     * 构造函数
     */
    private StickerManager(Context context) {
        dirty = false;
        renderer = new EmojiRenderer();
        // Loading runs inside the constructor, so the first getInstance call pays for reading the
        // store and building every pack config.
        load(context);
    }

    /**
     * Creates the instance on the first call. When invalidate, clear or markDirty has set dirty,
     * the flag is cleared and the same instance gets a fresh renderer and a full reload.
     * References callers already hold stay valid but see the new data.
     */
    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager(AppHelper.getContext());
        } else if (instance.dirty) {
            instance.dirty = false;
            instance.renderer = new EmojiRenderer();
            instance.load(AppHelper.getContext());
        }
        return instance;
    }

    /**
     * commit writes the preference synchronously, so a following getLastUsedEmoji reads the pruned
     * value rather than the old one.
     */
    private synchronized void saveLastUsedEmoji(String emoji) {
        PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
                .edit().putString("pref_key_last_use_emoji", emoji).commit();
    }

    /**
     * Returns the live map, not a copy: a later load, invalidate or clear changes what the caller
     * sees.
     */
    public HashMap<String, EffectConfig> getEntries() {
        return entries;
    }

    /**
     * Searches the built-in emoji panel for an exact name match and returns null when no name
     * matches. The built-in panel must already be in entries; otherwise the lookup yields null and
     * reading its names throws.
     */
    public synchronized ImageEffectBean getEmojiEffect(String name) {
        ImageEffectBean imageEffectBean = null;
        EmojiPanelSettings emojiPanelSettings = (EmojiPanelSettings) entries.get(
                "com.syneno.plugins.sticker.inside.emoji");
        String[] emojis = emojiPanelSettings.getNames();
        int[] resourceIds = emojiPanelSettings.getResourceIds();
        // Names and resource ids are parallel arrays, so index i of one must describe the same
        // emoji as index i of the other.
        for (int i = 0, N = emojis.length; i < N; i++) {
            if (name.equals(emojis[i])) {
                imageEffectBean = new ImageEffectBean(
                        "com.syneno.plugins.sticker.inside.emoji", resourceIds[i], emojis[i],
                        emojiPanelSettings.getPageSize(), emojiPanelSettings.getItemCount(),
                        emojiPanelSettings.getTitle());
                break;
            }
        }
        return imageEffectBean;
    }

    /**
     * Returns the items for one page and caches them on the EmojiCategory. The enabled flag means
     * "needs rebuild": a disabled page with a non-empty cached list is returned as-is. A rebuilt
     * list is stored, and the flag is cleared at the end.
     */
    public synchronized ArrayList<ImageEffectBean> getPageItems(EmojiCategory pageConfig) {
        // Cached list stored on the category by an earlier call, or null if none was built yet.
        ArrayList itemList = pageConfig.getEffectBeans();
        // The cache is reused only when the rebuild flag is off and the cached list is non-empty;
        // an empty cached list is always rebuilt.
        if (!pageConfig.isEnabled() && itemList != null && itemList.size() != 0) {
            return itemList;
        } else {
            itemList = new ArrayList();
        }
        // Kind 1: a built-in emoji panel. The page title is the pack's key in entries, and the
        // config must be an EmojiPanelSettings or the cast throws.
        if (pageConfig.matchesId(1)) {
            String key = pageConfig.getTitle();
            if (!TextUtils.isEmpty(key)) {
                EffectConfig effectConfig = entries.get(key);
                if (effectConfig != null) {
                    BaseEffect imageEffectBean = null;
                    EmojiPanelSettings emojiPanelSettings = (EmojiPanelSettings) effectConfig;
                    String[] names = emojiPanelSettings.getNames();
                    // The panel's enabled flag picks string emoji values over drawable resource
                    // ids as the source of each item.
                    boolean isOnlineEmoji = emojiPanelSettings.isEnabled();
                    int[] resourceIds = emojiPanelSettings.getResourceIds();
                    String[] strEmojis = emojiPanelSettings.getStringValues();
                    if (names != null) {
                        int size = names.length;
                        // The page covers items from index*padding up to, but not including,
                        // (index+1)*padding, cut short at the end of names. Example: padding 20,
                        // index 2 and 45 names give indices 40 to 44, a five-item last page.
                        int j = pageConfig.getIndex() * pageConfig.getPadding();
                        for (int end = j + pageConfig.getPadding(); j < size && j < end; j += 1) {
                            if (!isOnlineEmoji) {
                                imageEffectBean = new ImageEffectBean(
                                        key, resourceIds[j], names[j],
                                        emojiPanelSettings.getPageSize(),
                                        emojiPanelSettings.getItemCount(),
                                        emojiPanelSettings.getTitle());
                            } else {
                                imageEffectBean = new ImageEffectBean(
                                        key, strEmojis[j], names[j],
                                        emojiPanelSettings.getPageSize(),
                                        emojiPanelSettings.getItemCount(),
                                        emojiPanelSettings.getTitle());
                            }
                            // Lock state belongs to the whole pack, so every item on the page gets
                            // the same purchase flag.
                            imageEffectBean.setNeedBuy(emojiPanelSettings.isLocked());
                            itemList.add(imageEffectBean);
                        }
                    }
                }
            }
        } else if (pageConfig.matchesId(2)) {
            String key = pageConfig.getTitle();
            if (!TextUtils.isEmpty(key)) {
                EffectConfig effectConfig = entries.get(key);
                if (effectConfig != null) {
                    BaseEffect imageEffectBean = null;
                    Resources resources = effectConfig.getResources();
                    String[] names = effectConfig.getNames();
                    if (names != null) {
                        int size = names.length;
                        int j = pageConfig.getIndex() * pageConfig.getPadding();
                        for (int end = j + pageConfig.getPadding(); j < size && j < end; j += 1) {
                            // Mode 2 passes the pack's tag list, mode 3 photoInfo and mode 4
                            // backgroundInfo; mode 1 passes none of these extras.
                            if (StickerConfig.defaultMode == 2) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        2,
                                        effectConfig.getPageSize(),
                                        effectConfig.getItemCount(),
                                        effectConfig.isCached(),
                                        effectConfig.getTitle(),
                                        effectConfig.getTagList());
                                imageEffectBean.setNeedBuy(effectConfig.isLocked());
                                itemList.add(imageEffectBean);
                            } else if (StickerConfig.defaultMode == 1) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        2,
                                        effectConfig.getPageSize(),
                                        effectConfig.getItemCount(),
                                        effectConfig.isCached(),
                                        effectConfig.getTitle());
                                imageEffectBean.setNeedBuy(effectConfig.isLocked());
                                itemList.add(imageEffectBean);
                            } else if (StickerConfig.defaultMode == 3) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        2,
                                        effectConfig.getPageSize(),
                                        effectConfig.getItemCount(),
                                        effectConfig.isCached(),
                                        effectConfig.getTitle(), effectConfig.photoInfo);
                                imageEffectBean.setNeedBuy(effectConfig.isLocked());
                                itemList.add(imageEffectBean);
                            } else if (StickerConfig.defaultMode == 4) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        2,
                                        effectConfig.getPageSize(),
                                        effectConfig.getItemCount(),
                                        effectConfig.isCached(),
                                        effectConfig.getTitle(), effectConfig.backgroundInfo);
                                imageEffectBean.setNeedBuy(effectConfig.isLocked());
                                itemList.add(imageEffectBean);
                            }
                        }
                    }
                }
            }
        } else if (pageConfig.matchesId(3)) {
            String key = pageConfig.getTitle();
            if (!TextUtils.isEmpty(key)) {
                EffectConfig effectConfig = entries.get(key);
                if (effectConfig != null) {
                    BaseEffect imageEffectBean = null;
                    EffectConfig album = (GroupSticker) effectConfig;
                    Resources resources = album.getResources();
                    String[] names = album.getNames();
                    if (names != null) {
                        int size = names.length;
                        int j = pageConfig.getIndex() * pageConfig.getPadding();

                        for (int end = j + pageConfig.getPadding(); j < size && j < end; j += 1) {
                            if (StickerConfig.defaultMode == 2) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        3,
                                        album.getPageSize(), album.getItemCount(),
                                        album.isCached(),
                                        album.getTitle(), album.getTagList());
                                imageEffectBean.setNeedBuy(album.isLocked());
                                itemList.add(imageEffectBean);
                            } else if (StickerConfig.defaultMode == 1) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        3,
                                        album.getPageSize(), album.getItemCount(),
                                        album.isCached(),
                                        album.getTitle());
                                imageEffectBean.setNeedBuy(album.isLocked());
                                itemList.add(imageEffectBean);
                            } else if (StickerConfig.defaultMode == 3) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        3,
                                        album.getPageSize(), album.getItemCount(),
                                        album.isCached(),
                                        album.getTitle(), album.photoInfo);
                                imageEffectBean.setNeedBuy(album.isLocked());
                                itemList.add(imageEffectBean);
                            } else if (StickerConfig.defaultMode == 4) {
                                // In this branch mode 4 builds its item with kind 2 and
                                // backgroundInfo, while modes 1 to 3 pass kind 3.
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        2,
                                        album.getPageSize(),
                                        album.getItemCount(),
                                        album.isCached(),
                                        album.getTitle(),
                                        album.backgroundInfo);
                                imageEffectBean.setNeedBuy(album.isLocked());
                                itemList.add(imageEffectBean);
                            }
                        }
                    }
                }
            }
        } else if (pageConfig.matchesId(4)) {
            String key = pageConfig.getTitle();
            if (!TextUtils.isEmpty(key)) {
                EffectConfig effectConfig = entries.get(key);
                if (effectConfig != null) {
                    BaseEffect imageEffectBean = null;
                    Resources resources = effectConfig.getResources();
                    String[] names = effectConfig.getNames();
                    // These four per-item arrays are read only by the mode-5 branch below, and
                    // each read there is bounds-checked against j.
                    String[] descriptions = effectConfig.getTags();
                    String[] labels = effectConfig.getIconNames();
                    int[] emojiIds = effectConfig.getSizes();
                    int[] iconResIds = effectConfig.getColorIds();
                    if (names != null) {
                        int size = names.length;
                        int j = pageConfig.getIndex() * pageConfig.getPadding();
                        // The tag list is indexed by the absolute item position j, so in mode 2 it
                        // must be at least as long as names. With a null list, mode 2 matches no
                        // branch and adds nothing.
                        List<ResourceConfig> labelList = effectConfig.getTagList();
                        for (int end = j + pageConfig.getPadding(); j < size && j < end;
                             j++) {
                            if (StickerConfig.defaultMode == 2 &&
                                    labelList != null) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        3,
                                        effectConfig.getPageSize(), effectConfig.getItemCount(),
                                        effectConfig.isCached(),
                                        effectConfig.getTitle(), labelList.get(j));
                                imageEffectBean.setNeedBuy(effectConfig.isLocked());
                                itemList.add(imageEffectBean);
                            } else if (StickerConfig.defaultMode == 1) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        3,
                                        effectConfig.getPageSize(), effectConfig.getItemCount(),
                                        effectConfig.isCached(),
                                        effectConfig.getTitle());
                                imageEffectBean.setNeedBuy(effectConfig.isLocked());
                                itemList.add(imageEffectBean);
                            } else if (StickerConfig.defaultMode == 3) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        3,
                                        effectConfig.getPageSize(), effectConfig.getItemCount(),
                                        effectConfig.isCached(),
                                        effectConfig.getTitle(), effectConfig.photoInfo);
                                imageEffectBean.setNeedBuy(effectConfig.isLocked());
                                itemList.add(imageEffectBean);
                            } else if (StickerConfig.defaultMode == 4) {
                                imageEffectBean = new ImageEffectBean(
                                        resources, names[j], key,
                                        2,
                                        effectConfig.getPageSize(), effectConfig.getItemCount(),
                                        effectConfig.isCached(),
                                        effectConfig.getTitle(), effectConfig.backgroundInfo);
                                imageEffectBean.setNeedBuy(effectConfig.isLocked());
                                itemList.add(imageEffectBean);
                            } else if (StickerConfig.defaultMode == 5) {
                                // Mode 5 fills a BackGroundBean field by field from the pack
                                // config; the page index and item count of the pack go into
                                // setIndex and setPosition.
                                BackGroundBean backGroundBean = new BackGroundBean();

                                backGroundBean.setResources(resources);
                                backGroundBean.setName(names[j]);
                                backGroundBean.setPackageName(key);
                                backGroundBean.setKind(2);
                                backGroundBean.setSelected(effectConfig.isChoosed());
                                backGroundBean.setIndex(effectConfig.getPageSize());
                                backGroundBean.setPosition(effectConfig.getItemCount());
                                backGroundBean.setLoaded(effectConfig.isCached());
                                backGroundBean.setPath(effectConfig.getTitle());
                                backGroundBean.setOwner(effectConfig.backgroundInfo);
                                backGroundBean.setNeedBuy(effectConfig.isLocked());
                                backGroundBean.setNeedBuy(effectConfig.lockState);

                                if (descriptions != null && j < descriptions.length) {
                                    backGroundBean.setTag(descriptions[j]);
                                }
                                if (labels != null && j < labels.length) {
                                    backGroundBean.setImageName(labels[j]);
                                }
                                if (emojiIds != null && j < emojiIds.length) {
                                    backGroundBean.setType2(emojiIds[j]);
                                }
                                // When the colorIds array reaches j, the item needs purchase
                                // exactly when its entry is 1. This call comes after the
                                // pack-level setNeedBuy calls above, so it is the last one
                                // applied.
                                if (iconResIds != null && j < iconResIds.length) {
                                    backGroundBean.setNeedBuy(iconResIds[j] == 1);
                                }

                                itemList.add(backGroundBean);
                            }
                        }
                    }
                }
            }
        } else if (pageConfig.matchesId(7)) {
            String lastUsedEmojis = getLastUsedEmoji();
            String[] names = lastUsedEmojis.split("#");
            for (String name : names) {
                itemList.add(getEmojiEffect(name));
            }
        }
        // The list is stored and the flag cleared so the next call for this page hits the cache.
        // Kinds not handled above store an empty list, which the cache check rejects, so they are
        // rebuilt on every call.
        pageConfig.setEffectBeans(itemList);
        pageConfig.setEnabled(false);
        return itemList;
    }

    /**
     * Delegates to the config registered under the page title and returns null when no pack has
     * that key. Nothing is cached on the page here, unlike getPageItems.
     */
    public synchronized ArrayList<BaseEffect> getEffectsForPage(
            EmojiCategory pageConfig) {
        ArrayList<BaseEffect> all = null;
        String key = pageConfig.getTitle();
        EffectConfig effectConfig = entries.get(key);
        if (effectConfig != null) {
            all = effectConfig.createEffectList(pageConfig);
        }
        return all;
    }

    /**
     * Overwrites the value loadConfig last produced; this method is not synchronized.
     */
    public void setConfig(AnimationItem pluginConfig) {
        config = pluginConfig;
    }

    /**
     * Hands a drawn item and its effect to the renderer; the pair lives until invalidate or clear
     * touch the renderer or getInstance replaces it.
     */
    public synchronized void cacheEmojiEffect(BaseEmoji drawData,
                                              BaseEffect effect) {
        renderer.put(drawData, effect);
    }

    /**
     * Returns the '#'-joined recent names. When nothing is stored the default set from
     * getDefaultEmojis is returned as-is. Otherwise each stored name is checked against the panel
     * registered under the app's package name; names not found are dropped, and if any were
     * dropped the pruned string is saved back.
     */
    public synchronized String getLastUsedEmoji() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        String defaultEmojis = getDefaultEmojis();
        String lastUsedEmoji = pref.getString("pref_key_last_use_emoji", defaultEmojis);
        if (lastUsedEmoji.equals(defaultEmojis)) {
            return lastUsedEmoji;
        }
        EmojiPanelSettings settings = (EmojiPanelSettings) entries.get(
                AppHelper.getContext().getPackageName());
        String[] allEmojis = settings.getNames();
        String[] emojis = lastUsedEmoji.split("#");

        StringBuffer sb = new StringBuffer();
        boolean change = false;
        // Kept names stay in their stored order; the nested search costs stored-count times
        // panel-size comparisons.
        for (int i = 0, len = emojis.length, allLen = allEmojis.length; i < len; i += 1) {
            boolean found = false;
            for (int j = 0; j < allLen; j += 1) {
                if (emojis[i].equals(allEmojis[j])) {
                    found = true;
                    sb.append(emojis[i]).append("#");
                    break;
                }
            }

            // A rewrite is triggered only when the panel has names, so a panel with no names never
            // wipes the stored list.
            if (!found && allLen > 0) change = true;
        }

        if (change) {
            String result = sb.toString();
            // Drops the trailing '#'. Math.max keeps an empty result from calling substring(0,
            // -1). Example: "a#b#" becomes "a#b", and "" stays "".
            result = result.substring(0, Math.max(0, result.length() - 1));
            saveLastUsedEmoji(result);
            return result;
        } else {
            return lastUsedEmoji;
        }
    }

    /**
     * Returns a copy, so a caller can iterate it while load or clear empty the live list.
     */
    public synchronized ArrayList<String> getEffectIdList() {
        return new ArrayList<String>(effectIds);
    }

    /**
     * Empties the registry and marks it dirty. Until the next getInstance, readers of this
     * instance see no packs and buildPages yields only the GIF page, if requested.
     */
    public synchronized void invalidate() {
        renderer.reset();
        dirty = true;
        entries.clear();
        effectIds.clear();
    }

    /**
     * Builds a new item that copies the stored config's host, url, image and enabled fields and
     * holds only one page of its children. It goes through loadConfig, so the shared config field
     * is replaced. A null result from loadConfig is not handled here, so the key must hold a
     * decodable config.
     */
    public AnimationItem getPagedConfig(
            String key, EmojiCategory pageList) {
        AnimationItem config = loadConfig(key);
        List sourceList = config.getChildren();
        AnimationItem pluginConfig = new AnimationItem();
        pluginConfig.setHost(config.getHost());
        pluginConfig.setUrl(config.getUrl());
        pluginConfig.setBigImage(config.getBigImage());
        pluginConfig.setSmallImage(config.getSmallImage());
        pluginConfig.setMediumImage(config.getMediumImage());
        pluginConfig.setEnabled(config.getEnabled());

        ArrayList<AnimationItem> effectList =
                new ArrayList<AnimationItem>();
        int index = pageList.getIndex();
        int padding = pageList.getPadding();
        int j = index * padding;
        int end = j + padding;
        // The upper bound is the page list's span count, not the size of the children list, so the
        // span count must not exceed the number of children. Example: index 1, padding 8 and span
        // 12 copy children 8 to 11.
        int size = pageList.getSpanCount();

        for (; j < size && j < end; j += 1) {
            effectList.add((AnimationItem) sourceList.get(j));
        }

        pluginConfig.setChildren(effectList);
        return pluginConfig;
    }

    /**
     * 加载分页列表数据
     */
    public synchronized ArrayList<EmojiCategory> buildPages(
            boolean sync,
            HashMap<String, Dimensions> pageMap,
            boolean showGif) {
        // Produces every page in display order. pageMap gets each paged pack's range, with height
        // holding its first page index and width its page count. The GIF key is always put in the
        // map, but its width is set only when showGif adds its single page.
        ArrayList<EmojiCategory> pageList = new ArrayList<EmojiCategory>();
        // The caller's map is reset so packs that are gone since the last build keep no stale
        // ranges.
        pageMap.clear();

        // Running page index across all packs; each added page advances it by one.
        int acc = 0;
        Dimensions pageOption;
        pageOption = new Dimensions();
        pageOption.setHeight(acc);
        pageMap.put("com.syneno.plugins.sticker.gif", pageOption);
        if (showGif) {
            pageList.add(new EmojiCategory(9,
                    0, "com.syneno.plugins.sticker.gif"));
            acc += 1;
            pageOption.setWidth(acc - pageOption.getHeight());
        }

        String installExtraPkg;
        int count;
        int total;
        int maxCount;
        // Packs are visited in effectIds order, which is the order load registered them.
        for (Iterator<String> iterator = effectIds.iterator();
             iterator.hasNext(); ) {
            installExtraPkg = iterator.next();
            // Skipped because the GIF page, when wanted, was already added first.
            if ("com.syneno.plugins.sticker.gif".equals(installExtraPkg)) {
                continue;
            }

            // Built-in packs count pages from their names length, and the config is cast to
            // EmojiPanelSettings, so a built-in key must map to that type.
            if (BuiltInEmojis.packages.containsKey(installExtraPkg)) {
                // 内置表情
                pageOption = new Dimensions();
                pageOption.setHeight(acc);
                pageMap.put(installExtraPkg, pageOption);
                EffectConfig panelSettings =
                        (EmojiPanelSettings) entries.get(installExtraPkg);
                count = panelSettings.getNames().length;
                maxCount = panelSettings.getTotal();

                // Ceiling division: 45 names at 20 per page give 2 with a remainder, so 3 pages.
                // getTotal must not return zero or the division throws.
                total = count / maxCount;
                if (count % maxCount != 0) {
                    total += 1;
                }
                for (int i = 0; i < total; i += 1) {

                    pageList.add(new EmojiCategory(1, i,
                            installExtraPkg, panelSettings.getHeight(), panelSettings.getTotal(),
                            panelSettings.getMaxCount(), panelSettings.getColumnCount(),
                            panelSettings.getFrameCount(), panelSettings.getSortOrder(),
                            panelSettings.getLineCount(), panelSettings.getPageIndex(),
                            panelSettings.getPageLimit(), panelSettings.getSelectedIndex()));
                    acc += 1;
                }

                // Width is the number of pages this pack added. Example: a start of 4 and acc of 7
                // give width 3.
                pageOption.setWidth(acc - pageOption.getHeight());
            } else {
                // Other entries are paged by their runtime type; a missing entry or a type not
                // matched below adds no page and no map entry.
                EffectConfig panelSettings =
                        entries.get(installExtraPkg);
                // Group packs get pages only once downloaded; an undownloaded group adds nothing.
                if (panelSettings instanceof GroupSticker) {
                    EffectConfig album =
                            (GroupSticker) panelSettings;
                    if (album.isDownloaded()) {
                        count = album.getNames().length;
                        maxCount = album.getTotal();
                        total = count / maxCount;
                        if (count % maxCount != 0) {
                            total += 1;
                        }

                        pageOption = new Dimensions();
                        pageOption.setHeight(acc);
                        // The range is keyed by the album's effect key, not by the loop id.
                        pageMap.put(album.getEffectKey(),
                                pageOption);
                        for (int i = 0; i < total; i += 1) {
                            pageList.add(new EmojiCategory(3, i,
                                    album.getEffectKey(), album.getHeight(),
                                    album.getTotal(), album.getMaxCount(), album.getColumnCount(),
                                    album.getFrameCount(), album.getSortOrder(),
                                    album.getLineCount(), album.getPageIndex(),
                                    album.getPageLimit(), album.getSelectedIndex()));
                            acc += 1;
                        }

                        pageOption.setWidth(acc - pageOption.getHeight());
                    }
                } else if (panelSettings instanceof CartoonSettings ||
                        panelSettings instanceof TransformSettings ||
                        panelSettings instanceof EmojiSetPanel ||
                        panelSettings instanceof StickerPackSettings ||
                        panelSettings instanceof SketchSettings) {
                    // These store types share kind 4 and are paged only once downloaded. Each page
                    // carries the per-item arrays and the pack flags so getPageItems and the
                    // picker can read them without another lookup.
                    if (panelSettings.isDownloaded()) {
                        count = panelSettings.getNames().length;
                        maxCount = panelSettings.getTotal();
                        total = count / maxCount;
                        if (count % maxCount != 0) {
                            total += 1;
                        }

                        pageOption = new Dimensions();
                        pageOption.setHeight(acc);
                        pageMap.put(panelSettings.getEffectKey(), pageOption);
                        for (int i = 0; i < total; i += 1) {
                            EmojiCategory pageConfig = new EmojiCategory(
                                    4, i, panelSettings.getEffectKey(),
                                    panelSettings.getHeight(),
                                    panelSettings.getTotal(), panelSettings.getMaxCount(),
                                    panelSettings.getColumnCount(),
                                    panelSettings.getFrameCount(), panelSettings.getSortOrder(),
                                    panelSettings.getLineCount(), panelSettings.getPageIndex(),
                                    panelSettings.getPageLimit(), panelSettings.getSelectedIndex());

                            pageConfig.setDescriptions(panelSettings.getTags());
                            pageConfig.setLabels(panelSettings.getIconNames());
                            pageConfig.setEmojiIds(panelSettings.getSizes());
                            pageConfig.setIconResIds(panelSettings.getColorIds());
                            pageConfig.setLocked(panelSettings.lockState);
                            pageConfig.setPinned(panelSettings.isHidden());
                            pageConfig.setPremium(panelSettings.isChoosed());
                            pageConfig.setVisible(panelSettings.isVisible());
                            pageList.add(pageConfig);
                            acc += 1;
                        }

                        pageOption.setWidth(acc - pageOption.getHeight());
                    }
                } else if (panelSettings instanceof ImageSticker) {
                    // An image sticker always takes exactly one page of kind 10, whatever its item
                    // count.
                    EffectConfig sticker = (ImageSticker) panelSettings;
                    pageOption = new Dimensions();
                    pageOption.setHeight(acc);
                    pageMap.put(sticker.getEffectKey(), pageOption);
                    EmojiCategory pageConfig = new EmojiCategory(
                            10, 0, panelSettings.packageName);
                    pageConfig.setPinned(sticker.pinned);
                    pageConfig.setPremium(sticker.premium);

                    pageList.add(pageConfig);
                    acc += 1;
                    pageOption.setWidth(acc - pageOption.getHeight());
                } else if (panelSettings instanceof AnimSettings) {
                    AnimSettings settings = (AnimSettings) panelSettings;
                    // Only ids with the anim prefix get pages. The item count comes from
                    // getNamedItemCount() rather than from the names array.
                    if (installExtraPkg.startsWith("com.syneno.plugins.anim")) {
                        count = settings.getNamedItemCount();
                        maxCount = settings.getTotal();
                        total = count / maxCount;
                        if (count % maxCount != 0) {
                            total += 1;
                        }

                        pageOption = new Dimensions();
                        pageOption.setHeight(acc);
                        // The range is keyed by the loop id, as for built-in packs.
                        pageMap.put(installExtraPkg, pageOption);
                        for (int i = 0; i < total; i += 1) {

                            pageList.add(new EmojiCategory(11, i,
                                    installExtraPkg, settings.getHeight(), settings.getTotal(),
                                    settings.getNamedItemCount(), settings.getMaxCount(),
                                    settings.getColumnCount(),
                                    settings.getFrameCount(), settings.getSortOrder(),
                                    settings.getLineCount(), settings.getPageIndex(),
                                    settings.getPageLimit(), settings.getSelectedIndex()));
                            acc += 1;
                        }

                        pageOption.setWidth(acc - pageOption.getHeight());
                    }
                } else if (panelSettings instanceof StoreListSettings) {
                    StoreListSettings st = (StoreListSettings) panelSettings;
                    // Page count for a store list is based on its enabled entries only. The same
                    // count is passed into each EmojiCategory.
                    count = st.getData().getEnabled().size();
                    // Unlike the other store types, a store list is paged without any downloaded
                    // check.
                    maxCount = st.getTotal();
                    total = count / maxCount;
                    if (count % maxCount != 0) {
                        total += 1;
                    }

                    Dimensions pg = new Dimensions();
                    pg.setHeight(acc);
                    pageMap.put(installExtraPkg, pg);
                    for (int i = 0; i < total; i += 1) {
                        EmojiCategory config = new EmojiCategory(
                                12, i, installExtraPkg,
                                st.getHeight(), st.getTotal(),
                                count, st.getMaxCount(), st.getColumnCount(),
                                st.getFrameCount(),
                                st.getSortOrder(), st.getLineCount(),
                                st.getPageIndex(), st.getPageLimit(),
                                st.getSelectedIndex());

                        config.setVisible(st.visible);
                        config.setPremium(st.premium);
                        config.setPinned(st.pinned);
                        config.setLocked(st.lockState);
                        pageList.add(config);
                        acc += 1;
                    }

                    pg.setWidth(acc - pg.getHeight());
                }
            }
        }

        return pageList;
    }

    /**
     * Same steps as invalidate, except the renderer is cleared rather than reset.
     */
    public synchronized void clear() {
        renderer.clear();
        dirty = true;
        entries.clear();
        effectIds.clear();
    }

    /**
     * Rebuilds entries and effectIds from scratch. In mode 1 built-in packs come first, then store
     * effects whose files are valid, then those whose files are not; in other modes valid and
     * invalid effects stay in the store map's iteration order. Each FilterSettings then becomes
     * one config: filters matching type 2 become emoji panels, state 1 gets a class chosen by
     * effect type, and state 3 becomes an image sticker.
     */
    public synchronized void load(Context context) {
        // Existing containers are cleared rather than replaced, so the map returned earlier by
        // getEntries stays the same object.
        if (entries == null) {
            entries = new LinkedHashMap<String, EffectConfig>();
        } else {
            entries.clear();
        }
        if (effectIds == null) {
            effectIds = new ArrayList<String>();
        } else {
            effectIds.clear();
        }

        ArrayList<FilterSettings> list = new ArrayList<FilterSettings>();
        ArrayList<FilterSettings> downloadedList = new ArrayList<FilterSettings>();
        Map<String, EffectBean> downloadEffects = new HashMap<String, EffectBean>();
        // defaultMode picks which store collection is read; any mode outside 1 to 5 loads no packs
        // at all.
        if (StickerConfig.defaultMode == 1) {
            Iterator<BuiltInEmojis.Pack> iterator =
                    BuiltInEmojis.packages.values().iterator();
            FilterSettings builtInSetting;
            while (iterator.hasNext()) {
                BuiltInEmojis.Pack builtInFilter =
                        iterator.next();
                builtInSetting = FilterSettings.create(
                        builtInFilter.getPackageName(), builtInFilter.getName(),
                        2,
                        0,
                        false,
                        1, 0, null, false, false, 1);
                list.add(builtInSetting);
            }
            StoreManager storeManager = StoreManager.getInstance();
            downloadEffects = storeManager.getSingleEffects();
        } else if (StickerConfig.defaultMode == 2) {
            StoreManager storeManager = StoreManager.getInstance();
            downloadEffects = storeManager.getTaggedEffects();
        } else if (StickerConfig.defaultMode == 3) {
            StoreManager storeManager = StoreManager.getInstance();
            downloadEffects = storeManager.getLivePhotoEffects();
        } else if (StickerConfig.defaultMode == 4) {
            downloadEffects = StoreManager.getInstance().getBackgroundEffects();
        } else if (StickerConfig.defaultMode == 5) {
            downloadEffects = StoreManager.getInstance().getNewBackgroundEffects();
        }

        boolean needSorted = StickerConfig.defaultMode == 1;
        Iterator<EffectBean> iterator = downloadEffects.values().iterator();
        while (iterator.hasNext()) {
            EffectBean bean = iterator.next();
            String downloadUrl = bean.getDownloadUrl();
            // The file path comes from the package name alone; the download URL plays no part in
            // whether the effect counts as installed.
            String savePath = StoreManager.getInstance().getSavePath(bean.getPkgName());
            File file = new File(savePath);
            String fileName = file.getName();
            String trace = "loadEmojiData apkPath = " + savePath;
            boolean exists = file.exists();
            // A valid file at the save path lists the effect with 1 and its path; otherwise it is
            // listed with 3 and no path. The loop below tests these values with isState.
            boolean inflated = DataUtils.isFileValid(savePath);
            if (!inflated) {
                // In mode 1 effects without a valid file are held back so they sort after
                // installed ones.
                if (needSorted) {
                    downloadedList.add(StoreManager.getInstance().createFilterSettings(bean,
                            3,
                            null, bean.getZip(), bean.getType()));
                } else {
                    list.add(StoreManager.getInstance().createFilterSettings(bean,
                            3,
                            null, bean.getZip(), bean.getType()));
                }
            } else {
                list.add(StoreManager.getInstance().createFilterSettings(bean,
                        1,
                        savePath, bean.getZip(), bean.getType()));
            }
        }

        if (needSorted) {
            list.addAll(downloadedList);
        }

        FilterSettings filter;
        EffectConfig config;
        String name;
        int emojiOrFitCount = list.size();
        String log = "loadEmojiData: count = " + emojiOrFitCount;
        for (int i = 0; i < emojiOrFitCount; i += 1) {
            filter = list.get(i);
            name = filter.getPackageName();
            // The type test comes first, so a type-2 filter becomes an emoji panel whatever its
            // state.
            if (filter.matchesType(2)) {
                EmojiPanelSettings settings =
                        new EmojiPanelSettings(context, name, filter.getExtra());
                entries.put(name, settings);
                effectIds.add(name);
            } else if (filter.isState(1)) {
                // Effect type chooses the class. Ids with the anim prefix that match no listed
                // type become AnimSettings, and everything else becomes TransformSettings.
                int emojiId = filter.getEffectType();
                if (emojiId == 4) {
                    config = new StoreListSettings(context, name);
                } else if (emojiId == 2) {
                    config = new EmojiSetPanel(context, name);
                } else if (emojiId == 11) {
                    config = new CartoonSettings(context, name);
                } else if (emojiId == 7) {
                    config = new StickerPackSettings(context, name);
                } else if (emojiId == 8) {
                    config = new SketchSettings(context, name);
                    // Sketch packs copy the purchase flag from the store bean, so the store must
                    // hold a bean for this name.
                    config.setNeedBuy(StoreManager.getInstance().getEffectBean(name).isNeedBuy());
                } else if (name.startsWith("com.syneno.plugins.anim.")) {
                    config = new AnimSettings(context, name);
                } else {
                    config = new TransformSettings(context, name);
                }
                // Called once on each config before it is put in entries and effectIds.
                config.initialize();
                entries.put(name, config);
                effectIds.add(name);
            } else if (filter.isState(3)) {
                String backgroundImage;
                String previewImage;
                EffectBean effectBean =
                        StoreManager.getInstance().getEffectBean(name);
                // A pending effect with no store bean is skipped and gets no entry.
                if (effectBean != null) {
                    // The download URL is passed as the background image, and the first small
                    // image URL, or an empty string when there is none, as the preview.
                    backgroundImage = effectBean.getDownloadUrl();
                    previewImage = "";
                    List<String> smallImgUrlList = effectBean.getSmallImgUrlList();
                    if (smallImgUrlList != null && smallImgUrlList.size() > 0) {
                        previewImage = smallImgUrlList.get(0);
                    }
                    ImageSticker sticker =
                            new ImageSticker(context, name, backgroundImage, previewImage);
                    if (StickerConfig.defaultMode == 5) {
                        sticker.setBackgroundMode(true);
                    }

                    // Both prefix checks run, so the name alone decides whether the sticker is a
                    // color or a photo background.
                    if (name.startsWith("com.syneno.plugins.background.color")) {
                        sticker.setColorBackground(true);
                    }
                    if (name.startsWith("com.syneno.plugins.background.photo")) {
                        sticker.setPhotoBackground(true);
                    }
                    sticker.setNeedBuy(effectBean.isNeedBuy());

                    entries.put(name, sticker);
                    effectIds.add(name);
                }
            }
        }
    }

    /**
     * Returns {@link EffectConfig} by name
     *
     * @param name name
     */
    public synchronized EffectConfig getEffect(String name) {
        // A null map, before the first load, returns null instead of throwing, as does an unknown
        // name.
        EffectConfig settings = null;
        if (entries != null) {
            settings = entries.get(name);
        }

        return settings;
    }

    /**
     * Type 1 items are drawn by the renderer with the app resources. Other items are decoded by
     * the config registered under the item's package, from the pack's file of the item's name.
     * Returns null for a null item or an unknown package.
     */
    public synchronized Bitmap getEffectBitmap(
            ImageEffectBean entity) {
        if (entity == null) {
            return null;
        }
        Bitmap out = null;
        if (entity.matchesKind(1)) {
            Resources res = AppHelper.getContext().getResources();
            out = renderer.render(entity, res);
        } else {
            String name = entity.getPackageName();
            EffectConfig settings = entries.get(name);
            if (settings != null) {
                out = settings.decodeBitmap(entity.getName());
            }
        }

        return out;
    }

    /**
     * 加载配置信息
     */
    public AnimationItem loadConfig(String key) {
        // Reads the encoded string from common preferences; an empty or missing value clears
        // config and returns null.
        lastConfig = SharedPrefs.getCommon().getString(key, "");

        if (TextUtils.isEmpty(lastConfig)) {
            config = null;
            return null;
        }

        String configString = DataUtils.decode(lastConfig);
        // The text is unwrapped unless this is a debug build and it already starts with a brace;
        // in that case, or when decoding gave null, the previous config is returned unchanged.
        if (configString != null && (!DebugUtils.isDebug() || !configString.trim().
                startsWith("{"))) {
            // Removes two characters from each end before Base64 decoding; text shorter than four
            // characters makes substring throw.
            configString = configString.substring(2, configString.length() - 2);
            String decoded = Base64Util.decodeBase64(configString);
            config = new AnimationItem();
            config.parseJson2(decoded);
            // Every config parsed here is marked enabled, whatever the stored data says.
            config.setEnabled(true);
        }

        return config;
    }

    /**
     * 将变量置为Dirty
     */
    public void markDirty() {
        // Not synchronized and clears nothing; the next getInstance does the full reload, and load
        // empties the containers itself.
        dirty = true;
    }

    /**
     * 显示图标
     */
    public synchronized void showIcon(String name, ImageView imageView) {
        try {
            EffectConfig effectSettings = entries.get(name);
            if (effectSettings instanceof EmojiPanelSettings) {
                int resId = effectSettings.getPreviewAlpha();
                if (resId > 0) {
                    imageView.setImageResource(resId);
                } else {
                    String fileName = effectSettings.getDescription();
                    if (!TextUtils.isEmpty(fileName)) {
                        InputStream in = imageView.getResources().getAssets().open(fileName);
                        try {
                            imageView.setImageDrawable(BitmapDrawable.createFromStream(in, null));
                        } finally {
                            // The stream is closed even when decoding the drawable throws.
                            in.close();
                        }
                    }
                }

            } else {
                imageView.setImageDrawable(effectSettings.getResources().getDrawable(effectSettings.getPreviewAlpha()));
            }
        } catch (Throwable e) {
            imageView.setImageResource(R.drawable.shape_sticker_default);
        }
    }

    /**
     * Joins the built-in panel's names at indices 0, 1, 3, 11 and 16 with '#', so the panel needs
     * at least 17 names. getLastUsedEmoji uses this string as the preference default and returns
     * it unpruned.
     */
    public synchronized String getDefaultEmojis() {
        StringBuffer sb = new StringBuffer();
        EmojiPanelSettings emojiPanelSettings = (EmojiPanelSettings) entries.get(
                "com.syneno.plugins.sticker.inside.emoji");
        String[] names = emojiPanelSettings.getNames();
        return sb.append(names[0]).append("#")
                .append(names[1]).append("#")
                .append(names[3]).append("#")
                .append(names[11]).append("#")
                .append(names[16]).toString();
    }

    /**
     * 获取图标
     */
    public synchronized Object getIcon(String effect) {
        Object icon = R.drawable.shape_sticker_default;
        try {
            EffectConfig config = entries.get(effect);
            if (config instanceof EmojiPanelSettings) {
                int resId = config.getPreviewAlpha();
                if (resId > 0) {
                    icon = resId;
                } else {
                    icon = config.getDescription();
                }
            } else if (config instanceof ImageSticker) {
                icon = config.getSubtitle();
            } else if (config instanceof AnimSettings) {
                icon = config.getSubtitle();
            } else if (config instanceof TransformSettings) {
                // These four types show a bitmap decoded from their own icon file named by
                // iconName.
                icon = config.decodeBitmap(config.iconName);
            } else if (config instanceof SketchSettings) {
                icon = config.decodeBitmap(config.iconName);
            } else if (config instanceof StickerPackSettings) {
                icon = config.decodeBitmap(config.iconName);
            } else if (config instanceof CartoonSettings) {
                icon = config.decodeBitmap(config.iconName);
            } else {
                // Any other type uses a file in the effect's directory whose name the store
                // derives from the subtitle; when that file does not exist the default id is
                // returned.
                String name = config.getSubtitle();
                name = StoreManager.getInstance().getFileName(name);
                String path =
                        StoreManager.getInstance().getEffectDir(effect)
                                + File.separator + name;
                if (!FileUtils.exists(path)) {
                    return icon;
                }
                icon = path;
            }
        } catch (Throwable e) {
            // ignored
        }

        return icon;
    }

    /**
     * 保存配置信息
     */
    public void saveConfig(String modelName, String key) {
        // Stores modelName under key in common preferences; loadConfig reads the same key back and
        // decodes it, so the stored value must be in the encoded form it expects.
        SharedPrefs.getCommon().putString2(key, modelName);
    }
}
