// Stand-in for the sticker kit's StickerIndexingTask (the kit is not served): only its listener
// type, which BitmojiFragment implements, is used here.
package com.dorberel.kit.sdk.bitmoji.search;

public class StickerIndexingTask {

  public interface OnIndexCompleteListener {
  }
}
