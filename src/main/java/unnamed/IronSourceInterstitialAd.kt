/*
 * Interstitial ad whose load always fails at once with a fixed message; show and destroyObject do
 * nothing.
 */
package unnamed

import android.app.Activity
import android.content.Context

class IronSourceInterstitialAd (context : Context, options : ProviderRegistry.Params):BaseAd(options), AdDisplay {

    override val type: Int
        get() = 101

    override fun bindActivity(activity: Activity) {
        // Delegates to the AdDisplay interface's own bindActivity.
        super<AdDisplay>.bindActivity(activity)
    }
    override fun startLoad() {
        onLoadError("IronSource not support...")
    }

    override fun show() {
    }

    override fun destroyObject(obj : Any? ) {

    }
}
