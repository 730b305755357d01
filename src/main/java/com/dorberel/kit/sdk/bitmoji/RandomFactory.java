/*
 * Dagger factory returning a new java.util.Random from BitmojiAppModule.createRandom on each get()
 * call, rejecting a null result with a NullPointerException.
 */
package com.dorberel.kit.sdk.bitmoji;

import java.util.Random;

import dagger.internal.Preconditions;

public final class RandomFactory implements dagger.internal.Factory<Random> {
  private final BitmojiAppModule module;

  public RandomFactory(BitmojiAppModule module) {
    this.module = module;
  }

  @Override
  public Random get() {
    return provide();
  }

  public Random provide() {
    return Preconditions.checkNotNull(module.createRandom(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<Random> create(BitmojiAppModule module) {
    return new RandomFactory(module);
  }
}
