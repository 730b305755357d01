/*
 * Holds one sticker or effect item keyed by effectKey, mostly as fields with getters and setters
 * for layout, paging, selection and access flags. load() marks the item ready and, only when
 * autoLoad is true, looks up the item's online metadata in StoreManager. It then reads a config
 * string from a zip resource or a plain file, strips two characters from each end, Base64-decodes
 * the rest, and passes the JSON to parseConfig. parseConfig does nothing here but is protected, so
 * subclasses can override it. decodeBitmap reads images from the zip at unzipPath, so it depends
 * on load() having run for a zipped item.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.absbase.utils.FileUtils;
import com.syneno.bean.EmojiCategory;
import com.syneno.bean.ResourceConfig;
import com.syneno.bean.StickerPack;
import com.syneno.function.effect.BaseEffect;
import com.syneno.function.effect.ZipResourceReader;
import com.syneno.function.store.OnlineDataBean;
import com.syneno.function.store.StoreManager;
import com.syneno.utils.LocalFileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StickerItem {
    protected String description;
    protected String effectKey;

    protected EmojiPage listener;
    protected int pageIndex;
    protected Resources resources;
    protected int height;
    protected int lineCount;
    /**
     * load() reads the config only when this is true; nothing in this class sets it.
     */
    protected boolean autoLoad = false;
    protected boolean visible = false;
    protected boolean enabled = false;
    protected String[] names;
    protected String[] iconNames;
    protected String[] tags;
    protected String subtitle;
    protected int columnCount;
    protected String title;
    protected int maxCount;
    protected boolean downloaded = false;
    protected boolean ready = false;
    /**
     * Set only by load(), and only for zipped items once their config has been read; decodeBitmap
     * opens this path.
     */
    protected String unzipPath;
    private int selectedIndex;
    protected int itemCount;
    protected int previewAlpha;
    protected boolean selected = false;
    protected int[] colorIds;
    protected int pageSize;
    protected int pageLimit;
    protected List<ResourceConfig> tagList;
    protected StickerPack photoInfo;
    protected int[] sizes;
    protected boolean hidden = false;
    protected int total;
    protected int sortOrder;
    protected boolean locked = false;
    protected boolean pinned = false;
    protected boolean premium = false;
    protected int frameCount;
    protected boolean cached = false;

    /**
     * With this constructor, getResources returns null.
     */
    public StickerItem(String effectKey) {
        this.effectKey = effectKey;
    }

    public StickerItem(String effectKey, Resources resource) {
        this.effectKey = effectKey;
        this.resources = resource;
    }

    public void setPreviewAlpha(int previewAlpha) {
        this.previewAlpha = previewAlpha;
    }

    public List<ResourceConfig> getTagList() {
        return this.tagList;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setHidden(boolean hide) {
        this.hidden = hide;
    }

    public int getTotal() {
        return this.total;
    }

    public int getHeight() {
        return this.height;
    }

    public int[] getColorIds() {
        return this.colorIds;
    }

    public int getPreviewAlpha() {
        return this.previewAlpha;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    /**
     * The array reference is stored as passed, so later changes to the caller's array show through
     * getNames.
     */
    public void setNames(String[] s) {
        this.names = s;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isReady() {
        return this.ready;
    }

    public String getEffectKey() {
        return this.effectKey;
    }

    public boolean isSelected() {
        return this.selected;
    }

    protected void parseConfig(String content) throws JSONException {
    }

    public void load() {
        // ready becomes true before any check, so the item counts as ready even when autoLoad is
        // off, no metadata exists, or parsing fails.
        ready = true;
        if (!this.autoLoad) {
            return;
        }
        try {
            OnlineDataBean itemBean = StoreManager.getInstance().getOnlineData(effectKey);
            // With no online metadata the method returns quietly and parseConfig is never called.
            if (itemBean == null) {
                return;
            }

            String path = StoreManager.getInstance().getResourcePath(effectKey);
            String config = null;
            if (itemBean.getZip()) {
                ZipResourceReader reader = new ZipResourceReader();
                reader.open(path);
                // The reader is closed in finally even if readString throws; in that case
                // unzipPath is not set, because the exception skips the assignment.
                try {
                    config = reader.readString("config");
                } finally {
                    reader.close();
                }
                unzipPath = path;
            } else if (FileUtils.exists(path)) {
                config = LocalFileUtils.readFile(path);
            }

            if (config != null) {
                // The first and last two characters are dropped, so a 10-character string keeps
                // its middle 6 characters. A string shorter than 4 characters makes substring
                // throw, which the catch below absorbs.
                config = config.substring(2, config.length() - 2);
                String json = Base64Util.decodeBase64(config);
                // A null or empty decode result is skipped, so parseConfig only ever sees
                // non-empty text.
                if (!TextUtils.isEmpty(json)) {
                    parseConfig(json);
                }

            }
        } catch (Exception e) {
            // Every exception, including JSONException from parseConfig, is printed and swallowed,
            // so load() never throws.
            e.printStackTrace();
        }
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setListener(EmojiPage emojiPage) {
        this.listener = emojiPage;
    }

    public String[] getNames() {
        return this.names;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setReady(boolean b) {
        this.ready = b;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String[] getTags() {
        return this.tags;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * An unlocked item is always usable; a locked one is usable only when premium is true, so
     * locked with premium false gives false.
     */
    public boolean canUse() {
        return isLocked() ? isPremium() : true;
    }

    public boolean isPremium() {
        return premium;
    }

    public int getPageLimit() {
        return this.pageLimit;
    }

    /**
     * Returns null here; only subclasses can supply effects.
     */
    protected ArrayList<BaseEffect> createEffectList(EmojiCategory category) {
        return null;
    }

    /**
     * A null or empty name returns null before any zip is opened. Otherwise the zip at unzipPath
     * is opened and closed again on each call, with the close in finally.
     */
    public Bitmap decodeBitmap(String name, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ZipResourceReader reader = new ZipResourceReader();
        reader.open(unzipPath);
        try {
            return reader.decodeBitmap(name, options);
        } finally {
            reader.close();
        }
    }

    public Bitmap decodeBitmap(String name) {
        // Passes null options, leaving decoding choices to the reader.
        return decodeBitmap(name, null);
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public int[] getSizes() {
        return this.sizes;
    }

    /**
     * Does nothing here; the context is not stored.
     */
    public void attachContext(Context context) {
    }

    public Resources getResources() {
        return this.resources;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String[] getIconNames() {
        return this.iconNames;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setTagList(List<ResourceConfig> list) {
        this.tagList = list;
    }

    public void setPremium(boolean z) {
        this.premium = z;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setVisible(boolean b) {
        this.visible = b;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setPhotoInfo(StickerPack sticker) {
        this.photoInfo = sticker;
    }

    public String getDescription() {
        return this.description;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public boolean isCached() {
        return this.cached;
    }

}
