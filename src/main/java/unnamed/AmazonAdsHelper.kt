/*
 * Sets up and serves the Amazon ads SDK. setup or initializeWithKey registers the app key with
 * AdRegistration and records success in isInitialized. adapterFactory turns a request type into ad
 * type ids via getTypeIds, then builds the matching ad object in createAd with AmazonAdOptions.
 * belongsTo lets callers recognise the SDK's own ad activities.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.amazon.device.ads.AdActivity
import com.amazon.device.ads.AmazonModelessInterstitialAdActivity
import com.amazon.device.ads.AdRegistration

object AmazonAdsHelper {

    val adapterFactory: AdAdapterFactory = object : AdAdapterFactory {

        override fun getName(): String = "a5"

        var tag: String? = null
        override fun getAppKey() = tag
        override fun setAppKey(appKey: String?) {
            tag = appKey
        }

        var defaultOptionsValue: AdOptions? = null
            private set

        override fun getDefaultOptions(): AdOptions {
            return AmazonAdOptions(tag)
        }

        // Maps a request type to the ad ids that createAd understands. For example, 4 gives [51,
        // 52], which are the two interstitial kinds, and 1000 gives all three ids. Any other type
        // gives null.
        override fun getTypeIds(type: Int): Array<Int>? {
            return when (type) {
                1, 3 -> arrayOf(50)
                4 -> arrayOf(51, 52)
                1000 -> arrayOf(50, 51, 52)
                else -> null
            }
        }

        override fun createAd(type: Int, context: Context, adOptions: AdOptions?): BaseAd? {
            // Fall back to the default options when none are given
            val resolved = adOptions ?: defaultOptionsValue
            var adViewContainer: BaseAd? = null
            // AmazonAdOptions are reused as the same instance. Any other options are wrapped in a
            // new AmazonAdOptions that takes tag as its slot id and keeps the enabled flag, which
            // is false when resolved is null.
            val options: AmazonAdOptions = if (resolved is AmazonAdOptions) {
                resolved
            } else {
                AmazonAdOptions(tag, resolved?.isEnabled ?: false).apply {
                    resolved?.also {
                        copyFrom(it)
                    }
                }
            }
            // An id outside 50–52, such as 53, matches no branch, so createAd returns null.
            when (type) {
                50 -> adViewContainer = AmazonAdView(context, options)
                51 -> adViewContainer = AmazonInterstitialAd(context, options)
                52 -> adViewContainer = AmazonModelessInterstitialAd(context, options)
            }

            return adViewContainer
        }


        override fun prepare() {
        }

        override fun belongsTo(activity: Activity?): Boolean = AmazonAdsHelper.isAdActivity(activity)
    }

    /**
     * A null activity fails both is-checks and yields false.
     */
    fun isAdActivity(activity: Activity?): Boolean =
            activity is AdActivity || activity is AmazonModelessInterstitialAdActivity

    class AmazonAdOptions(val slotId: String?, enabled: Boolean = false) : AdOptions(enabled) {

        var index: Int = 0
            private set
    }

    private val TAG = AmazonAdsHelper::class.java.name

    val isTablet: Boolean
        get() {
            val resources = AppHelper.getContext().resources
            // Only the size bits of screenLayout are compared, so both large and xlarge screens
            // count; a normal-size screen gives false.
            return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }


    var isInitialized: Boolean = false
        private set

    fun setTestMode(enabled: Boolean) = AdRegistration.enableTesting(enabled)

    fun setup(appKey: String?, debug: Boolean) {
        // The key is registered before logging and test mode are switched, and the debug flag
        // drives both switches.
        this.initializeWithKey(appKey)

        this.setLogging(debug)
        this.setTestMode(debug)
    }

    fun setLogging(enabled: Boolean) = AdRegistration.enableLogging(enabled)

    fun initializeWithKey(appKey: String?) {
        // A null or empty key returns at once and leaves isInitialized false.
        if (appKey.isNullOrEmpty()) {
            return
        }

        try {
            AdRegistration.setAppKey(appKey)
            AdRegistration.registerApp(AppHelper.getContext())
            isInitialized = true
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "IllegalArgumentException thrown: $e")
        }

    }
}
