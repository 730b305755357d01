/*
 * Adapts an Audience Network NativeBannerAd to BaseAd and NativeAdInterface. startLoad creates the
 * SDK ad for unitId and routes its listener to onLoaded, onLoadError, onAdClick and onShown.
 * onLoaded adds an AdOptionsView before passing the ad up. The text getters read loadedObject only
 * while it is a NativeBannerAd. registerView binds the loaded ad to the caller's views, and
 * destroyObject drops the cached views and destroys the SDK ad.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd

/*
 * Facebook NativeBannerAd
 */
class FacebookNativeBannerAd(context: Context, options: AudienceNetworkHelper.AudienceOptions) : BaseAd(options), NativeAdInterface {
    private val appContext = context.applicationContext
    private var adOptionsView: AdOptionsView? = null
    private var nativeMediaView: MediaView? = null

    override fun getIcon(): Drawable? = null

    override fun getHeadline(): String? {
            val obj = loadedObject
            return if (obj is NativeBannerAd) obj.adHeadline else null
        }

    override fun getImage(): Drawable? = null

    /**
     * Fills the price slot with the ad's body text.
     */
    override fun getPrice(): String? {
            val obj = loadedObject
            return if (obj is NativeBannerAd) obj.adBodyText else null
        }

    /**
     * Returns 0 when nothing is loaded or the ad has no rating; otherwise it returns the rating
     * value as a Float.
     */
    override fun getStarRating(): Float {
            val obj = loadedObject
            if (obj is NativeBannerAd) {
                val rating = obj.adStarRating
                return if (rating != null) rating.value.toFloat() else 0f
            }
            return 0f
        }

    override fun getAdvertiser(): String? = null

    override fun getBody(): String? = null

    override fun getAdCallToAction(): String? {
            val obj = loadedObject
            return if (obj is NativeBannerAd) obj.adCallToAction else null
        }

    override fun getMediaView(): View? = null

    override fun getOptionsView(): View? = adOptionsView


    override val type: Int
        get() = 13

    init {
        FacebookUtils.initialize()
    }

    /**
     * When FacebookUtils reports no support, the load fails at once with its preset message and no
     * SDK ad is created.
     */
    protected override fun startLoad() {
        if (!FacebookUtils.isSupported()) {
            onLoadError(FacebookUtils.UNSUPPORTED_FACEBOOK_AD_ERROR.errorMessage)
            return
        }
        val realAd = NativeBannerAd(appContext, unitId)
        val listener = object : NativeAdListener {
            override fun onAdClicked(ad: Ad) {
                onAdClick()
            }

            override fun onAdLoaded(ad: Ad) {
                onLoaded(ad)
            }

            // The SDK ad is destroyed before the error is reported. The message is the code and
            // the text, so a null error gives "null: unknown".
            override fun onError(ad: Ad, error: AdError?) {
                realAd.destroy()
                onLoadError(error?.errorCode.toString() + ": " + (error?.errorMessage ?: "unknown"))
            }

            override fun onLoggingImpression(ad: Ad) {
                onShown()
            }

            override fun onMediaDownloaded(ad: Ad) {

            }
        }
        // Asks the SDK to cache all media for the ad before it reports a load.
        realAd.loadAd(realAd.buildLoadAdConfig()
                .withAdListener(listener)
                .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                .build())
    }

    /**
     * Creates the MediaView on the first call and returns that same view until destroyObject
     * clears it.
     */
    override fun getAdChoicesView(): View {
        return if (nativeMediaView != null) {
            nativeMediaView!!
        } else {
            nativeMediaView = MediaView(appContext)
            nativeMediaView!!
        }
    }

    /**
     * Only a loaded, still-valid NativeBannerAd is registered. The MediaView is passed as its icon
     * view, and the ad choices container, when given, is the only clickable view. assets and
     * viewBinder go only to super.
     */
    override fun registerView(parentView: View, adChoicesContainer: View?, assets: List<View>?, viewBinder: AdViewBinder?) {
        super.registerView(parentView, adChoicesContainer, assets, viewBinder)
        val obj = loadedObject
        if (obj != null && obj is NativeBannerAd && isValid) {
            val assetList = ArrayList<View>()
            if (adChoicesContainer != null && !assetList.contains(adChoicesContainer)) {
                assetList.add(adChoicesContainer)
            }
            // getAdChoicesView() always returns a MediaView, so the cast never yields null here.
            obj.registerViewForInteraction(parentView, getAdChoicesView() as? MediaView, assetList)
        }
    }

    /**
     * This overload only detaches the view from its parent and registers nothing with the SDK.
     */
    override fun registerView(view: View?) {
        FacebookUtils.detachFromParent(view)
    }

    override fun unregisterView() {
        super.unregisterView()
        val obj = loadedObject
        if (obj != null && obj is NativeBannerAd) {
            obj.unregisterView()
        }
        close()
    }

    /**
     * For a NativeBannerAd, validity follows the SDK's invalidation flag; otherwise BaseAd
     * decides.
     */
    override val isValid: Boolean get() {
        val obj = loadedObject
        return if (obj is NativeBannerAd) {
            !obj.isAdInvalidated
        } else super.isValid
    }

    /**
     * The options view is built before super.onLoaded, so getOptionsView already returns it once
     * the load is passed on.
     */
    protected override fun onLoaded(obj: Any) {
        if (obj is NativeAdBase) {
            adOptionsView = AdOptionsView(appContext, obj, null)
            adOptionsView!!.setIconColor(-1)
        }
        super.onLoaded(obj)
    }

    override fun wrapAdView(adView: View?): View? {
        return NativeAdInterface.NativeAdHelper.detachFromParent(this, adView)
    }

    /**
     * Views are cleared even when obj is null; only a NativeBannerAd is destroyed.
     */
    protected override fun destroyObject(obj: Any?) {
        FacebookUtils.detachFromParent(nativeMediaView)
        nativeMediaView = null
        adOptionsView = null
        if (obj == null) {
            return
        }
        if (obj is NativeBannerAd) {
            obj.destroy()
        }
    }
}
