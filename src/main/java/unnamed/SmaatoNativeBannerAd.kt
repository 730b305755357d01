/*
 * Native ad wrapper built with true as its third argument; it reports type 112.
 */
package unnamed

import android.content.Context

class SmaatoNativeBannerAd(context: Context, options: SmaatoAdsHelper.AdRequestConfig) :
    SmaatoNativeAdWrapper(context, options, true) {
    override val type: Int
        get() = 112
}
