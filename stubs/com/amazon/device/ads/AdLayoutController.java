// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import android.view.View;

/** Lays an ad out in its container and shows or hides it. */
class AdLayoutController {
    private final AdContainer container;
    private final AdProperties adProperties;

    AdLayoutController(AdContainer container, AdProperties adProperties) {
        this.container = container;
        this.adProperties = adProperties;
    }

    void resetAdState() {
        container.setVisibility(View.VISIBLE);
    }

    void layoutAd(boolean shouldResize, RelativePosition position) {
        container.requestLayout();
    }

    void setAdVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
