// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import android.os.Build;

/** Tells the Android API level the app runs on. */
class WA {
    int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
