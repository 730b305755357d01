/*
 * Mutable settings record for one filter or effect entry, normally built with the static create
 * factory, which sets every field through its setter. Several accessors read a field under another
 * name: getPackageName reads categoryId, getExtra reads name and getEffectType reads sortIndex.
 * isState, matchesLevel and matchesType each compare one stored value with an argument. equals
 * treats two settings as equal when their name and level match, whatever the other fields hold.
 */
package com.syneno.db.bean;

public class FilterSettings {

    private String categoryId;
    private String name;
    private int type;

    /**
     * Boxed, but it starts at 0 and setStatus takes an int, so in this code it never becomes null.
     * isState still guards against null.
     */
    private Integer status = 0;
    private boolean usable;
    private int version = 1;
    private int level = 0;

    /**
     * Stays null until setEnabled is called. create always calls it.
     */
    private Boolean enabled;
    private String pkgName;

    private Boolean downloadOnGP;
    private int sortIndex;


    /**
     * Because enabled and downloadOnGP arrive as primitives, both Boolean fields come out
     * non-null. Each setter writes one field, so the order of the calls does not matter.
     */
    public static FilterSettings create(String categoryId, String name, int type, int status, boolean usable, int version, int level, String pkgName, boolean enabled, boolean downloadOnGP, int sortIndex) {
        FilterSettings settings = new FilterSettings();
        settings.setCategoryId(categoryId);
        settings.setName(name);
        settings.setType(type);
        settings.setStatus(status);
        settings.setUsable(usable);
        settings.setVersion(version);
        settings.setLevel(level);
        settings.setPkgName(pkgName);
        settings.setEnabled(enabled);
        settings.setDownloadOnGP(downloadOnGP);
        settings.setSortIndex(sortIndex);
        return settings;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloadOnGP(Boolean downloadOnGP){
        this.downloadOnGP = downloadOnGP;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }


    public void setVersion(int version) {
        this.version = version;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    /** The effect's package: create() takes it as categoryId (see StickerManager's built-in packs). */
    public String getPackageName() {
        return categoryId;
    }

    /** The pack's title, passed on with the package to the panel settings. */
    public String getExtra() {
        return name;
    }

    /** 1 installed, 3 an image sticker not yet unpacked. */
    public boolean isState(int state) {
        // Unboxes and compares. For example, with status 1, isState(1) is true and isState(3) is
        // false.
        return status != null && status == state;
    }

    /** The store effect type (4 list, 7 pack, 8 sketch, 11 cartoon...), kept in sortIndex. */
    public int getEffectType() {
        return sortIndex;
    }

    /**
     * Plain equality on level, which defaults to 0.
     */
    public boolean matchesLevel(int newLevel) {
        return level == newLevel;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean matchesType(int newType) {
        return type == newType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof FilterSettings) {
            FilterSettings other = (FilterSettings) obj;
            // If the other object's name is null this throws NullPointerException. If only this
            // side's name is null the result is false. For example, two settings both named
            // "Sepia" at levels 0 and 1 are not equal.
            return other.getName().equals(getName()) && other.getLevel() == getLevel();
        }
        return false;
    }
}
