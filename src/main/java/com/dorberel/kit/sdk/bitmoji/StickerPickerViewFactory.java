/*
 * Dagger factory returning a new holder around the sticker picker ViewStub from
 * BitmojiFragmentModule.createStickerPickerView on every get() call; a null result from the module
 * raises a NullPointerException.
 */
package com.dorberel.kit.sdk.bitmoji;

import com.dorberel.kit.sdk.bitmoji.ui.view.ViewStubHolder;

import dagger.internal.Preconditions;

public final class StickerPickerViewFactory implements dagger.internal.Factory<ViewStubHolder> {
  private final BitmojiFragmentModule module;

  public StickerPickerViewFactory(BitmojiFragmentModule module) {
    this.module = module;
  }

  @Override
  public ViewStubHolder get() {
    return provide();
  }

  public ViewStubHolder provide() {
    return Preconditions.checkNotNull(module.createStickerPickerView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<ViewStubHolder> create(BitmojiFragmentModule module) {
    return new StickerPickerViewFactory(module);
  }
}
