// Stand-in for the sticker kit's metrics model BitmojiKitTagSelectorConfiguration (the kit is not
// served): whether the picker shows its tag selector.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitTagSelectorConfiguration {
  TAG_SELECTOR_VISIBLE, TAG_SELECTOR_HIDDEN
}
