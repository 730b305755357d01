// Stand-in for the sticker kit's metrics model BitmojiKitShare (the kit is not served): the event
// of a shared sticker.
package com.dorberel.kit.sdk.core.metrics.model;

public final class BitmojiKitShare {

  public final BitmojiKitEventBase bitmoji_kit_event_base;
  public final String sticker_id;
  public final BitmojiKitShareCategory share_category;
  public final BitmojiKitSearchCategory search_category;

  private BitmojiKitShare(Builder builder) {
    this.bitmoji_kit_event_base = builder.bitmoji_kit_event_base;
    this.sticker_id = builder.sticker_id;
    this.share_category = builder.share_category;
    this.search_category = builder.search_category;
  }

  public static final class Builder {

    private BitmojiKitEventBase bitmoji_kit_event_base;
    private String sticker_id;
    private BitmojiKitShareCategory share_category;
    private BitmojiKitSearchCategory search_category;

    public Builder bitmoji_kit_event_base(BitmojiKitEventBase bitmoji_kit_event_base) {
      this.bitmoji_kit_event_base = bitmoji_kit_event_base;
      return this;
    }

    public Builder sticker_id(String sticker_id) {
      this.sticker_id = sticker_id;
      return this;
    }

    public Builder share_category(BitmojiKitShareCategory share_category) {
      this.share_category = share_category;
      return this;
    }

    public Builder search_category(BitmojiKitSearchCategory search_category) {
      this.search_category = search_category;
      return this;
    }

    public BitmojiKitShare build() {
      return new BitmojiKitShare(this);
    }
  }
}
