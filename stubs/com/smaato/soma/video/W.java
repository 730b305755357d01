// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma.video;

import android.content.Context;

import com.smaato.soma.AdSettings;
import com.smaato.soma.NoFill;

/** RewardedVideo. */
public class W {
    private final AdSettings adSettings = new AdSettings();
    private B listener;
    private int autoCloseSeconds;
    private boolean destroyed;

    public W(Context context) {
    }

    /** getAdSettings. */
    public AdSettings c() {
        return adSettings;
    }

    /** setAutoCloseDuration. */
    public void pS(int seconds) {
        autoCloseSeconds = seconds;
    }

    /** setRewardedVideoListener. */
    public void pA(B listener) {
        this.listener = listener;
    }

    /** asyncLoadNewBanner: answered "failed", no video is served. */
    public void G() {
        if (destroyed) {
            return;
        }
        NoFill.post(() -> {
            if (listener != null && !destroyed) {
                listener.o();
            }
        });
    }

    /** isVideoPlayable: never, as nothing loads. */
    public boolean xw() {
        return false;
    }

    /** show. */
    public void JO() {
        if (!xw()) {
            throw new IllegalStateException("video is not ready");
        }
    }

    /** destroy. */
    public void g() {
        destroyed = true;
        listener = null;
    }
}
