/*
 * Wraps an AdMob AdView as a banner ad for the shared BaseAd flow. startLoad builds the request
 * and view, and its listener maps AdMob events onto the base class calls onLoaded, onLoadError,
 * onAdClick and close. destroyObject tears the view down again, and createAdSize chooses the size
 * from the request options when the object is built.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import unnamed.AdsManager.RequestOptions

class AdmobBannerAd(context: Context, options: RequestOptions) : BaseAd(options),
    BannerViewAd {

    /**
     * This must be declared before the init block, because createAdSize reads it.
     */
    private val appContext = context.applicationContext
    private var adSize: AdSize = AdSize.SMART_BANNER

    init {
        adSize = createAdSize(options)
    }

    override val type: Int
        get() = 20

    override fun registerView(parentView: View, customView: View?, clickables: List<View>?, binder: AdViewBinder?) {
        super.registerView(parentView, customView, clickables, binder)
        // The show is reported as soon as the view is registered.
        onShown()
    }

    override fun getView(): View? {
        val obj = loadedObject
        return if (obj != null && obj is AdView) obj else null
    }

    override fun destroyObject(obj: Any?) {
        if (obj != null && obj is AdView) {
            val loaderView = obj
            val loaderParent = loaderView.parent
            // The view is detached from any parent before it is destroyed, so no layout keeps a
            // destroyed AdView.
            if (loaderParent != null && loaderParent is ViewGroup) {
                loaderParent.removeView(obj)
            }
            loaderView.setAdListener(null)
            loaderView.destroy()
        }
    }

    override fun startLoad() {
        val builder = AdRequest.Builder()
        if (isDebug()) {
            AdsManager.configureTestDevices()
        }
        val request = builder.build()
        // In debug builds the load stops unless the request is recognised as coming from a test
        // device.
        if (isDebug() && !request.isTestDevice(appContext)) {
            throw RuntimeException("admob add test device faild....")
        }
        val adView = AdView(appContext)
        adView.setAdSize(adSize)
        adView.setAdUnitId(unitId)
        adView.setAdListener(object : AdListener() {

            // Guards against repeated onAdLoaded calls on the same view, so onLoaded runs only
            // once.
            private var loaded = false

            override fun onAdClosed() {
                close()
            }

            override fun onAdFailedToLoad(code: Int) {
                adView?.let {
                    it.setAdListener(null)
                    it.destroy()
                }
                onLoadError(AdsManager.getErrorMessage(code))
            }

            override fun onAdLeftApplication() {
                // Leaving the app is reported as a click.
                onAdClick()
            }

            override fun onAdLoaded() {
                if (loaded) return
                loaded = true
                val adParent = adView.parent
                // The view is detached from any parent before being handed to onLoaded, so the
                // caller can attach it elsewhere.
                if (adParent != null && adParent is ViewGroup) {
                    adParent.removeView(adView)
                }
                onLoaded(adView)
            }

            override fun onAdOpened() {}
        })
        adView.loadAd(request)
    }

    private fun createAdSize(options: RequestOptions): AdSize {
        val w = options.minValue
        val h = options.maxValue
        // minValue is used as the width and maxValue as the height. With only a width, pixels
        // become dp for an adaptive size: 1080 at density 2.75 gives 392 dp.
        return if (w != null) {
            if (h != null) {
                AdSize(w, h)
            } else {
                val density = appContext.resources.displayMetrics.density
                val dp = (w / density).toInt()
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(appContext, dp)
            }
        } else {
            AdSize.SMART_BANNER
        }
    }
}
