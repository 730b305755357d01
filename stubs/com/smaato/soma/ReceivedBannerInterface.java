// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.nativead.NativeAdData;

/** The answer to a request. */
public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    ErrorCode getErrorCode();

    AdType getAdType();

    String getErrorMessage();

    /** getImpressionTrackingUrl. */
    String R();

    NativeAdData getNativeAd();
}
