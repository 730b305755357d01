// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

/** An ad's controller. There is no server, so it never holds an ad. */
class AdController {
    /** The loaded ad's data. */
    static class AdData {
        boolean isExpired() {
            return true;
        }
    }

    private final MetricsCollector metrics = new MetricsCollector();
    private G listener;
    private Be request;
    private String slotId;
    private AdError error;

    void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    /** None is loaded. */
    AdData getAdData() {
        return null;
    }

    boolean isValid() {
        return false;
    }

    boolean canRefresh(long refreshMillis, boolean useCache) {
        return false;
    }

    AdSize getAdSize() {
        return AdSize.SIZE_320x50;
    }

    boolean isReadyToLoad() {
        return listener != null;
    }

    void setListener(G listener) {
        this.listener = listener;
    }

    void setRequest(Be request) {
        this.request = request;
    }

    void adFailed(AdError error) {
        this.error = error;
    }

    MetricsCollector getMetricsCollector() {
        return metrics;
    }

    String getMaxSize() {
        return getAdSize().toString();
    }
}
