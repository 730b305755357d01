// Stand-in for the sticker kit's FallbackSearchEngine (the kit is not served): a primary search
// engine with a fallback behind it.
package com.dorberel.kit.sdk.bitmoji.search;

public class FallbackSearchEngine implements SearchEngine {

  private final SearchEngine fallback;

  private final SearchEngine primary;

  public FallbackSearchEngine(SearchEngine fallback, SearchEngine primary) {
    this.fallback = fallback;
    this.primary = primary;
  }
}
