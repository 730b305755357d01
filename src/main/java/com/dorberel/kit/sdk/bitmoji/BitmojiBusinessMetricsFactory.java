/*
 * Dagger factory that produces StickerShareMetrics by pulling a metric queue, an event factory, a
 * search term tracker and an operational metrics manager from their providers and handing them to
 * BitmojiFragmentModule.createBusinessMetrics. It keeps no instance: every get() fetches all four
 * dependencies afresh and builds a new metrics object, and a null from the module throws a
 * NullPointerException.
 */
package com.dorberel.kit.sdk.bitmoji;

import com.dorberel.kit.sdk.bitmoji.metrics.business.BitmojiEventFactory;
import com.dorberel.kit.sdk.bitmoji.metrics.business.SearchTermTracker;
import com.dorberel.kit.sdk.bitmoji.metrics.business.StickerShareMetrics;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;
import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BitmojiBusinessMetricsFactory implements dagger.internal.Factory<StickerShareMetrics> {
  private final BitmojiFragmentModule module;

  private final Provider<MetricQueue<ServerEvent>> queueProvider;

  private final Provider<BitmojiEventFactory> loggerProvider;

  private final Provider<SearchTermTracker> helperProvider;

  private final Provider<BitmojiOpMetricsManager> managerProvider;

  public BitmojiBusinessMetricsFactory(BitmojiFragmentModule module,
      Provider<MetricQueue<ServerEvent>> queueProvider,
      Provider<BitmojiEventFactory> loggerProvider,
      Provider<SearchTermTracker> helperProvider,
      Provider<BitmojiOpMetricsManager> managerProvider) {
    this.module = module;
    this.queueProvider = queueProvider;
    this.loggerProvider = loggerProvider;
    this.helperProvider = helperProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public StickerShareMetrics get() {
    return provide();
  }

  public StickerShareMetrics provide() {
    // Providers are read in argument order (queue, event factory, tracker, manager); the module
    // adds its own selection listener to the new object.
    return Preconditions.checkNotNull(module.createBusinessMetrics(queueProvider.get(), loggerProvider.get(), helperProvider.get(), managerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, returned under the Factory interface.
   */
  public static dagger.internal.Factory<StickerShareMetrics> create(BitmojiFragmentModule module,
      Provider<MetricQueue<ServerEvent>> queueProvider,
      Provider<BitmojiEventFactory> loggerProvider,
      Provider<SearchTermTracker> helperProvider,
      Provider<BitmojiOpMetricsManager> managerProvider) {
    return new BitmojiBusinessMetricsFactory(module, queueProvider, loggerProvider, helperProvider, managerProvider);
  }
}
