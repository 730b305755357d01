// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.view.ViewGroup;

/** ModelessInterstitialAd: shown inside the given container. */
public class hJ implements Ad {
    private final ViewGroup container;
    private ExtendedAdListener listener;
    private boolean destroyed;

    public hJ(ViewGroup container) {
        this.container = container;
    }

    /** setListener. */
    public void Ps(ExtendedAdListener listener) {
        this.listener = listener;
    }

    /** destroy. */
    public void H() {
        destroyed = true;
        listener = null;
    }

    /** loadAd. */
    public boolean K() {
        if (destroyed) {
            return false;
        }
        NoFill.answer(this, listener);
        return true;
    }

    /** adShown: nothing was loaded, so nothing is shown. */
    public boolean p() {
        return false;
    }
}
