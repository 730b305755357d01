// Stand-in for the AdColony SDK (com.adcolony.sdk), which no registry here serves. There is no ad
// server: every request answers "not filled", so the app's no-fill path runs. Only the members the
// app calls, under the names it calls them.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view. Never handed out by this stand-in, which fills no ad. */
public class AdColonyAdView extends FrameLayout {
    public AdColonyAdView(Context context) {
        super(context);
    }

    public boolean destroy() {
        removeAllViews();
        return true;
    }
}
