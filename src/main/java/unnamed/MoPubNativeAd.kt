/*
 * Wraps a MoPub native ad as a BaseAd. startLoad initializes the SDK for the unit, and once that
 * finishes it builds a renderer holder and a MoPubNative request bound to it. On success the
 * holder carries the SDK's NativeAd and base ad and becomes the loaded object, which the text and
 * view getters read through a cast, returning null or zero before a load. SDK impressions and
 * clicks go to onShown and onAdClick, failures go to onLoadError, and destroyObject tears the
 * holder down.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.mopub.common.SdkInitializationListener
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRendererHolder
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.network.AdResponse

open class MoPubNativeAd(context: Context, private val mopubOptions: AdSdkManager.RequestOptions, private val nativeBanner: Boolean = false) : BaseAd(mopubOptions), NativeAdInterface {
    private val className: String = MoPubNativeAd::class.java.name
    private val appContext: Context = context.applicationContext
    private var loggingEnabled: Boolean = true
    /**
     * Kept so destroyObject can destroy the latest holder even when the object passed in is not
     * one.
     */
    private var rendererHolder: MoPubAdRendererHolder? = null
    /**
     * Set from the ad response when the SDK reports a loaded ad, and exposed as extra; null until
     * then.
     */
    private var baseAdClassName: String? = null

    /**
     * A non-null timeout in the options overrides the inherited timeout, converted to Long.
     */
    init {
        mopubOptions.timeout?.let { timeout ->
            this.timeout = timeout.toLong()
        }
    }

    private fun loadNative(unitId: String) {
        // Each request gets a new holder, which receives the MoPubNative, is registered as its
        // renderer and later carries the loaded ad.
        val mopubRenderHolder = MoPubAdRendererHolder(appContext, loggingEnabled, mopubOptions.allWidgetsClickable, nativeBanner)
        this.rendererHolder = mopubRenderHolder
        val mopubNative = MoPubNative(appContext, unitId, object : MoPubNative.MoPubNativeNetworkListener {
            fun getAdTimeoutMillis(response: AdResponse?, type: Int?): Long? {
                return mopubOptions.expiryTime
            }

            fun onInsideLoad(adResponse: AdResponse?) {
                if (isDebug()) {
                    val baseAdClassName = adResponse?.baseAdClassName
                    val serverExtras = adResponse?.getServerExtras()?.entries
                    val message = "inside load: baseClassName: $baseAdClassName, ${serverExtras?.map { entry -> "${entry.key}=${entry.value}" }?.joinToString()}"
                }
            }

            fun onInsideLoadFail(adResponse: AdResponse?, errorCode: NativeErrorCode?) {
                if (isDebug()) {
                    val baseAdClassName = adResponse?.baseAdClassName
                    val serverExtras = adResponse?.getServerExtras()
                    val message = "inside load fail: baseClassName: $baseAdClassName, $errorCode"
                }
            }

            fun onInsideLoaded(adResponse: AdResponse?, nativeAd: NativeAd?) {
                // Only a non-null class name overwrites the stored one, so an earlier value
                // survives a response without one.
                val baseAdClassName = adResponse?.baseAdClassName

                if (baseAdClassName != null) {
                    this@MoPubNativeAd.baseAdClassName = baseAdClassName
                }
                if (isDebug()) {
                    val serverExtras = adResponse?.getServerExtras()
                    val message = "inside loaded: baseClassName: $baseAdClassName"
                }
            }

            override fun onNativeFail(errorCode: NativeErrorCode?) {
                // A null error code is reported as "unknown".
                onLoadError(errorCode?.toString() ?: "unknown")
            }

            // An impression calls onShown and a click calls onAdClick. The holder gets both the base
            // ad and the wrapper before onLoaded, so the getters below can read from it.
            override fun onNativeLoad(nativeAd: NativeAd?) {
                val baseNativeAd: BaseNativeAd? = nativeAd?.baseNativeAd
                nativeAd?.setMoPubNativeEventListener(object : NativeAd.MoPubNativeEventListener {
                    override fun onImpression(view: View?) {
                        this@MoPubNativeAd.onShown()
                    }

                    override fun onClick(view: View?) {
                        onAdClick()
                    }
                })
                mopubRenderHolder.baseNativeAd = baseNativeAd
                mopubRenderHolder.nativeAd = nativeAd
                onLoaded(mopubRenderHolder)
            }
        })
        // Sends the banner flag with the request as the local extra native_banner.
        mopubNative.setLocalExtras(mapOf("native_banner" to nativeBanner))
        mopubRenderHolder.mopubNative = mopubNative
        mopubNative.registerAdRenderer(mopubRenderHolder)
        // The renderer is registered before the request is made, so the holder is in place when
        // the listener fires.
        mopubNative.makeRequest()
    }

    override fun registerView(view: View?) {
    }

    /**
     * Renders the loaded holder into the parent, icon and click views; nothing is rendered when
     * the loaded object is not a holder.
     */
    override fun registerView(parentView: View, iconView: View?, clickViews: List<View>?, viewProvider: AdViewBinder?) {
        super.registerView(parentView, iconView, clickViews, viewProvider)
        val adHolder = loadedObject as? MoPubAdRendererHolder
        adHolder?.render(parentView, iconView, clickViews, viewProvider)
        // onShown also runs here, besides the SDK impression callback.
        onShown()
    }

    override fun wrapAdView(adView: View?): View? {
        return NativeAdInterface.NativeAdHelper.detachFromParent(this, adView)
    }

    override fun startLoad() {
        val unitId = unitId
        // A null or empty unit fails at once with "unit is null" and the SDK is not touched.
        if (unitId.isNullOrEmpty()) {
            onLoadError("unit is null")
            return
        }
        // The request waits until SDK initialization for this unit has finished.
        AdSdkManager.init(appContext, unitId, object : SdkInitializationListener {
            override fun onInitializationFinished() {
                loadNative(unitId)
            }
        })
    }

    /**
     * Destroys both the passed holder and the remembered one, which may be the same object, then
     * forgets the remembered one.
     */
    override fun destroyObject(obj: Any?) {
        (obj as? MoPubAdRendererHolder)?.destroy()
        rendererHolder?.destroy()
        rendererHolder = null
    }

    /**
     * AdLoadPipeline keys its handlers by this value, so priority entries for this ad use type 32.
     */
    override val type: Int get() {
        return 32
    }

    override fun getIcon(): Drawable? {
        return null
    }

    override fun getHeadline(): String? {
        return (loadedObject as? MoPubAdRendererHolder)?.title
    }

    override fun getImage(): Drawable? {
        return null
    }

    override fun getAdvertiser(): String? {
        return (loadedObject as? MoPubAdRendererHolder)?.mainImageUrl
    }

    override fun getPrice(): String? {
        return (loadedObject as? MoPubAdRendererHolder)?.text
    }

    override fun getStarRating(): Float {
        return (loadedObject as? MoPubAdRendererHolder)?.starRating?.toFloat() ?: 0f
    }

    override val extra: String? get() {
        return baseAdClassName
    }

    override fun getBody(): String? {
        return (loadedObject as? MoPubAdRendererHolder)?.title
    }

    override fun getAdCallToAction(): String? {
        return (loadedObject as? MoPubAdRendererHolder)?.callToAction
    }

    override fun getAdChoicesView(): View? {
        return (loadedObject as? MoPubAdRendererHolder)?.adIconView
    }

    override fun getMediaView(): View? {
        return (loadedObject as? MoPubAdRendererHolder)?.adMediaView
    }

    override fun getOptionsView(): View? {
        return (loadedObject as? MoPubAdRendererHolder)?.adOptionsView
    }

    override fun unregisterView() {
        super.unregisterView()
        close()
    }

    companion object {
        private val TAG: String = MoPubNativeAd::class.java.name
    }
}
