/*
 * Dagger factory that returns a new main-looper Handler from BitmojiFragmentModule.createHandler
 * on each get() call, throwing a NullPointerException if the module returns null.
 */
package com.dorberel.kit.sdk.bitmoji;

import android.os.Handler;

import dagger.internal.Preconditions;

public final class HandlerFactory implements dagger.internal.Factory<Handler> {
  private final BitmojiFragmentModule module;

  public HandlerFactory(BitmojiFragmentModule module) {
    this.module = module;
  }

  @Override
  public Handler get() {
    return provide();
  }

  public Handler provide() {
    return Preconditions.checkNotNull(module.createHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<Handler> create(BitmojiFragmentModule module) {
    return new HandlerFactory(module);
  }
}
