// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/** Runs an ad listener's callbacks on the main thread and holds the optional extra callbacks. */
class AdListenerExecutor {
    private final AdListener listener;
    private final MobileAdsLogger logger;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAdResizedCommand resizedCallback;
    private OnAdExpiredCommand expiredCallback;

    AdListenerExecutor(AdListener listener, LoggerFactory loggerFactory) {
        this.listener = listener;
        this.logger = loggerFactory.createMobileAdsLogger("AdListenerExecutor");
    }

    AdListener getAdListener() {
        return listener;
    }

    void setOnAdResizedCommand(OnAdResizedCommand callback) {
        resizedCallback = callback;
    }

    void setOnAdExpiredCommand(OnAdExpiredCommand callback) {
        expiredCallback = callback;
    }

    /** Runs a callback on the main thread. */
    void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
