/*
 * Dagger factory for TagTileFactory: each get() fetches a Context and passes it to
 * BitmojiFragmentModule.createTagTileFactory, which reads the pill colours and randomize flag from
 * the host theme, so the theme is read again on every call. A null result throws a
 * NullPointerException.
 */
package com.dorberel.kit.sdk.bitmoji;

import android.content.Context;

import com.dorberel.kit.sdk.bitmoji.models.TagTileFactory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TagTileFactoryProviderFactory implements dagger.internal.Factory<TagTileFactory> {
  private final BitmojiFragmentModule module;

  private final Provider<Context> contextProvider;

  public TagTileFactoryProviderFactory(BitmojiFragmentModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TagTileFactory get() {
    return provide();
  }

  public TagTileFactory provide() {
    return Preconditions.checkNotNull(module.createTagTileFactory(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<TagTileFactory> create(BitmojiFragmentModule module,
      Provider<Context> contextProvider) {
    return new TagTileFactoryProviderFactory(module, contextProvider);
  }
}
