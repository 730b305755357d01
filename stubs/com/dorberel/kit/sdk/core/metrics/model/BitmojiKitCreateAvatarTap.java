// Stand-in for the sticker kit's metrics model BitmojiKitCreateAvatarTap (the kit is not served):
// the event of a tap on creating an avatar.
package com.dorberel.kit.sdk.core.metrics.model;

public final class BitmojiKitCreateAvatarTap {

  public final BitmojiKitEventBase bitmoji_kit_event_base;

  private BitmojiKitCreateAvatarTap(Builder builder) {
    this.bitmoji_kit_event_base = builder.bitmoji_kit_event_base;
  }

  public static final class Builder {

    private BitmojiKitEventBase bitmoji_kit_event_base;

    public Builder bitmoji_kit_event_base(BitmojiKitEventBase bitmoji_kit_event_base) {
      this.bitmoji_kit_event_base = bitmoji_kit_event_base;
      return this;
    }

    public BitmojiKitCreateAvatarTap build() {
      return new BitmojiKitCreateAvatarTap(this);
    }
  }
}
