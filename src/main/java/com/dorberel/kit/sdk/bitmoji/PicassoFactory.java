/*
 * Dagger factory for the image loader: each get() pulls a Context and then a downloader from their
 * providers and hands both to BitmojiAppModule.createPicasso, which builds a new Picasso instance
 * on the application context. No instance is kept between calls, so two get() calls give two
 * separate Picasso objects, and a null from the module throws a NullPointerException.
 */
package com.dorberel.kit.sdk.bitmoji;

import android.content.Context;

import com.dorberel.kit.sdk.bitmoji.networking.BitmojiDownloader;
import com.squareup.picasso.Picasso;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PicassoFactory implements dagger.internal.Factory<Picasso> {
  private final BitmojiAppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BitmojiDownloader> downloaderProvider;

  public PicassoFactory(BitmojiAppModule module, Provider<Context> contextProvider,
      Provider<BitmojiDownloader> downloaderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public Picasso get() {
    return provide();
  }

  public Picasso provide() {
    return Preconditions.checkNotNull(module.createPicasso(contextProvider.get(), downloaderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<Picasso> create(BitmojiAppModule module,
      Provider<Context> contextProvider, Provider<BitmojiDownloader> downloaderProvider) {
    return new PicassoFactory(module, contextProvider, downloaderProvider);
  }
}
