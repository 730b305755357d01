// Stand-in for the sticker kit's metrics model ServerEventData (the kit is not served): the payload
// of a metrics event, one of the kit's event kinds.
package com.dorberel.kit.sdk.core.metrics.model;

public final class ServerEventData {

  public final BitmojiKitPermissionUpdate bitmoji_kit_permission_update;
  public final BitmojiKitSnapchatLinkTap bitmoji_kit_snapchat_link_tap;
  public final BitmojiKitSnapchatLinkSuccess bitmoji_kit_snapchat_link_success;
  public final BitmojiKitStickerPickerMount bitmoji_kit_sticker_picker_mount;
  public final BitmojiKitStickerPickerClose bitmoji_kit_sticker_picker_close;
  public final BitmojiKitCreateAvatarTap bitmoji_kit_create_avatar_tap;
  public final BitmojiKitStickerPickerOpen bitmoji_kit_sticker_picker_open;
  public final BitmojiKitShare bitmoji_kit_share;
  public final BitmojiKitSearch bitmoji_kit_search;

  private ServerEventData(Builder builder) {
    this.bitmoji_kit_permission_update = builder.bitmoji_kit_permission_update;
    this.bitmoji_kit_snapchat_link_tap = builder.bitmoji_kit_snapchat_link_tap;
    this.bitmoji_kit_snapchat_link_success = builder.bitmoji_kit_snapchat_link_success;
    this.bitmoji_kit_sticker_picker_mount = builder.bitmoji_kit_sticker_picker_mount;
    this.bitmoji_kit_sticker_picker_close = builder.bitmoji_kit_sticker_picker_close;
    this.bitmoji_kit_create_avatar_tap = builder.bitmoji_kit_create_avatar_tap;
    this.bitmoji_kit_sticker_picker_open = builder.bitmoji_kit_sticker_picker_open;
    this.bitmoji_kit_share = builder.bitmoji_kit_share;
    this.bitmoji_kit_search = builder.bitmoji_kit_search;
  }

  public static final class Builder {

    private BitmojiKitPermissionUpdate bitmoji_kit_permission_update;
    private BitmojiKitSnapchatLinkTap bitmoji_kit_snapchat_link_tap;
    private BitmojiKitSnapchatLinkSuccess bitmoji_kit_snapchat_link_success;
    private BitmojiKitStickerPickerMount bitmoji_kit_sticker_picker_mount;
    private BitmojiKitStickerPickerClose bitmoji_kit_sticker_picker_close;
    private BitmojiKitCreateAvatarTap bitmoji_kit_create_avatar_tap;
    private BitmojiKitStickerPickerOpen bitmoji_kit_sticker_picker_open;
    private BitmojiKitShare bitmoji_kit_share;
    private BitmojiKitSearch bitmoji_kit_search;

    public Builder bitmoji_kit_permission_update(BitmojiKitPermissionUpdate bitmoji_kit_permission_update) {
      this.bitmoji_kit_permission_update = bitmoji_kit_permission_update;
      return this;
    }

    public Builder bitmoji_kit_snapchat_link_tap(BitmojiKitSnapchatLinkTap bitmoji_kit_snapchat_link_tap) {
      this.bitmoji_kit_snapchat_link_tap = bitmoji_kit_snapchat_link_tap;
      return this;
    }

    public Builder bitmoji_kit_snapchat_link_success(BitmojiKitSnapchatLinkSuccess bitmoji_kit_snapchat_link_success) {
      this.bitmoji_kit_snapchat_link_success = bitmoji_kit_snapchat_link_success;
      return this;
    }

    public Builder bitmoji_kit_sticker_picker_mount(BitmojiKitStickerPickerMount bitmoji_kit_sticker_picker_mount) {
      this.bitmoji_kit_sticker_picker_mount = bitmoji_kit_sticker_picker_mount;
      return this;
    }

    public Builder bitmoji_kit_sticker_picker_close(BitmojiKitStickerPickerClose bitmoji_kit_sticker_picker_close) {
      this.bitmoji_kit_sticker_picker_close = bitmoji_kit_sticker_picker_close;
      return this;
    }

    public Builder bitmoji_kit_create_avatar_tap(BitmojiKitCreateAvatarTap bitmoji_kit_create_avatar_tap) {
      this.bitmoji_kit_create_avatar_tap = bitmoji_kit_create_avatar_tap;
      return this;
    }

    public Builder bitmoji_kit_sticker_picker_open(BitmojiKitStickerPickerOpen bitmoji_kit_sticker_picker_open) {
      this.bitmoji_kit_sticker_picker_open = bitmoji_kit_sticker_picker_open;
      return this;
    }

    public Builder bitmoji_kit_share(BitmojiKitShare bitmoji_kit_share) {
      this.bitmoji_kit_share = bitmoji_kit_share;
      return this;
    }

    public Builder bitmoji_kit_search(BitmojiKitSearch bitmoji_kit_search) {
      this.bitmoji_kit_search = bitmoji_kit_search;
      return this;
    }

    public ServerEventData build() {
      return new ServerEventData(this);
    }
  }
}
