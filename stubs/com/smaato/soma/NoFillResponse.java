// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.nativead.NativeAdData;

/** The answer every request gets: no ad available. */
public final class NoFillResponse implements ReceivedBannerInterface {
    private final AdType adType;

    public NoFillResponse(AdType adType) {
        this.adType = adType;
    }

    @Override
    public BannerStatus getStatus() {
        return BannerStatus.ERROR;
    }

    @Override
    public ErrorCode getErrorCode() {
        return ErrorCode.NO_AD_AVAILABLE;
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getErrorMessage() {
        return "No ad available";
    }

    @Override
    public String R() {
        return null;
    }

    @Override
    public NativeAdData getNativeAd() {
        return null;
    }
}
