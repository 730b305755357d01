/*
 * Serializable data holder for one filter entry, with no logic beyond reading and writing fields.
 * It holds identity fields (id, categoryId, moduleId), display data (name, color, imageUrl, icon,
 * preview, story), download and install data (packageName, downloadUrl, apkUri, size, versionCode,
 * lastupdate) and per-item UI state (checked, unLock, status, localIndex). One constructor fills
 * every field and another fills a subset, leaving the rest at their defaults until the setters are
 * called. Every setter stores its argument as given, without checks, and every getter returns the
 * stored value.
 */
package com.syneno.db.bean;

import java.io.Serializable;

public class FilterBean implements Serializable {

    /**
     * The fixed serialVersionUID lets serialized instances be read back after compatible class
     * changes, such as added fields. Changing the number makes previously stored objects fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so it stays null until set. The twelve-argument constructor never assigns it.
     */
    private Long id;
    private String categoryId;
    private String name;
    private int type;

    /**
     * Defaults to false. Both getChecked and isChecked read this same field.
     */
    private boolean checked;
    /**
     * Plain int with no meaning attached in this class, so any value is accepted and returned
     * unchanged.
     */
    private int unLock;

    private int color;

    private int status;

    private int localIndex;

    private String imageUrl;
    private String packageName;
    private String downloadUrl;
    private String size;

    private String moduleId;
    private String story;
    private String icon;
    private String preview;
    private String lastupdate;
    private String author;
    private String authorUrl;
    /**
     * Starts at 1 for the no-argument and twelve-argument constructors. The full constructor
     * overwrites it with whatever is passed, including 0.
     */
    private int versionCode = 1;
    private String apkUri;

    public FilterBean() {
    }

    /**
     * Assigns all 22 fields from parameters whose order differs from the field order. For example,
     * categoryId comes after size and apkUri comes after categoryId, so positional calls must
     * follow this parameter list.
     */
    public FilterBean(Long id, String name, int type, boolean checked, int unLock, int color, int status,
            int localIndex,
            String imageUrl, String packageName, String downloadUrl, String size, String categoryId, String apkUri,
            String moduleId, String story, String icon, String preview, String lastupdate, int versionCode,
            String author,
            String authorUrl) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.unLock = unLock;
        this.color = color;
        this.status = status;
        this.localIndex = localIndex;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.categoryId = categoryId;
        this.apkUri = apkUri;
        this.moduleId = moduleId;
        this.story = story;
        this.icon = icon;
        this.preview = preview;
        this.lastupdate = lastupdate;
        this.versionCode = versionCode;
        this.author = author;
        this.authorUrl = authorUrl;
    }

    /**
     * Leaves id and checked unset (null and false) and keeps versionCode at 1. It also leaves
     * moduleId, story, icon, preview, lastupdate, author and authorUrl null.
     */
    public FilterBean(String categoryId, String name, int type, int unLock, int color, int status,
            int localIndex,
            String imageUrl, String packageName, String downloadUrl, String size, String apkUri) {
        this.categoryId = categoryId;
        this.name = name;
        this.type = type;
        this.unLock = unLock;
        this.color = color;
        this.status = status;
        this.localIndex = localIndex;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.apkUri = apkUri;
    }

    public String getApkUri() {
        return apkUri;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Returns the same value as isChecked below.
     */
    public boolean getChecked() {
        return checked;
    }

    public int getColor() {
        return color;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIcon() {
        return icon;
    }

    public Long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public int getLocalIndex() {
        return localIndex;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPreview() {
        return preview;
    }

    public String getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getStory() {
        return story;
    }

    public int getType() {
        return type;
    }

    public int getUnLock() {
        return unLock;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setApkUri(String apkUri) {
        this.apkUri = apkUri;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnLock(int unLock) {
        this.unLock = unLock;
    }

    /**
     * No range check, so 0 or a negative value replaces the default of 1.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
