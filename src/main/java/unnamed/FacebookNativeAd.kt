/*
 * Wraps an Audience Network native ad in the BaseAd lifecycle: startLoad requests the ad, and the
 * SDK listener forwards load, error, click and impression events to the base callbacks. Media and
 * ad-choices views are created lazily, cached, and handed to the SDK when a view is registered,
 * while the text accessors read from the loaded ad. destroyObject detaches and drops the views and
 * destroys the SDK object.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener

class FacebookNativeAd(
        context: Context, options: AudienceNetworkHelper.AudienceOptions) : BaseAd(options), NativeAdInterface {

    private var mediaView: MediaView? = null

    private var iconView: MediaView? = null

    private val appContext: Context = context.applicationContext

    private var optionsView: AdOptionsView? = null

    override val type: Int get() = 12

    override fun getAdChoicesView(): View {
        // Built once and reused, so the SDK receives the same view on every registration until
        // destroyObject clears it.
        return iconView ?: MediaView(appContext).also { iconView = it }
    }

    override fun registerView(parentView: View, clickView: View?, textViews: List<View>?, imageViews: AdViewBinder?) {
        super.registerView(parentView, clickView, textViews, imageViews)
        val ad = loadedObject
        // Registration happens only for a loaded, not-invalidated NativeAd; only clickView is made
        // clickable, and the text and image views go only to the base class.
        if (ad is NativeAd && isValid) {
            val clickableViews = ArrayList<View>()
            if (clickView != null && !clickableViews.contains(clickView)) {
                clickableViews.add(clickView)
            }
            ad.registerViewForInteraction(parentView, getMediaView() as? MediaView, getAdChoicesView() as? MediaView, clickableViews)
        }
    }

    override fun registerView(view: View?) = FacebookUtils.detachFromParent(view)

    override val isValid: Boolean
        get() = (loadedObject as? NativeAd)?.isAdInvalidated?.not() ?: super.isValid

    /**
     * Views leave their parents before the references are dropped, so the next getMediaView or
     * getAdChoicesView builds fresh views rather than reusing ones attached to an old layout.
     */
    override fun destroyObject(obj: Any?) {
        FacebookUtils.detachFromParent(mediaView)
        FacebookUtils.detachFromParent(iconView)
        mediaView = null
        iconView = null
        optionsView = null
        if (obj is NativeAd) obj.destroy()
    }

    override fun getHeadline(): String? = if (loadedObject is NativeAd) (loadedObject as NativeAd).adHeadline else null

    override fun getAdCallToAction(): String? = if (loadedObject is NativeAd) (loadedObject as NativeAd).adCallToAction else null

    /**
     * The ad's body text is what is exposed as the price.
     */
    override fun getPrice(): String? = if (loadedObject is NativeAd) (loadedObject as NativeAd).adBodyText else null

    override fun getImage(): Drawable? = null

    override fun unregisterView() {
        super.unregisterView()
        (loadedObject as? NativeAd)?.also { it.unregisterView() }
        close()
    }

    override fun getMediaView(): View {
        return mediaView ?: MediaView(appContext).apply {
            setListener(NoOpMediaViewListener())
        }.also { mediaView = it }
    }

    override fun onLoaded(obj: Any) {
        if (obj is NativeAdBase) {
            // The options view needs the loaded ad, so it is built here before the base class is
            // told about the load.
            optionsView = AdOptionsView(appContext, obj, null)
                    .apply {
                        setIconColor(-0x1)
                    }
        }
        super.onLoaded(obj)
    }

    override fun startLoad() {
        if (!FacebookUtils.isSupported()) {
            // An unsupported SDK is reported through the same error callback as a failed load.
            onLoadError(FacebookUtils.UNSUPPORTED_FACEBOOK_AD_ERROR.errorMessage)
        } else {
            val nativeAd = NativeAd(appContext, unitId)
            val errorListener: NativeAdListener = object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad?) {}

                override fun onError(ad: Ad, adError: AdError?) {
                    // The failed ad is destroyed before the error goes out; the message is code
                    // then text, so a null error gives null: unknown.
                    nativeAd.destroy()
                    onLoadError(adError?.errorCode.toString() + ": " + (adError?.errorMessage
                            ?: "unknown"))
                }

                override fun onAdLoaded(ad: Ad) {
                    onLoaded(ad)
                }

                override fun onAdClicked(ad: Ad) {
                    onAdClick()
                }

                override fun onLoggingImpression(ad: Ad) {
                    onShown()
                }
            }
            // The listener is attached through the load config, and the cache flag asks the SDK to
            // cache all media for the ad.
            nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                    .withAdListener(errorListener)
                    .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                    .build())
        }
    }

    override fun getOptionsView(): View? = optionsView

    override fun wrapAdView(adView: View?): View? = NativeAdInterface.NativeAdHelper.detachFromParent(this, adView)

    override fun getIcon(): Drawable? = null

    override fun getAdvertiser(): String? = null

    override fun getBody(): String? = null

    /**
     * Returns 0 when no NativeAd is loaded or it carries no rating.
     */
    override fun getStarRating(): Float =
        when (val nativeAd = loadedObject) {
            is NativeAd -> nativeAd.adStarRating?.value?.toFloat() ?: 0.0f
            else -> 0.0f
        }

    /**
     * Runs at construction, after appContext is assigned, so the SDK is initialised before any
     * startLoad.
     */
    init {
        FacebookUtils.initialize()
    }
}
