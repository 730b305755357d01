/*
 * Dagger factory that hands out the search focus listener stored in BitmojiFragmentModule.
 */
package com.dorberel.kit.sdk.bitmoji;

public final class SearchFocusListenerFactory implements dagger.internal.Factory<OnBitmojiSearchFocusChangeListener> {
  private final BitmojiFragmentModule module;

  public SearchFocusListenerFactory(BitmojiFragmentModule module) {
    this.module = module;
  }

  @Override
  public OnBitmojiSearchFocusChangeListener get() {
    return provide();
  }

  /**
   * Unlike the other factories here, no null check is applied, so a null listener given to the
   * module comes back as is.
   */
  public OnBitmojiSearchFocusChangeListener provide() {
    return module.getSearchFocusListener();
  }

  public static dagger.internal.Factory<OnBitmojiSearchFocusChangeListener> create(
      BitmojiFragmentModule module) {
    return new SearchFocusListenerFactory(module);
  }
}
