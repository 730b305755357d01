/*
 * Dagger factory returning BitmojiFragmentModule.createAvatarView, a new holder around the
 * create-avatar ViewStub on every get() call; a null result from the module raises a
 * NullPointerException with the standard message.
 */
package com.dorberel.kit.sdk.bitmoji;

import com.dorberel.kit.sdk.bitmoji.ui.view.ViewStubHolder;

import dagger.internal.Preconditions;

public final class CreateAvatarViewFactory implements dagger.internal.Factory<ViewStubHolder> {
  private final BitmojiFragmentModule module;

  public CreateAvatarViewFactory(BitmojiFragmentModule module) {
    this.module = module;
  }

  @Override
  public ViewStubHolder get() {
    return provide();
  }

  public ViewStubHolder provide() {
    return Preconditions.checkNotNull(module.createAvatarView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<ViewStubHolder> create(BitmojiFragmentModule module) {
    return new CreateAvatarViewFactory(module);
  }
}
