// Stand-in for the sticker kit's OnBitmojiSearchFocusChangeListener (the kit is not served): the
// host's search focus listener, which BitmojiFragmentModule only hands on.
package com.dorberel.kit.sdk.bitmoji;

public interface OnBitmojiSearchFocusChangeListener {
}
