// Stand-in for the sticker kit's metrics model BitmojiKitShareCategory (the kit is not served):
// where a shared sticker was found.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitShareCategory {
  POPULAR, SEARCH
}
