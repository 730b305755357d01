/*
 * Dagger factory for the sticker cache directory: each get() calls BitmojiAppModule.createCacheDir
 * with the Context from its provider, which creates the folder when missing, and a null result
 * throws a NullPointerException.
 */
package com.dorberel.kit.sdk.bitmoji;

import android.content.Context;

import java.io.File;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheDirFactory implements dagger.internal.Factory<File> {
  private final BitmojiAppModule module;

  private final Provider<Context> contextProvider;

  public CacheDirFactory(BitmojiAppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {
    return provide();
  }

  public File provide() {
    return Preconditions.checkNotNull(module.createCacheDir(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<File> create(BitmojiAppModule module,
      Provider<Context> contextProvider) {
    return new CacheDirFactory(module, contextProvider);
  }
}
