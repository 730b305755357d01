// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma.video;

import android.content.Context;

import com.smaato.soma.AdSettings;
import com.smaato.soma.NoFill;

public class RewardedVideo {
    private final AdSettings adSettings = new AdSettings();
    private RewardedVideoListener listener;
    private int autoCloseSeconds;
    private boolean destroyed;

    public RewardedVideo(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAutoCloseDuration(int seconds) {
        autoCloseSeconds = seconds;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    /** Answered "failed", no video is served. */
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
    public boolean isVideoPlayable() {
        return false;
    }

    public void show() {
        if (!isVideoPlayable()) {
            throw new IllegalStateException("video is not ready");
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
