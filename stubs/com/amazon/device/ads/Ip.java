// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.graphics.Rect;

/** ExtendedAdListener. */
public interface Ip extends S {
    /** onAdCollapsed. */
    void B(h ad);

    /** onAdExpired. */
    void l(h ad);

    /** onAdLoaded. */
    void o(h ad, AdProperties properties);

    /** onAdDismissed. */
    void R(h ad);

    /** onAdFailedToLoad. */
    void h(h ad, AdError error);

    /** onAdExpanded. */
    void u(h ad);

    /** onAdResized. */
    void W(h ad, Rect rect);
}
