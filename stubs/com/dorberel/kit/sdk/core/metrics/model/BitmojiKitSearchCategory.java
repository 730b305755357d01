// Stand-in for the sticker kit's metrics model BitmojiKitSearchCategory (the kit is not served):
// where a search term came from.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitSearchCategory {
  TEXT, SEED_SEARCH, AUTOCOMPLETE, PROGRAMMED_PILLS
}
