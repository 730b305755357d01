package unnamed

import android.content.Context
import android.view.View

/**
 * Vungle ad that always fails to load.
 * @see VungleAdSource.DialogOptions
 */
class VungleInterstitialAd(context: Context, options: VungleAdSource.DialogOptions) :
    BaseAd(options), AdMetadataProvider {

    private val b: VungleAdSource.DialogOptions = options

    /**
     * Every load ends in onError2, so nothing is ever loaded and getView has no view to return.
     */
    override fun startLoad() {
        onError2("vungle not support...")
    }

    override fun destroyObject(loadedObject: Any?) {
    }

    override val type: Int get() {
        return 60
    }

    override fun registerView(container: View, child: View?, viewList: List<View>?, callback: AdViewBinder?) {
        super.registerView(container, child, viewList, callback)
    }

    override fun unregisterView2() {
        super.unregisterView2()
    }

    fun getAdType(): Int {
        return super.getAdType()
    }

    fun getAdFormat(): Int {
        return super.getAdFormat()
    }

    override fun getView(): View? {
        return null
    }
}
