/*
 * Describes one emoji or sticker effect and decodes its preview image from whichever source its
 * kind selects. The kind can be 1 (an app drawable or an asset file), 2 (a drawable inside a
 * sticker package's Resources), or 3 or 4 (a bitmap decoded by a StickerItem, chosen by
 * StickerConfig.defaultMode). The constructors fill the shared base fields and then add the kind,
 * a resource id and an optional group link. JSON parsing fills the base fields and then builds
 * child effects from a "child" array. Parcelable support writes a fixed subset of fields in one
 * order and reads them back in the same order.
 */
package com.syneno.function.effect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.syneno.bean.ResourceConfig;
import com.syneno.bean.StickerPack;
import com.syneno.function.sticker.StickerConfig;
import com.syneno.function.sticker.emoji.ui.EmojiItem;
import com.syneno.utils.AssetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppHelper;
import unnamed.EmojiPage;
import unnamed.StickerItem;
import unnamed.StickerManager;

public class ImageEffectBean extends BaseEffect implements Parcelable {

    /**
     * Each parcel is rebuilt through the Parcel constructor, so that constructor's read order must
     * stay in step with writeToParcel.
     */
    public static final Creator<ImageEffectBean> CREATOR = new Creator<ImageEffectBean>() {

        @Override
        public ImageEffectBean[] newArray(int size) {
            return new ImageEffectBean[size];
        }

        @Override
        public ImageEffectBean createFromParcel(Parcel source) {
            return new ImageEffectBean(source);
        }
    };
    /**
     * Chooses the decode branch in getBitmap: 1, 2, 3 and 4 are handled, and any other value makes
     * getBitmap return null.
     */
    private int kind;
    public ArrayList<ImageEffectBean> children = new ArrayList<ImageEffectBean>();
    private int level2 = 1;
    private EmojiPage owner;
    private boolean grouped = false;
    private int resourceId;
    /**
     * Kept apart from the base class position and parceled as its own int, defaulting to -1 until
     * a parcel supplies one.
     */
    private int position = -1;
    private ResourceConfig catalog;
    private List<ResourceConfig> items;
    public ImageEffectBean() {
    }

    /**
     * Resolves resourceId from the drawable named name in package tag; Resources.getIdentifier
     * gives 0 when no such drawable exists.
     */
    public ImageEffectBean(Resources res, String name, String tag, int kind, int index, int page,
                           boolean loaded, String extension) {
        this(name,tag, index, page, loaded, extension,res);
        this.kind = kind;
        resourceId = res.getIdentifier(name, "drawable", tag);
    }

    /**
     * The grouped variants differ only in the link they keep: a catalog, a StickerPack, an
     * EmojiPage or a list of configs. Each one also sets grouped to true.
     */
    public ImageEffectBean(Resources res, String name, String tag, int kind, int index, int page,
                           boolean loaded, String extension, ResourceConfig catalogueBean) {
        this(name, tag, index, page, loaded, extension, res);
        grouped = true;
        this.kind = kind;
        resourceId = res.getIdentifier(name, "drawable", tag);
        this.catalog = catalogueBean;
    }

    public ImageEffectBean(Resources res, String name, String tag, int kind, int index, int page,
                           boolean loaded, String extension, StickerPack data2ImageBean) {
        this(name, tag, index, page, loaded, extension, res);
        grouped = true;
        this.kind = kind;
        resourceId = res.getIdentifier(name, "drawable", tag);
        this.extra = data2ImageBean;
    }

    public ImageEffectBean(Resources res, String name, String tag, int kind, int index, int page,
                           boolean loaded, String extension, EmojiPage oneLevelBean) {
        this(name, tag, index, page, loaded, extension, res);
        grouped = true;
        this.kind = kind;
        resourceId = res.getIdentifier(name, "drawable", tag);
        this.owner = oneLevelBean;
    }

    public ImageEffectBean(Resources res, String name, String tag, int kind, int index, int page,
                           boolean loaded, String extension, final List<ResourceConfig> list) {
        this(name, tag, index, page, loaded, extension, res);
        grouped = true;
        this.kind = kind;
        resourceId = res.getIdentifier(name, "drawable", tag);
        this.items = list;
    }

