// Stand-in for the sticker kit's metrics model BitmojiKitSearchBarConfiguration (the kit is not
// served): whether the picker shows its search bar.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitSearchBarConfiguration {
  SEARCH_BAR_VISIBLE, SEARCH_BAR_HIDDEN
}
