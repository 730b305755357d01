// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.view.ViewGroup;

/** An interstitial shown inside the given container. */
public class ModelessInterstitialAd implements Ad {
    private final ViewGroup container;
    private ExtendedAdListener listener;
    private boolean destroyed;

    public ModelessInterstitialAd(ViewGroup container) {
        this.container = container;
    }

    public void setListener(ExtendedAdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public boolean loadAd() {
        if (destroyed) {
            return false;
        }
        NoFill.answer(this, listener);
        return true;
    }

    /** Nothing was loaded, so nothing is shown. */
    public boolean adShown() {
        return false;
    }
}
