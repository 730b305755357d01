// Stand-in for the sticker kit's metrics model BitmojiKitStickerPickerMount (the kit is not
// served): the event of a mounted sticker picker.
package com.dorberel.kit.sdk.core.metrics.model;

public final class BitmojiKitStickerPickerMount {

  public final BitmojiKitEventBase bitmoji_kit_event_base;

  private BitmojiKitStickerPickerMount(Builder builder) {
    this.bitmoji_kit_event_base = builder.bitmoji_kit_event_base;
  }

  public static final class Builder {

    private BitmojiKitEventBase bitmoji_kit_event_base;

    public Builder bitmoji_kit_event_base(BitmojiKitEventBase bitmoji_kit_event_base) {
      this.bitmoji_kit_event_base = bitmoji_kit_event_base;
      return this;
    }

    public BitmojiKitStickerPickerMount build() {
      return new BitmojiKitStickerPickerMount(this);
    }
  }
}
