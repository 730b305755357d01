/*
 * Supplies the Audience Network provider as an AdAdapterFactory. getTypeIds turns a requested
 * style into the ad type ids this provider can serve, and createAd builds the ad object for one of
 * those ids. Options passed to createAd are first converted to AudienceOptions. belongsTo lets
 * callers recognize the network's own AudienceNetworkActivity.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.facebook.ads.AudienceNetworkActivity

object AudienceNetworkHelper {
    val provider: AdAdapterFactory = object : AdAdapterFactory {

        private var options: AdOptions? = null
        private var name: String? = null

        override fun getName(): String {
            return "a1"
        }

        override fun getAppKey(): String? = name

        fun getOptions(): AdOptions? = options

        override fun getDefaultOptions(): AdOptions {
            return AudienceOptions()
        }

        override fun setAppKey(appKey: String?) {
            name = appKey
        }

        // Mode 1000 returns all six ids from 10 to 15. Any unknown mode returns null, not an empty
        // array.
        override fun getTypeIds(adMode: Int): Array<Int>? {
            // Ad types that can serve the given style
            return when (adMode) {
                1 -> arrayOf(10, 14)
                2 -> arrayOf(12)
                3 -> arrayOf(13)
                4 -> arrayOf(11)
                5 -> arrayOf(15)
                1000 -> arrayOf(10, 11, 12, 13, 14, 15)
                else -> null
            }
        }

        override fun createAd(type: Int, context: Context, options: AdOptions?): BaseAd? {
            val opts = options ?: this.options
            // Options that are not AudienceOptions are wrapped: a new AudienceOptions takes their
            // isEnabled flag, false when opts is null, and then copyFrom is called with them.
            // AudienceOptions pass through unchanged.
            val ops = if (opts !is AudienceOptions) AudienceOptions(opts?.isEnabled
                    ?: false).also { if (opts != null) it.copyFrom(opts) } else opts
            @Suppress("IMPLICIT_CAST_TO_ANY")
            return when (type) {
                10 -> FacebookBannerAd(context, ops)
                11 -> FacebookNativeBannerAd(context, ops)
                12 -> FacebookNativeAd(context, ops)
                13 -> RectangleBannerAd(context, ops)
                14 -> FacebookInterstitialAd(context, ops)
                15 -> FacebookRewardedAdapter(context, ops)
                else -> null
            }

        }

        override fun prepare() {}

        override fun belongsTo(activity: Activity?): Boolean {
            return isAudienceNetworkActivity(activity)
        }
    }

    class AudienceOptions(enabled: Boolean = false) : AdOptions(enabled)

    fun isAudienceNetworkActivity(activity: Activity?) = activity is AudienceNetworkActivity
}
