// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import android.util.Log;

/** Writes the SDK's messages to the Android log under its tag. */
class MobileAdsLogger {
    private final String tag;

    MobileAdsLogger(String tag) {
        this.tag = tag;
    }

    void debug(String message) {
        Log.d(tag, message);
    }

    void warn(String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    void warn(String message) {
        Log.w(tag, message);
    }
}
