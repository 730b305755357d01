package unnamed

import android.app.Activity
import android.content.Context

/**
 * One ad network's creator: its name and app key, the ad types it builds for each ad mode, and the
 * ads themselves. AdUnitLoader's registry sets the key, calls prepare, then maps each type to it.
 */
interface AdAdapterFactory {
    fun getName(): String?

    fun getAppKey(): String?

    fun setAppKey(appKey: String?)

    fun getDefaultOptions(): AdOptions

    /** The ad modes this network serves; by default every mode. */
    fun getTypeIds(): Array<Int>? = DEFAULT_MODES

    /** The ad types built for one ad mode, null for none. */
    fun getTypeIds(adMode: Int): Array<Int>?

    fun createAd(type: Int, context: Context, options: AdOptions?): BaseAd?

    /** Whether the activity is one this network shows its ads in. */
    fun belongsTo(activity: Activity?): Boolean

    fun prepare() {}

    companion object {
        /** Banner, native, interstitial, rewarded, splash, and 1000 for every type at once. */
        val DEFAULT_MODES = arrayOf(1, 2, 3, 4, 5, 1000)
    }
}
