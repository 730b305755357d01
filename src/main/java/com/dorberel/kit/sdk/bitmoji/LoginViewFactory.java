/*
 * Dagger factory returning a new holder around the login ViewStub from
 * BitmojiFragmentModule.createLoginView on each get() call; a null result from the module causes a
 * NullPointerException.
 */
package com.dorberel.kit.sdk.bitmoji;

import com.dorberel.kit.sdk.bitmoji.ui.view.ViewStubHolder;

import dagger.internal.Preconditions;

public final class LoginViewFactory implements dagger.internal.Factory<ViewStubHolder> {
  private final BitmojiFragmentModule module;

  public LoginViewFactory(BitmojiFragmentModule module) {
    this.module = module;
  }

  @Override
  public ViewStubHolder get() {
    return provide();
  }

  public ViewStubHolder provide() {
    return Preconditions.checkNotNull(module.createLoginView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<ViewStubHolder> create(BitmojiFragmentModule module) {
    return new LoginViewFactory(module);
  }
}
