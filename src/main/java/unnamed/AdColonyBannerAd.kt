/*
 * Banner ad with a fixed medium-rectangle size that reports type id 74.
 */
package unnamed

import android.content.Context
import com.adcolony.sdk.AdColonyAdSize

class AdColonyBannerAd(context: Context, adOption: AdColonyManager.AdColonyOption) : AdColonySizedBannerAd(context, adOption, AdColonyAdSize.MEDIUM_RECTANGLE) {
    private val tag: String = AdColonyBannerAd::class.java.name

    override val type: Int get() {
        return 74
    }
}
