package unnamed

import android.content.Context
import android.view.View

/**
 * Vungle ad that always fails to load.
 * @see AdFactory.SourcedAdOptions
 */
class VungleInterstitialAd(context: Context, options: AdFactory.SourcedAdOptions) :
    BaseAd(options), BannerViewAd {

    private val sourcedOptions: AdFactory.SourcedAdOptions = options

    /**
     * Every load ends in onLoadError, so nothing is ever loaded and getView has no view to return.
     */
    override fun startLoad() {
        onLoadError("vungle not support...")
    }

    override fun destroyObject(loadedObject: Any?) {
    }

    override val type: Int get() {
        return 60
    }

    override fun registerView(container: View, child: View?, viewList: List<View>?, callback: AdViewBinder?) {
        super.registerView(container, child, viewList, callback)
    }

    override fun unregisterView() {
        super.unregisterView()
    }

    override fun getWidth(): Int? {
        return super.getWidth()
    }

    override fun getHeight(): Int? {
        return super.getHeight()
    }

    override fun getView(): View? {
        return null
    }
}
