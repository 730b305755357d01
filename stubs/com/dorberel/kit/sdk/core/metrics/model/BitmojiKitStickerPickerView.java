// Stand-in for the sticker kit's metrics model BitmojiKitStickerPickerView (the kit is not served):
// the picker view that was opened; no value of it is named here.
package com.dorberel.kit.sdk.core.metrics.model;

public enum BitmojiKitStickerPickerView {
}
