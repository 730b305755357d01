// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.graphics.Rect;

/** ExtendedAdListener. */
public interface Ip extends AdListener {
    /** onAdCollapsed. */
    void B(Ad ad);

    /** onAdExpired. */
    void l(Ad ad);

    /** onAdLoaded. */
    void o(Ad ad, AdProperties properties);

    /** onAdDismissed. */
    void R(Ad ad);

    /** onAdFailedToLoad. */
    void h(Ad ad, AdError error);

    /** onAdExpanded. */
    void u(Ad ad);

    /** onAdResized. */
    void W(Ad ad, Rect rect);
}