    /**
     * 使用tag(包名)初始构造, 并指定path
     */
    public ImageEffectBean(String tag, String path, String name) {
        this(name, tag, 0, 0, false, "", null);
        this.setTag(path);
        this.filePath = null;
        this.fileBased = false;
        this.kind = 1;
    }

    public ImageEffectBean(String tag, int id, String name, int page, int index,
                           String extension) {
        this(name, tag, page, index, false, extension, null);
        this.resourceId = id;
        this.filePath = null;
        this.fileBased = false;
        this.kind = 1;
    }

    /**
     * Sets the file-backed form, so for kind 1 getBitmap reads the asset at path and ignores
     * resourceId, which is left at 0.
     */
    public ImageEffectBean(String tag, String path, String name, int page, int index,
                           String extension) {
        this(name, tag, page, index, false, extension, null);
        this.resourceId = 0;
        this.filePath = path;
        this.fileBased = true;
        this.kind = 1;
    }

    /**
     * Every other constructor except the no-arg and Parcel ones delegates here to set the shared
     * base fields; extension is stored through setPath.
     */
    public ImageEffectBean(String name, String tag, int index, int position, boolean loaded,
                           String extension, Resources res) {
        super.setName(name);
        super.setPackageName(tag);
        super.setIndex(index);
        super.setPosition(position);
        super.setLoaded(loaded);
        super.setPath(extension);
        super.setResources(res);
    }

    /**
     * A null string read from the parcel leaves the matching base field at its default rather than
     * overwriting it.
     */
    protected ImageEffectBean(Parcel in) {
        resourceId = in.readInt();
        String resultName = in.readString();
        if (resultName != null) {
            super.setName(resultName);
        }
        String resultTag = in.readString();
        if (resultTag != null) {
            super.setPackageName(resultTag);
        }
        int resultIndex = in.readInt();
        super.setIndex(resultIndex);
        int resultPage = in.readInt();
        super.setPosition(resultPage);
        // The loaded flag travels as one byte, where any non-zero value means true.
        boolean resultLoaded = in.readByte() != 0;
        super.setLoaded(resultLoaded);
        String resultExtension = in.readString();
        if (resultExtension != null) {
            super.setPath(resultExtension);
        }
        int readKind = in.readInt();
        this.kind = readKind;
        int readPosition = in.readInt();
        this.position = readPosition;
        // needBuy is written as 1 or 0, so only an exact 1 restores true.
        int resultNeedBuy = in.readInt();
        super.setNeedBuy(resultNeedBuy == 1);
    }

    /**
     * Every path that finds nothing returns null, including a missing sticker entry, a null
     * Resources, mode 3, or a kind outside 1 to 4.
     */
    @Override
    public Bitmap getBitmap() {
        Resources resources = AppHelper.getContext().getResources();
        Bitmap bm = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inDither = false;
        // For kind 1 a file-backed effect is decoded through AssetUtils, and otherwise resourceId
        // is decoded from the app's own Resources at half size.
        if (this.matchesKind(1)) {
            opt.inSampleSize = 2;
            if (this.isFileBased()) {
                bm = AssetUtils.decodeAssetBitmap(this.getFilePath());
            } else {
                bm = BitmapFactory.decodeResource(resources,
                        getResourceId(), opt);
            }
        } else if (this.matchesKind(2)) {
            opt.inSampleSize = 2;
            String tag2 = getPackageName();
            StickerItem entry = StickerManager.getInstance().getEntries().get(tag2);
            if (entry == null) {
                return null;
            }
            Resources res = entry.getResources();
            if (res != null) {
                bm = BitmapFactory.decodeResource(res, getResourceId(), opt);
            }
        } else if (this.matchesKind(4) || this.matchesKind(3)) {
            opt.inSampleSize = 3;
            // Mode 2 decodes the first catalog label; for example, labels {"a","b"} decode "a".
            // Mode 3 leaves bm null, and every other mode decodes by this effect's name.
            switch (StickerConfig.defaultMode) {
                case 2:
                    String[] labels = this.getCatalog().getLabels();
                    if (labels != null && labels.length > 0) {
                        String tag = getPackageName();
                        StickerItem sticker = StickerManager.getInstance().getEntries().get(tag);
                        if (sticker != null) {
                            bm = sticker.decodeBitmap(labels[0]);
                        }
                    }
                    break;
                case 3:
                    break;
                default:
                    String tag1 = getPackageName();
                    StickerItem entry1 = StickerManager.getInstance().getEntries().get(tag1);
                    if (entry1 == null) {
                        return null;
                    }
                    bm = entry1.decodeBitmap(getName());
                    break;
            }
        }
        return bm;
    }

