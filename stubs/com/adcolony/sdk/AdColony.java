// Stand-in for the AdColony SDK (com.adcolony.sdk), which no registry here serves. There is no ad
// server: every request answers "not filled", so the app's no-fill path runs. Only the members the
// app calls, under the names it calls them.
package com.adcolony.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** AdColony: configure, request interstitials and banner views, reward listener. */
public final class AdColony {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static String appId;
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    /** configure from an activity. */
    public static boolean configure(Activity activity, String app, String... zones) {
        return configure(app);
    }

    /** configure from the application. */
    public static boolean configure(Application application, String app, String... zones) {
        return configure(app);
    }

    private static boolean configure(String app) {
        if (app == null || app.isEmpty()) {
            return false;
        }
        appId = app;
        return true;
    }

    /** requestInterstitial: answered later on the main thread, not filled. */
    public static boolean requestInterstitial(final String zone, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (appId == null || listener == null) {
            return false;
        }
        handler.post(() -> listener.onRequestNotFilled(new AdColonyZone(zone)));
        return true;
    }

    /** requestAdView: answered later on the main thread, not filled. */
    public static boolean requestAdView(final String zone, final AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        if (appId == null || listener == null) {
            return false;
        }
        handler.post(() -> listener.onRequestNotFilled(new AdColonyZone(zone)));
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean removeRewardListener() {
        rewardListener = null;
        return true;
    }
}
