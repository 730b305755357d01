/*
 * Supplies one shared ad adapter factory for the ad system. A caller first turns an ad category
 * into candidate type ids with getTypeIds, then passes each id to createAd to build the matching
 * ad object. Before any ad is built, createAd turns whatever options it receives into
 * SourcedAdOptions. The app key is held in a private mutable field of the strategy object, set
 * through setAppKey and carried into the defaults and into converted options.
 */
package unnamed

import android.app.Activity
import android.content.Context

object AdFactory {

    val strategy: AdAdapterFactory = object : AdAdapterFactory {

        private var strategyKey: String? = null
        private var options: AdOptions? = null

        override fun getName(): String {
            return "a6"
        }

        override fun getAppKey(): String? = strategyKey

        override fun setAppKey(key: String?) {
            strategyKey = key
        }

        fun getOptions(): AdOptions? = options

        override fun getDefaultOptions(): AdOptions {
            return SourcedAdOptions(getAppKey())
        }

        // Each category maps to provider type ids in order of preference: for example 3 gives [62,
        // 60], 1000 gives all four ids, and any unlisted category gives null.
        override fun getTypeIds(type: Int): Array<Int>? = when (type) {
            1 -> arrayOf(60)
            2 -> arrayOf(62)
            3 -> arrayOf(62, 60)
            4 -> arrayOf(61)
            5 -> arrayOf(63)
            1000 -> arrayOf(60, 61, 62, 63)
            else -> null
        }

        override fun createAd(type: Int, context: Context, options: AdOptions?): BaseAd? {
            val adOptions = options ?: this.getOptions()
            // SourcedAdOptions are used unchanged; any other options are converted, keeping their
            // enabled flag and min and max values. For example, AdOptions(true) with minValue 1
            // becomes SourcedAdOptions(appKey, true) with minValue 1. With no options at all,
            // enabled is false.
            val checkedOptions = adOptions as? SourcedAdOptions ?: SourcedAdOptions(getAppKey(), adOptions?.isEnabled
                    ?: false).also { o ->
                if (adOptions != null) o.copyFrom(adOptions)
            }
            // Types 60 and 62 both build a VungleInterstitialAd, and unknown ids give null.
            return when (type) {
                60 -> VungleInterstitialAd(context, checkedOptions)
                61 -> VungleAdProvider(context, checkedOptions)
                62 -> VungleInterstitialAd(context, checkedOptions)
                63 -> ConfigDialog(context, checkedOptions)
                else -> null
            }
        }

        override fun belongsTo(activity: Activity?) = activity != null && AdFactory.canShow(activity)

        override fun prepare() {
        }
    }

    class SourcedAdOptions(private val sourceKey: String?, enabled: Boolean = false) : AdOptions(enabled) {

    }

    fun canShow(activity: Activity) = false
}
