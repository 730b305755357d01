/*
 * Supplies an ad adapter factory that maps a product type to a list of ad unit ids and each of
 * those ids to a new ad object. It also has helpers that recognise Smaato's own ad activities and
 * parse numeric ids. The options passed to createAd end up in an AdRequestConfig that carries the
 * stored publisher id.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.utils.DebugUtils
import com.smaato.soma.ExpandedBannerActivity
import com.smaato.soma.interstitial.InterstitialActivity
import com.smaato.soma.video.VASTAdActivity

object SmaatoAdsHelper {

    private val TAG = SmaatoAdsHelper::class.java.name!!

    private val DEBUG = DebugUtils.isDebug()


    private val adapterFactory = object : AdAdapterFactory {

        private var options: AdOptions? = null
        private var publisherId: String? = null

        override fun getName(): String =
                "a11"

        override fun getAppKey(): String? = publisherId

        override fun setAppKey(publisherId: String?) {
            this.publisherId = publisherId
        }

        // Each call returns a new AdRequestConfig built from the current publisherId.
        override fun getDefaultOptions(): AdOptions {
            return AdRequestConfig(publisherId)
        }

        override fun getTypeIds(): Array<Int>? =
                super.getTypeIds()

        // The ids returned here are the ones createAd handles, e.g. productType 3 yields 114, 111,
        // 112. Type 1000 yields all five ids, and any other type yields null.
        override fun getTypeIds(productType: Int): Array<Int>? = when (productType) {
            1 -> arrayOf(111)
            2 -> arrayOf(114)
            3 -> arrayOf(114, 111, 112)
            4 -> arrayOf(113)
            5 -> arrayOf(115)
            1000 -> arrayOf(
                111,
                113,
                112,
                114,
                115
            )
            else -> null
        }



        override fun prepare() {
            // Do nothing
        }

        fun getOptions(): AdOptions? {
            return options
        }

        // Options come from the argument, or else from getOptions(). An AdRequestConfig is used as
        // it is. Any other options are copied into a new one built from publisherId and their
        // isEnabled, and null options give a disabled one. Unknown ad units return null.
        override fun createAd(adUnit: Int, context: Context, options: AdOptions?): BaseAd? {
            val opt = options ?: getOptions()

            val rc = if (opt is AdRequestConfig) opt else AdRequestConfig(publisherId, opt?.isEnabled ?: false).also { newOpt ->
                opt?.let { newOpt.copyFrom(it) }
            }

            return when (adUnit) {
                111 -> SmaatoBannerAd(context, rc)
                112 -> {
                    SmaatoNativeBannerAd(context, rc)
                }
                113 -> {
                    SmaatoInterstitialAd(context, rc)
                }
                114 -> {
                    SmaatoNativeAdWrapper(context, rc)
                }
                115 -> {
                    RewardedVideoAdapter(context, rc)
                }
                else -> null
            }

        }

        // A null activity never belongs. Otherwise the activity must be one of Smaato's
        // interstitial, VAST video or expanded banner activities.
        override fun belongsTo(activity: Activity?): Boolean {
            return activity != null && SmaatoAdsHelper.isAdActivity(activity)
        }

    }

    @Suppress("SimplifiableIfStatement")
    fun isEnabled(): Boolean {
        return false
    }

    fun isAdActivity(activity: Activity): Boolean {
        return activity is InterstitialActivity
                || activity is VASTAdActivity
                || activity is ExpandedBannerActivity
    }

    /**
     * isEnabled returns false, so this parses value: "42" gives 42, while null or "abc" gives
     * null.
     */
    fun parseLong(value: String?): Long? {
        return if (isEnabled()) {
            0
        } else {
            value?.toLongOrNull()
        }
    }



    fun getAdapter(): AdAdapterFactory {
        return adapterFactory
    }

    class AdRequestConfig(private val rawValue: String?, enabled: Boolean = false) : AdOptions(enabled){

        /**
         * -1 when rawValue is null or not a valid Long, e.g. "123" → 123 and "abc" → -1.
         */
        private val parsedValue = rawValue?.toLongOrNull() ?: -1L

        @Suppress("unused")
        fun getPublisherId(): Long {
            return parsedValue
        }
    }
}
