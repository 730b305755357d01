// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers a load "no fill" on the main thread, as the SDK answers from its network thread. */
final class NoFill {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    static void answer(final Ad ad, final ExtendedAdListener listener) {
        handler.post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(ad, new AdError(AdError.NO_FILL, AdRegistration.isRegistered() ? "no fill" : "app not registered"));
            }
        });
    }
}
