// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.AdSettings;
import com.smaato.soma.NoFill;

public class Interstitial {
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;
    private boolean locationUpdate = true;
    private boolean destroyed;

    public Interstitial(Context context) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
        locationUpdate = enabled;
    }

    /** Answered "failed", no ad is served. */
    public void asyncLoadNewBanner() {
        if (destroyed) {
            return;
        }
        NoFill.post(() -> {
            if (listener != null && !destroyed) {
                listener.onFailedToLoadAd();
            }
        });
    }

    /** Never, as nothing loads. */
    public boolean isInterstitialReady() {
        return false;
    }

    /** Only a ready interstitial shows. */
    public void show() {
        if (!isInterstitialReady()) {
            throw new IllegalStateException("interstitial is not ready");
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
