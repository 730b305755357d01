/*
 * Dagger factory for the no-permission view: each get() asks
 * BitmojiFragmentModule.createNoPermissionView for a new holder around that ViewStub and throws a
 * NullPointerException if the module returns null.
 */
package com.dorberel.kit.sdk.bitmoji;

import com.dorberel.kit.sdk.bitmoji.ui.view.ViewStubHolder;

import dagger.internal.Preconditions;

public final class NoPermissionViewFactory implements dagger.internal.Factory<ViewStubHolder> {
  private final BitmojiFragmentModule module;

  public NoPermissionViewFactory(BitmojiFragmentModule module) {
    this.module = module;
  }

  @Override
  public ViewStubHolder get() {
    return provide();
  }

  public ViewStubHolder provide() {
    return Preconditions.checkNotNull(module.createNoPermissionView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<ViewStubHolder> create(BitmojiFragmentModule module) {
    return new NoPermissionViewFactory(module);
  }
}
