/*
 * A Facebook banner ad at the 250-high rectangle size that reports ad type 14.
 */
package unnamed

import android.content.Context
import com.facebook.ads.AdSize

class RectangleBannerAd(context: Context, options: AudienceNetworkHelper.AudienceOptions) :
    FacebookBannerAd(
        context, options, AdSize.RECTANGLE_HEIGHT_250
    ), BannerViewAd {
    override val type: Int get() {
        return 14
    }
}
