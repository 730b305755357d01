// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.graphics.Rect;

public interface ExtendedAdListener extends AdListener {
    void onAdCollapsed(Ad ad);

    void onAdExpired(Ad ad);

    void onAdLoaded(Ad ad, AdProperties properties);

    void onAdDismissed(Ad ad);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdExpanded(Ad ad);

    void onAdResized(Ad ad, Rect rect);
}
