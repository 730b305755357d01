/*
 * Immutable banner value of type, resource id, URL and private default resource id; equality, hash
 * and text cover all four.
 */
package com.syneno.ui.view

class BannerBean(
    val type: Int = 4,
    val resId: Int = -1,
    val url: String = "",
    private val defaultResId: Int = -1
) {
    override fun hashCode(): Int {
        // Folds fields in equals order with multiplier 31, so equal beans hash equally.
        return 31 * (31 * (31 * type + resId) + url.hashCode()) + defaultResId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is BannerBean && type == other.type && resId == other.resId && url == other.url &&
                defaultResId == other.defaultResId
    }

    override fun toString(): String {
        return "BannerBean(type=$type, resId=$resId, url=$url, defaultResId=$defaultResId)"
    }
}
