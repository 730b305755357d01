// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import android.content.Context;
import android.webkit.WebView;

/** The web view an ad's markup runs in, with its controller. */
class AdWebView extends WebView {
    private final AdWebViewController controller;

    AdWebView(Context context) {
        super(context);
        controller = new AdWebViewController(this);
    }

    AdWebViewController getController() {
        return controller;
    }

    void loadJavascript(String javascript) {
        loadUrl("javascript:" + javascript);
    }
}
