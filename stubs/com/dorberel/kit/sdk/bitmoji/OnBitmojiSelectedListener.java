// Stand-in for the sticker kit's OnBitmojiSelectedListener (the kit is not served): the host's
// callback for a picked sticker, with the member StickerShareMetrics calls.
package com.dorberel.kit.sdk.bitmoji;

import android.graphics.drawable.Drawable;

public interface OnBitmojiSelectedListener {

  void onBitmojiSelected(String imageUrl, Drawable previewDrawable);
}
