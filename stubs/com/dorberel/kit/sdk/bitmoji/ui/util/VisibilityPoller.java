// Stand-in for the sticker kit's VisibilityPoller (the kit is not served): only its listener type,
// which BitmojiFragment implements, is used here.
package com.dorberel.kit.sdk.bitmoji.ui.util;

public class VisibilityPoller {

  public interface OnVisibilityChangeListener {
  }
}
