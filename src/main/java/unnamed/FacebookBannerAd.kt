/*
 * Wraps a Facebook Audience Network AdView as a banner within BaseAd's lifecycle. The constructor
 * fixes the banner size and calls FacebookUtils.initialize. startLoad builds an AdView from the
 * application context and routes its listener events to onLoaded, onLoadError and onAdClick.
 * getView, isValid and destroyObject then act on the loaded AdView.
 */
package unnamed

import android.content.Context
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

/**
 * Facebook Audience Network banner ad.
 */
open class FacebookBannerAd : BaseAd, BannerViewAd {
    private val appContext: Context
    private val adSize: AdSize

    constructor(context: Context, options: AudienceNetworkHelper.AudienceOptions, size: AdSize?) : super(options) {
        appContext = context.applicationContext
        // An explicit size wins. Otherwise minValue and maxValue become width and height, so 320
        // and 50 give AdSize(320, 50). If either is null, BANNER_HEIGHT_50 is used.
        this.adSize = size
                ?: run {
                    val width = options.minValue
                    val height = options.maxValue
                    if (width != null && height != null) AdSize(width, height) else AdSize.BANNER_HEIGHT_50
                }
        FacebookUtils.initialize()
    }

    constructor(context: Context, options: AudienceNetworkHelper.AudienceOptions) : this(context, options, null)

    /**
     * Both resolve explicitly to BannerViewAd's implementation.
     */
    override fun getWidth(): Int? = super<BannerViewAd>.getWidth()
    override fun getHeight(): Int? = super<BannerViewAd>.getHeight()


    override fun registerView(parentView: View, view: View?, list: List<View>?, binder: AdViewBinder?) {
        super.registerView(parentView, view, list, binder)

        // onShown is reported after every registerView call, not only the first.
        onShown()
    }

    override val type: Int
        get() = 10
    override fun getView(): View? {
            val o = loadedObject
            return if (o != null && o is AdView) o else null
        }

    /**
     * A loaded AdView is valid until the SDK marks it invalidated; with no AdView loaded, BaseAd's
     * rule decides.
     */
    override val isValid: Boolean get() {
        val o = loadedObject
        return if (o is AdView) {
            !o.isAdInvalidated
        } else super.isValid
    }

    override fun destroyObject(o: Any?) {
        if (o != null && o is AdView) {
            // removeSelf runs before destroy on the loaded AdView; any other object is left
            // untouched.
            o.removeSelf()
            o.destroy()
        }
    }

    override fun unregisterView() {
        super.unregisterView()
        // Unregistering the view also closes the ad.
        close()
    }

    override fun startLoad() {
        // When FacebookUtils reports no support, the error is raised before any AdView is created.
        if (!FacebookUtils.isSupported()) {
            onLoadError(FacebookUtils.UNSUPPORTED_FACEBOOK_AD_ERROR.errorMessage)
            return
        }

        val adView = AdView(appContext, unitId, adSize)
        val listener = object : AdListener {
            override fun onLoggingImpression(ad: Ad) {}

            override fun onAdClicked(ad: Ad) {
                onAdClick()
            }

            override fun onAdLoaded(ad: Ad) {
                onLoaded(ad)
            }

            override fun onError(ad: Ad?, e: AdError?) {
                // On error the AdView is destroyed before the failure is reported. A null error
                // gives the message "null: unknown".
                adView.destroy()
                onLoadError(e?.errorCode.toString() + ": " + (e?.errorMessage ?: "unknown"))
            }
        }
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build())
    }
}
