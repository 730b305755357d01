/*
 * Dagger factory for the HTTP client: provide() takes a Cache from its provider and passes it to
 * BitmojiAppModule.createOkHttpClient, so each get() builds a new client with fixed timeouts on
 * that cache, and a null client triggers a NullPointerException.
 */
package com.dorberel.kit.sdk.bitmoji;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OkHttpClientFactory implements dagger.internal.Factory<OkHttpClient> {
  private final BitmojiAppModule module;

  private final Provider<Cache> cacheProvider;

  public OkHttpClientFactory(BitmojiAppModule module, Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  public OkHttpClient provide() {
    return Preconditions.checkNotNull(module.createOkHttpClient(cacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public OkHttpClient get() {
    return provide();
  }

  public static dagger.internal.Factory<OkHttpClient> create(BitmojiAppModule module,
      Provider<Cache> cacheProvider) {
    return new OkHttpClientFactory(module, cacheProvider);
  }
}
