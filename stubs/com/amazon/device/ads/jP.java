// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

import android.content.Context;

/** AdRegistration. */
public final class jP {
    private static boolean testing;
    private static boolean logging;
    private static String appKey;
    private static Context registered;

    private jP() {
    }

    /** enableTesting. */
    public static void W(boolean enabled) {
        testing = enabled;
    }

    /** enableLogging. */
    public static void l(boolean enabled) {
        logging = enabled;
    }

    /** setAppKey: an empty key is refused. */
    public static void u(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Application key must not be null or empty");
        }
        appKey = key;
    }

    /** registerApp: needs the app key first. */
    public static void h(Context context) {
        if (appKey != null) {
            registered = context.getApplicationContext();
        }
    }

    static boolean isRegistered() {
        return registered != null;
    }
}
