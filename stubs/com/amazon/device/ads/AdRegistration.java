// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static boolean testing;
    private static boolean logging;
    private static String appKey;
    private static Context registered;

    private AdRegistration() {
    }

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    /** An empty key is refused. */
    public static void setAppKey(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Application key must not be null or empty");
        }
        appKey = key;
    }

    /** Needs the app key first. */
    public static void registerApp(Context context) {
        if (appKey != null) {
            registered = context.getApplicationContext();
        }
    }

    static boolean isRegistered() {
        return registered != null;
    }
}
