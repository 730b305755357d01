/*
 * Registers an ad provider whose factory maps SDK type numbers to ad ids and builds adapters for
 * those ids. isSupported returns false, so belongsTo reports that the provider does not apply to
 * any activity. The factory keeps the unit id given through setAppKey and passes it into each
 * Params it builds. getTypeIds supplies the ids 100, 101 and 103, which createAd turns into
 * adapter instances.
 */
package unnamed

import android.app.Activity
import android.content.Context

object ProviderRegistry {

    fun isSupported(activity: Activity?): Boolean {
        return false
    }

    /**
     * Options that carry a name; the enabled flag is passed up to AdOptions and defaults to false.
     */
    class Params(
        /**
         * 展示广告模块的ID
         */
        private val name: String?,
        enabled: Boolean = false
    ) : AdOptions(enabled)


    val provider: AdAdapterFactory = object : AdAdapterFactory {
        override fun belongsTo(activity: Activity?): Boolean {
            return isSupported(activity)
        }

        override fun getName(): String {
            return "a10"
        }

        private var unitId: String? = null

        override fun getAppKey(): String? {
            return unitId
        }

        override fun setAppKey(unitId: String?) {
            this.unitId = unitId
        }

        private var defaultOptions: AdOptions? = null

        fun getOptions(): AdOptions? {
            return defaultOptions
        }

        override fun getDefaultOptions(): AdOptions {
            // A new Params is built on each call from the current unit id, so a later setAppKey
            // changes the defaults returned after it.
            return Params(unitId)
        }

        override fun prepare() {
        }

        override fun getTypeIds(sdkType: Int): Array<Int>? {
            // Types 1 and 3 both map to 100, 4 maps to 101 and 5 to 103, and 1000 maps to all
            // three. Type 2 and any other value have no ids.
            return when (sdkType) {
                1 -> {
                    arrayOf(100)
                }
                2 -> {
                    null
                }
                3 -> {
                    arrayOf(100)
                }
                4 -> {
                    arrayOf(101)
                }
                5 -> {
                    arrayOf(103)
                }
                1000 -> {
                    arrayOf(100, 101, 103)
                }
                else -> {
                    null
                }
            }
        }

        override fun createAd(sdkType: Int, context: Context, options: AdOptions?): BaseAd? {
            val opts = options ?: defaultOptions
            // Params options are used as they are. Any other AdOptions are wrapped in a new Params
            // built from the unit id and their enabled flag, then filled by copyFrom. With no
            // options at all, enabled is false.
            var params = if (opts is Params) {
                opts as Params
            } else {
                val newParams = Params(unitId, opts?.isEnabled ?: false)
                opts?.let { newParams.copyFrom(it) }
                newParams
            }
            // Each id returned by getTypeIds has its own adapter class; any other number yields
            // null.
            return when (sdkType) {
                100 -> {
                    IronSourceStubAdapter(context, params)
                }
                101 -> {
                    IronSourceInterstitialAd(context, params)
                }
                103 -> {
                    IronSourceAd(context, params)
                }
                else -> {
                    null
                }
            }
        }
    }
}
