/*
 * Banner ad of type 100 that never loads: startLoad reports a load error at once, and getView
 * always returns null.
 */
package unnamed

import android.content.Context
import android.view.View

class IronSourceStubAdapter(context: Context, options: ProviderRegistry.Params) : BaseAd(options),
    BannerViewAd {

    override val type: Int = 100

    override fun destroyObject(`object`: Any?) = Unit

    override fun getView(): View? = null

    override fun startLoad() = onLoadError("IronSource not support...")
}