    /**
     * 获取目录信息
     *
     * @return the catalog
     */
    public ResourceConfig getCatalog() {
        return catalog;
    }

    public int getLevel2() {
        return level2;
    }

    public void setOwner(EmojiPage owner) {
        this.owner = owner;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;

    }

    @Override
    public View createView(Context mContext, int pageIndex, int position, int itemWidth, int itemHeight) {
        RelativeLayout facePartItem = new EmojiItem(mContext, pageIndex, position, false);
        facePartItem.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        return facePartItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parses the base fields first, so that the children built afterwards copy the config and host
     * values already set on this bean.
     */
    @Override
    public ImageEffectBean parse(JSONObject object, String host, String url) {
        super.parse(object, host, url);
        return parseChildren(object,host,url);
    }

    /**
     * Parses with an empty host and url. Malformed JSON raises JSONException to the caller, and on
     * success this same instance is returned.
     */
    public ImageEffectBean fromJsonString(String json) throws JSONException {
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw e;
        }
        parse(object, "", "");
        return this;
    }

    /**
     * 单独解析子对象配置
     */
    private ImageEffectBean parseChildren(JSONObject object,String host,String url){
        // A missing or empty "child" array leaves children unchanged, and each parsed child is
        // appended to the existing list.
        JSONArray jsonArray = object.optJSONArray("child");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is wrapped in its own try, so an element that fails to parse is
                // skipped and the rest are still added.
                try {
                    JSONObject item = jsonArray.getJSONObject(i);
                    ImageEffectBean childBean = new ImageEffectBean();
                    // Each child starts from this bean's current config and is parsed with this
                    // bean's getHost and getUrl rather than the arguments passed in.
                    childBean.setConfig((EmojiConfig) getConfig());
                    childBean.parse(item,getHost(),getUrl());
                    this.children.add(childBean);
                } catch (Exception e) {
                    // Nothing.
                }
            }
        }
        return this;
    }

    public StickerPack getExtra() {
        return extra;
    }

    private StickerPack extra;

    /**
     * A null config keeps the current one. Otherwise a new EmojiConfig copies the current values,
     * overlays the JSON, and replaces the config.
     */
    @Override
    protected void parseConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        EmojiConfig emojiConfig = new EmojiConfig();
        emojiConfig.copyFrom(getConfig());
        emojiConfig.parseJson(config);
        setConfig(emojiConfig);
    }

    public boolean isFileBased() {
        return fileBased;
    }

    private boolean fileBased;
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setLevel2(int l2) {
        this.level2 = l2;
    }

    /**
     * Uses exact equality, so matchesKind(3) is false for kind 4 even though getBitmap treats the
     * two kinds alike.
     */
    public boolean matchesKind(int oneLevelKind) {
        return kind == oneLevelKind;
    }

    /**
     * Writes resourceId, name, package, index, base position, loaded, path, kind, own position and
     * needBuy, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resourceId);
        dest.writeString(this.getName());
        dest.writeString(this.getPackageName());
        dest.writeInt(this.getIndex());
        dest.writeInt(this.getPosition());
        dest.writeByte((byte) (this.getLoaded() ? 1 : 0));
        dest.writeString(this.getPath());
        dest.writeInt(this.kind);
        dest.writeInt(this.position);
        dest.writeInt(this.getNeedBuy() ? 1 : 0);
    }
}
