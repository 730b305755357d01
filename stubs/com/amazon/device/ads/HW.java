// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/** Runs an ad listener's callbacks on the main thread and holds the optional extra callbacks. */
class HW {
    private final AdListener listener;
    private final MobileAdsLogger logger;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private vx resizedCallback;
    private xC expiredCallback;

    HW(AdListener listener, LoggerFactory loggerFactory) {
        this.listener = listener;
        this.logger = loggerFactory.createMobileAdsLogger("AdListenerExecutor");
    }

    /** getAdListener. */
    AdListener W() {
        return listener;
    }

    /** setOnAdResizedCommand. */
    void H(vx callback) {
        resizedCallback = callback;
    }

    /** setOnAdExpiredCommand. */
    void D(xC callback) {
        expiredCallback = callback;
    }

    /** execute: runs a callback on the main thread. */
    void l(Runnable runnable) {
        handler.post(runnable);
    }
}
