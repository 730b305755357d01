// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** A banner slot; a load is answered with no fill to every listener. */
public class BannerView extends FrameLayout {
    private final List<AdListenerInterface> listeners = new ArrayList<>();
    private final AdSettings adSettings = new AdSettings();
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public void addAdListener(AdListenerInterface listener) {
        listeners.add(listener);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void asyncLoadNewBanner() {
        if (destroyed) {
            return;
        }
        final ReceivedBannerInterface response = new NoFillResponse(AdType.DISPLAY);
        NoFill.post(() -> {
            if (destroyed) {
                return;
            }
            for (AdListenerInterface listener : new ArrayList<>(listeners)) {
                listener.onReceiveAd(null, response);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listeners.clear();
    }
}
