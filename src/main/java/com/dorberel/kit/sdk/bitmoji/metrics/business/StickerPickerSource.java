/*
 * Names where a shared or searched sticker came from, pairing each source with the search category
 * and the share category used in analytics events.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSearchCategory;
import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitShareCategory;

public enum StickerPickerSource {
    /**
     * POPULAR alone has a null search category, so hasSearchCategory is false for it and its share
     * events carry no search category.
     */
    POPULAR(null, BitmojiKitShareCategory.POPULAR),
    TEXT(BitmojiKitSearchCategory.TEXT, BitmojiKitShareCategory.SEARCH),
    /**
     * SearchTermTracker never records terms that come from this source.
     */
    SEED_SEARCH(BitmojiKitSearchCategory.SEED_SEARCH, BitmojiKitShareCategory.SEARCH),
    AUTOCOMPLETE(BitmojiKitSearchCategory.AUTOCOMPLETE, BitmojiKitShareCategory.SEARCH),
    PROGRAMMED_PILLS(BitmojiKitSearchCategory.PROGRAMMED_PILLS, BitmojiKitShareCategory.SEARCH);

    private BitmojiKitSearchCategory searchCategory;
    private BitmojiKitShareCategory shareCategory;

    private StickerPickerSource(BitmojiKitSearchCategory searchCategory, BitmojiKitShareCategory shareCategory) {
        this.searchCategory = searchCategory;
        this.shareCategory = shareCategory;
    }

    public BitmojiKitSearchCategory getSearchCategory() {
        return searchCategory;
    }

    public BitmojiKitShareCategory getShareCategory() {
        return shareCategory;
    }

    boolean hasSearchCategory() {
        return getSearchCategory() != null;
    }
}
