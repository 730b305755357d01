/*
 * Mutable summary record for one filter (id, name, icon URL, sort order, count, rating, type,
 * colour). Every field is boxed, so each may be null until set.
 */
package com.syneno.db.bean;

public class FilterMeta {

    private Long filterId;
    private String name;
    private String iconUrl;
    private Integer sortOrder;
    private Integer count;
    private Integer rating;
    /**
     * Starts at 1 rather than null, unlike every other field.
     */
    private Integer type = 1;
    private Integer color;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getFilterId() {
        return filterId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns an Integer, so assigning a never-set count to an int throws NullPointerException.
     */
    public Integer getCount() {
        return count;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    /** A plain-colour background has no icon: the colour is drawn instead. */
    public void setColor(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }
}
