package unnamed;

import android.content.res.Resources;

/**
 * The settings of one sticker or emoji pack (StickerItem's fields, read from the pack's stored
 * config by parseConfig), with whether it must be bought, the name of its icon and the page it
 * fills as a background.
 */
public class EffectConfig extends StickerItem {
    public boolean lockState;
    public String iconName;
    public String packageName;
    public EmojiPage backgroundInfo;
    protected boolean needBuy;
    protected int backgroundColor;
    protected int itemHeight;
    protected int editHeight;
    protected String smallImage;
    protected String[] downloadUrls;

    public EffectConfig(String effectKey) {
        super(effectKey);
        this.packageName = effectKey;
    }

    public EffectConfig(String effectKey, Resources resources) {
        super(effectKey, resources);
        this.packageName = effectKey;
    }

    /**
     * Reads the pack's stored config at once.
     */
    public void initialize() {
        autoLoad = true;
        load();
    }

    /** A paid pack is locked until bought. */
    public void setNeedBuy(boolean needBuy) {
        this.needBuy = needBuy;
        this.lockState = needBuy;
        setLocked(needBuy);
    }

    /** Marked as premium: a paid pack or one set premium. */
    public boolean isChoosed() {
        return needBuy || isPremium();
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    /** Whether load() reads the pack's stored config. */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The colour behind the pack's page. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /** The size of an item placed on the picture. */
    public int getEditHeight() {
        return editHeight;
    }

    public void setEditHeight(int editHeight) {
        this.editHeight = editHeight;
    }

    /** The pack's preview picture. */
    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    /** Where each item of the pack is downloaded from, in item order. */
    public String[] getDownloadUrls() {
        return downloadUrls;
    }

    public void setDownloadUrls(String[] downloadUrls) {
        this.downloadUrls = downloadUrls;
    }
}
