package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.android.absbase.ui.view.BannerViewImpl
import com.smaato.soma.bannerutilities.constant.BannerStatus

/**
 * Smaato banner (type 111). Like the other Smaato ads it needs a publisher id and a numeric unit
 * id; the banner view is the loaded object once an answer without error arrives.
 */
class SmaatoBannerAd(context: Context, private val options: SmaatoAdsHelper.AdRequestConfig) : BaseAd(options),
    BannerViewAd {

    private val appContext = context.applicationContext

    override val type: Int
        get() = 111

    override fun registerView(parentView: View, customView: View?, clickables: List<View>?, binder: AdViewBinder?) {
        super.registerView(parentView, customView, clickables, binder)
        onShown()
    }

    override fun getView(): View? = loadedObject as? BannerViewImpl

    override fun destroyObject(obj: Any?) {
        if (obj is BannerViewImpl) {
            (obj.parent as? ViewGroup)?.removeView(obj)
            obj.destroy()
        }
    }

    override fun startLoad() {
        val publisherId = options.getPublisherId()
        if (publisherId == -1L) {
            onLoadError("not publisherId")
            return
        }
        val adSpaceId = SmaatoAdsHelper.parseLong(unitId)
        if (adSpaceId == null) {
            onLoadError("unitId not long")
            return
        }
        val banner = BannerViewImpl(appContext)
        banner.adSettings.setPublisherId(publisherId)
        banner.adSettings.setAdspaceId(adSpaceId)
        banner.addAdListener(object : com.smaato.soma.AdListenerInterface {
            override fun onReceiveAd(request: com.smaato.soma.AdDownloaderInterface?, response: com.smaato.soma.ReceivedBannerInterface?) {
                if (response == null || response.status == BannerStatus.ERROR) {
                    banner.destroy()
                    onLoadError(response?.errorMessage ?: "unknown")
                } else {
                    onLoaded(banner)
                }
            }
        })
        banner.asyncLoadNewBanner()
    }
}
