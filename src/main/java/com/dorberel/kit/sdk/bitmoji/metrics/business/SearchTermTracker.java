/*
 * Collects the search terms entered in the sticker picker until a caller drains them, skipping any
 * term equal to the last one recorded and every seed search term.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import com.dorberel.kit.sdk.core.metrics.model.BitmojiKitSearchTerm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchTermTracker {

    private List<BitmojiKitSearchTerm> searchTerms;
    private BitmojiKitSearchTerm lastSearchTerm;

    SearchTermTracker() {
        searchTerms = new ArrayList<>();
        lastSearchTerm = null;
    }

    public boolean hasNoTerms() {
        return searchTerms.isEmpty();
    }

    public void addSearchTerm(StickerPickerSource source, String value) {
        BitmojiKitSearchTerm el = new BitmojiKitSearchTerm.Builder()
                .category(source.getSearchCategory())
                .value(value)
                .build();

        // Only consecutive repeats are dropped: TEXT cat, TEXT cat, TEXT dog, TEXT cat records
        // cat, dog, cat. The last term is kept across a drain, so a repeat right after draining is
        // still skipped.
        if (el.equals(lastSearchTerm)) {
            return;
        }
        // terms from SEED_SEARCH are not recorded
        if (Objects.equals(source, StickerPickerSource.SEED_SEARCH)) {
            return;
        }

        searchTerms.add(el);
        lastSearchTerm = el;
    }

    /**
     * Hands the current list to the caller and starts a new one, so later additions never reach
     * the returned list.
     */
    public List<BitmojiKitSearchTerm> drainSearchTerms() {
        List<BitmojiKitSearchTerm> elements = this.searchTerms;
        this.searchTerms = new ArrayList<>();
        return elements;
    }
}
