// Stand-in for the sticker kit's BitmojiOpMetricsManager (the kit is not served): operational
// counters, summed per metric name in memory.
package com.dorberel.kit.sdk.bitmoji.metrics.operational;

import java.util.HashMap;
import java.util.Map;

public class BitmojiOpMetricsManager {

  private final Map<String, Long> counts = new HashMap<>();

  public synchronized void addCount(String metricName, long count) {
    Long current = counts.get(metricName);
    counts.put(metricName, current == null ? count : current + count);
  }
}
