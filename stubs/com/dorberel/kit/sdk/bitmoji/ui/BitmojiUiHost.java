// Stand-in for the sticker kit's BitmojiUiHost (the kit is not served): what the host app tells
// the sticker picker about its theme and which bars it shows.
package com.dorberel.kit.sdk.bitmoji.ui;

public interface BitmojiUiHost {

  int getThemeResId();

  boolean isSearchBarVisible();

  boolean isTagSelectorVisible();
}
