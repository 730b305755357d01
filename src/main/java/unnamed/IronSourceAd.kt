/*
 * Builds an ad of type 103 whose startLoad reports a load error at once, while show and
 * destroyObject do nothing.
 */
package unnamed

import android.content.Context

class IronSourceAd(context: Context, options: ProviderRegistry.Params) : BaseAd(options), RewardedAdDisplay {

    override val type: Int get() {
        return 103
    }

    override fun destroyObject(adObject: Any?) {

    }

    override fun show() {}

    override fun startLoad() {
        onLoadError("IronSource not support...")
    }
}
