/*
 * Serializable data holder for a filter category, with no logic beyond field access apart from a
 * null-safe boolean read. It holds identity (id, categoryId), descriptive text (name, story,
 * additional, style, lastUpdate), author data, a banner, and an icon given as a resource id, a URL
 * or both. It also holds a usable flag, a local ordering index and three optional fields:
 * firstFilterId, pkgName and a three-state downloadOnGP flag. The two constructors differ only in
 * those three optional fields. A category can also carry one FilterBean in selFilterBean, which
 * neither constructor sets, so it is filled only through setSelFilterBean.
 */
package com.syneno.db.bean;

import java.io.Serializable;

public class FilterCategoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int BUILDIN_CATEGORY_ID_MAX = 4000;

    private Long id;

    private String categoryId;
    private String name;
    private int type;
    private String story;
    private String additional;

    private String author;
    private String authorUrl;

    private String banner;

    private int iconResId;
    private String iconUrl;

    private String lastUpdate;
    private String style;

    private boolean usable;
    private int localIndex;

    private String firstFilterId;
    private String pkgName;
    /**
     * Boxed Boolean with three states: null (never set), true and false. The fifteen-argument
     * constructor leaves it null.
     */
    private Boolean downloadOnGP;

    /**
     * Not transient, so serializing a category also serializes the referenced FilterBean, which is
     * itself Serializable.
     */
    private FilterBean selFilterBean;

    public FilterCategoryBean() {
    }

    /**
     * Leaves firstFilterId, pkgName and downloadOnGP null, and selFilterBean null as well.
     */
    public FilterCategoryBean(Long id, String categoryId, String name, int type, String story, String author,
                              String authorUrl, String banner, int iconResId, String iconUrl, String lastUpdate,
                              String style, String additional, boolean usable, int localIndex) {
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.type = type;
        this.story = story;
        this.author = author;
        this.authorUrl = authorUrl;
        this.banner = banner;
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
        this.lastUpdate = lastUpdate;
        this.style = style;
        this.additional = additional;
        this.usable = usable;
        this.localIndex = localIndex;
    }

    /**
     * Same as the shorter constructor plus the last three fields. downloadOnGP may be passed as
     * null, which keeps the unset state.
     */
    public FilterCategoryBean(Long id, String categoryId, String name, int type, String story, String author,
                              String authorUrl, String banner, int iconResId, String iconUrl, String lastUpdate,
                              String style, String additional, boolean usable, int localIndex,String firstFilterId,String pkgName,Boolean downloadOnGP) {
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.type = type;
        this.story = story;
        this.author = author;
        this.authorUrl = authorUrl;
        this.banner = banner;
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
        this.lastUpdate = lastUpdate;
        this.style = style;
        this.additional = additional;
        this.usable = usable;
        this.localIndex = localIndex;
        this.firstFilterId = firstFilterId;
        this.pkgName = pkgName;
        this.downloadOnGP = downloadOnGP;
    }

    public String getAdditional() {
        return additional;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getBanner() {
        return banner;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getFirstFilterId(){
        return firstFilterId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns the raw Boolean, which can be null, so unboxing it directly into a boolean throws
     * NullPointerException when it was never set.
     */
    public Boolean getIsDownloadOnGP(){
        return downloadOnGP;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getLocalIndex() {
        return localIndex;
    }

    public String getName() {
        return name;
    }

    public String getPkgName(){
        return pkgName;
    }

    public FilterBean getSelFilterBean() {
        return selFilterBean;
    }

    public String getStory() {
        return story;
    }

    public String getStyle() {
        return style;
    }

    public int getType() {
        return type;
    }

    public boolean getUsable() {
        return usable;
    }

    /**
     * Returns true only when the flag is Boolean.TRUE; both null and false give false. For
     * example, a category built with the fifteen-argument constructor returns false here while
     * getIsDownloadOnGP returns null.
     */
    public boolean isDownloadOnGP() {
        return downloadOnGP != null && downloadOnGP;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The primitive argument is autoboxed, so after this call the field is never null. Use
     * setIsDownloadOnGP to store null again.
     */
    public void setDownloadOnGP(boolean downloadOnGP) {
        this.downloadOnGP = downloadOnGP;
    }

    public void setFirstFilterId(String firstFilterId){
        this.firstFilterId = firstFilterId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Accepts null, which restores the unset state that isDownloadOnGP reads as false.
     */
    public void setIsDownloadOnGP(Boolean downloadOnGP){
        this.downloadOnGP = downloadOnGP;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPkgName(String pkgName){
        this.pkgName = pkgName;
    }

    public void setSelFilterBean(FilterBean selFilterBean) {
        this.selFilterBean = selFilterBean;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

}
