// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final Context context;
    private ExtendedAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setListener(ExtendedAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        NoFill.answer(this, listener);
        return true;
    }

    /** Only a loaded interstitial shows, and none loads here. */
    public boolean showAd() {
        return loaded;
    }
}
