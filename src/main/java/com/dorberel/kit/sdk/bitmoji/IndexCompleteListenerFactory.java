/*
 * Dagger factory exposing the index-completion listener: get() returns what
 * BitmojiFragmentModule.getIndexCompleteListener gives, which is the fragment passed to the
 * module's constructor. A null fragment makes get() throw a NullPointerException through the
 * non-null check.
 */
package com.dorberel.kit.sdk.bitmoji;

import com.dorberel.kit.sdk.bitmoji.search.StickerIndexingTask;

import dagger.internal.Preconditions;

public final class IndexCompleteListenerFactory implements dagger.internal.Factory<StickerIndexingTask.OnIndexCompleteListener> {
  private final BitmojiFragmentModule module;

  public IndexCompleteListenerFactory(BitmojiFragmentModule module) {
    this.module = module;
  }

  @Override
  public StickerIndexingTask.OnIndexCompleteListener get() {
    return provide();
  }

  public StickerIndexingTask.OnIndexCompleteListener provide() {
    return Preconditions.checkNotNull(module.getIndexCompleteListener(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<StickerIndexingTask.OnIndexCompleteListener> create(BitmojiFragmentModule module) {
    return new IndexCompleteListenerFactory(module);
  }
}
