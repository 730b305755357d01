// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

/** An ad's controller. There is no server, so it never holds an ad. */
class D {
    /** The loaded ad's data. */
    static class AdData {
        /** isExpired. */
        boolean R() {
            return true;
        }
    }

    private final MetricsCollector metrics = new MetricsCollector();
    private G listener;
    private Be request;
    private String slotId;
    private AdError error;

    /** setSlotId. */
    void Gp(String slotId) {
        this.slotId = slotId;
    }

    /** getAdData: none is loaded. */
    AdData ru() {
        return null;
    }

    /** isValid. */
    boolean hE() {
        return false;
    }

    /** canRefresh. */
    boolean uR(long refreshMillis, boolean useCache) {
        return false;
    }

    /** getAdSize. */
    AdSize jM() {
        return AdSize.SIZE_320x50;
    }

    /** isReadyToLoad. */
    boolean RT() {
        return listener != null;
    }

    /** setListener. */
    void ay(G listener) {
        this.listener = listener;
    }

    /** setRequest. */
    void fb(Be request) {
        this.request = request;
    }

    /** adFailed. */
    void R(AdError error) {
        this.error = error;
    }

    /** getMetricsCollector. */
    MetricsCollector B() {
        return metrics;
    }

    /** getMaxSize. */
    String NM() {
        return jM().toString();
    }
}
