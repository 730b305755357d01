// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma;

import android.os.Handler;
import android.os.Looper;

/** Answers a load later on the main thread, as the SDK answers from its network thread. */
public final class NoFill {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static void post(Runnable failed) {
        handler.post(failed);
    }
}
