/*
 * Dagger factory for the executor: each get() calls BitmojiAppModule.createExecutorService, so
 * every call yields a new single-thread executor, and a null from the module is rejected with a
 * NullPointerException.
 */
package com.dorberel.kit.sdk.bitmoji;

import java.util.concurrent.ExecutorService;

import dagger.internal.Preconditions;

public final class ExecutorServiceFactory implements dagger.internal.Factory<ExecutorService> {
  private final BitmojiAppModule module;

  public ExecutorServiceFactory(BitmojiAppModule module) {
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    return provide();
  }

  public ExecutorService provide() {
    return Preconditions.checkNotNull(module.createExecutorService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<ExecutorService> create(BitmojiAppModule module) {
    return new ExecutorServiceFactory(module);
  }
}
