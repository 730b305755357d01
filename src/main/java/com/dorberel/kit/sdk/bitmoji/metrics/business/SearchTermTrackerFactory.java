/*
 * Injection factory whose create returns one shared instance, while each get builds a new, empty
 * SearchTermTracker.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.business;

public final class SearchTermTrackerFactory implements dagger.internal.Factory {
  private static final SearchTermTrackerFactory INSTANCE = new SearchTermTrackerFactory();

  @Override
  public Object get() {
    return newSearchTermTracker();
  }

  public SearchTermTracker newSearchTermTracker() {
    return new SearchTermTracker();
  }

  public static dagger.internal.Factory<SearchTermTracker> create() {
    return INSTANCE;
  }
}
