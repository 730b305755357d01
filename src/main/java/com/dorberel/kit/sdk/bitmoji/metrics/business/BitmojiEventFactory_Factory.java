/*
 * Dependency-injection factory that produces a BitmojiEventFactory from three providers. Each call
 * to get or newEventFactory asks every provider for its value again and builds a new instance, so
 * whether those dependencies are shared depends on the providers passed in.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import com.dorberel.kit.sdk.bitmoji.ui.BitmojiUiHost;
import com.dorberel.kit.sdk.core.metrics.business.KitEventBaseFactory;

import javax.inject.Provider;

public final class BitmojiEventFactory_Factory implements dagger.internal.Factory {
  private final Provider<KitEventBaseFactory> baseFactoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<BitmojiUiHost> pickerConfigProvider;

  public BitmojiEventFactory_Factory(
      Provider<KitEventBaseFactory> baseFactoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<BitmojiUiHost> pickerConfigProvider) {
    this.baseFactoryProvider = baseFactoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.pickerConfigProvider = pickerConfigProvider;
  }

  @Override
  public Object get() {
    // Raw Object return type; the value is always a new BitmojiEventFactory.
    return newEventFactory();
  }

  public BitmojiEventFactory newEventFactory() {
    return new BitmojiEventFactory(
        baseFactoryProvider.get(), sessionManagerProvider.get(), pickerConfigProvider.get());
  }

  /**
   * Returns a new wrapper on each call, unlike the SessionManager and SearchTermTracker factories,
   * because this one holds providers.
   */
  public static dagger.internal.Factory<BitmojiEventFactory> create(
      Provider<KitEventBaseFactory> baseFactoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<BitmojiUiHost> pickerConfigProvider) {
    return new BitmojiEventFactory_Factory(
        baseFactoryProvider, sessionManagerProvider, pickerConfigProvider);
  }
}
