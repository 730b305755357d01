// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

/** Loads ads; a session is one load with the device's request info. */
class AdLoader {
    static class AdSession {
        private final RequestInfo requestInfo = new RequestInfo();

        RequestInfo getRequestInfo() {
            return requestInfo;
        }
    }

    static class RequestInfo {
        private final AdvertisingInfo advertisingInfo = new AdvertisingInfo();

        AdvertisingInfo getAdvertisingInfo() {
            return advertisingInfo;
        }
    }

    /** The advertising id; none is read on this device. */
    static class AdvertisingInfo {
        String getIdentifier() {
            return null;
        }
    }
}
