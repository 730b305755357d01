package unnamed

import android.content.Context

class AdColonyInterstitialAd(context: Context, options: InterstitialAdConfig) :
    InterstitialAdBase(context, options, true) {
    /**
     * Fixed type value reported for this interstitial ad.
     */
    override val adType: Int
        get() = 112
}
