// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

/** The SDK's metrics: one shared collector. */
class Metrics {
    enum MetricType {
        APP_INFO_LABEL_INDEX_OUT_OF_BOUNDS
    }

    private static final Metrics instance = new Metrics();
    private final MetricsCollector collector = new MetricsCollector();

    static Metrics getInstance() {
        return instance;
    }

    MetricsCollector getMetricsCollector() {
        return collector;
    }
}
