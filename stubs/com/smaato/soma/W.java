// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma;

import android.content.Context;

import java.util.List;

/** Click tracking. */
public final class W {
    private W() {
    }

    /** Fires the click tracking urls: no ad is ever served, so there are none to reach. */
    public static void W(List<String> urls, Context context) {
    }
}
