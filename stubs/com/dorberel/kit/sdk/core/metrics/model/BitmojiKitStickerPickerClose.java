// Stand-in for the sticker kit's metrics model BitmojiKitStickerPickerClose (the kit is not
// served): the event of a closed sticker picker, with the session's length.
package com.dorberel.kit.sdk.core.metrics.model;

public final class BitmojiKitStickerPickerClose {

  public final BitmojiKitEventBase bitmoji_kit_event_base;
  public final Long sticker_picker_session_duration_millis;

  private BitmojiKitStickerPickerClose(Builder builder) {
    this.bitmoji_kit_event_base = builder.bitmoji_kit_event_base;
    this.sticker_picker_session_duration_millis = builder.sticker_picker_session_duration_millis;
  }

  public static final class Builder {

    private BitmojiKitEventBase bitmoji_kit_event_base;
    private Long sticker_picker_session_duration_millis;

    public Builder bitmoji_kit_event_base(BitmojiKitEventBase bitmoji_kit_event_base) {
      this.bitmoji_kit_event_base = bitmoji_kit_event_base;
      return this;
    }

    public Builder sticker_picker_session_duration_millis(Long sticker_picker_session_duration_millis) {
      this.sticker_picker_session_duration_millis = sticker_picker_session_duration_millis;
      return this;
    }

    public BitmojiKitStickerPickerClose build() {
      return new BitmojiKitStickerPickerClose(this);
    }
  }
}
