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
public final class l {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static String appId;
    private static K rewardListener;

    private l() {
    }

    /** configure from an activity. */
    public static boolean p(Activity activity, String app, String... zones) {
        return configure(app);
    }

    /** configure from the application. */
    public static boolean D(Application application, String app, String... zones) {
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
    public static boolean g(final String zone, final Z listener, W options) {
        if (appId == null || listener == null) {
            return false;
        }
        handler.post(() -> listener.D(new S(zone)));
        return true;
    }

    /** requestAdView: answered later on the main thread, not filled. */
    public static boolean G(final String zone, final h listener, AdColonyAdSize size, W options) {
        if (appId == null || listener == null) {
            return false;
        }
        handler.post(() -> listener.P(new S(zone)));
        return true;
    }

    /** setRewardListener. */
    public static boolean c(K listener) {
        rewardListener = listener;
        return true;
    }

    /** removeRewardListener. */
    public static boolean Z() {
        rewardListener = null;
        return true;
    }
}
