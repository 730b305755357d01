// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import android.content.Context;

/** The controller of one ad: its context, options, ad and helpers. */
class VE {
    private final Context context;
    private final mK adOptions;
    private final p ad;
    private final Xu viewBuilder;
    private final LoggerFactory loggerFactory;
    private final WA versionProvider;

    VE(Context context, mK adOptions, p ad, Xu viewBuilder, LoggerFactory loggerFactory, WA versionProvider) {
        this.context = context;
        this.adOptions = adOptions;
        this.ad = ad;
        this.viewBuilder = viewBuilder;
        this.loggerFactory = loggerFactory;
        this.versionProvider = versionProvider;
    }
}
