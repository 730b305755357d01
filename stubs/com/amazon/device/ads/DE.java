// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.content.Context;

/** InterstitialAd. */
public class DE implements Ad {
    private final Context context;
    private ExtendedAdListener listener;
    private boolean loaded;

    public DE(Context context) {
        this.context = context;
    }

    /** setListener. */
    public void Pk(ExtendedAdListener listener) {
        this.listener = listener;
    }

    /** loadAd. */
    public boolean pA() {
        NoFill.answer(this, listener);
        return true;
    }

    /** showAd: only a loaded interstitial shows, and none loads here. */
    public boolean Pr() {
        return loaded;
    }
}
