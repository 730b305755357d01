// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import java.util.EnumMap;
import java.util.Map;

/** Counts the SDK's metrics. */
class MetricsCollector {
    private final Map<Metrics.MetricType, Integer> counts = new EnumMap<>(Metrics.MetricType.class);

    void incrementMetric(Metrics.MetricType type) {
        Integer count = counts.get(type);
        counts.put(type, count == null ? 1 : count + 1);
    }
}
