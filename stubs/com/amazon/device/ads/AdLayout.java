// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner slot. */
public class AdLayout extends FrameLayout implements Ad {
    private final AdSize adSize;
    private ExtendedAdListener listener;
    private boolean destroyed;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setListener(ExtendedAdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }

    public boolean loadAd() {
        if (destroyed) {
            return false;
        }
        NoFill.answer(this, listener);
        return true;
    }
}
