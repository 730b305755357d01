/*
 * Adapts a Smaato native ad to the native ad interface. startLoad checks the ids, creates and
 * configures the loader, and calls loadAd; the loader's callbacks then report load success or
 * failure. registerView feeds the caller's views, or fallbacks it creates, into the loader and
 * renders the ad. The text getters read the loader's current ad, and destroyObject tears
 * everything down.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.smaato.soma.ErrorCode
import com.smaato.soma.nativead.NativeAd
import java.lang.ref.WeakReference

/**
 * Wraps a SmaatoNativeAd loader behind NativeAdInterface. The loader exists only between startLoad and
 * destroyObject, and every getter returns null or 0 outside that window. nativeBanner marks the
 * native-banner placement (type 112), which loads the same way.
 */
open class SmaatoNativeAdWrapper(context: Context, private val options: SmaatoAdsHelper.AdRequestConfig, nativeBanner: Boolean = false) : BaseAd(options),
    NativeAdInterface {

    /**
     * Created lazily by getAdChoicesView, and reused by registerView as the icon target when the
     * binder has no icon view.
     */
    private var iconImageView: android.widget.ImageView? = null
    /**
     * Created lazily by getMediaView, and reused as the image target when the binder has none.
     */
    private var mediaImageView: android.widget.ImageView? = null

    private val appContext = context.applicationContext

    private var nativeAdLoader: SmaatoNativeAd? = null
    /**
     * Hold the fallback layout and body view built in registerView without keeping them alive.
     */
    private var layoutRef: WeakReference<RelativeLayout>? = null
    private var textRef: WeakReference<View>? = null

    /**
     * This overload binds nothing; only the four-argument overload passes views to the loader.
     */
    override fun registerView(view: View) {

    }

    override fun registerView(parentView: View, adChoiceView: View?, assets: List<View>?, binder: AdViewBinder?) {
        super.registerView(parentView, adChoiceView, assets, binder)
        val loader = nativeAdLoader
        if (loader == null) return
        val iconView = binder?.iconView ?: iconImageView
        val imageView = binder?.imageView ?: mediaImageView
        val bodyView = binder?.bodyView
        val headlineTextView = binder?.headlineView
        val ratingBarView = binder?.ratingBar

        // A binder view that is not a RelativeLayout is ignored, and a new visible RelativeLayout
        // is used instead.
        val adParentView = binder?.adView as? RelativeLayout ?: RelativeLayout(appContext).apply {
            visibility = View.VISIBLE
            layoutRef = WeakReference(this)
        }
        val bodyTextView =
            bodyView as? TextView ?: TextView(appContext).apply { textRef = WeakReference(this@apply) }
        // The call-to-action view is always a new Button, whatever the binder holds.
        val callToActionTextView = Button(appContext)

        // All views reach the loader before renderAd. onShown is reported only after the views are
        // attached.
        loader.withButton(callToActionTextView)
            .withIcon(iconView)
            .withMedia(imageView)
            .withHeadline(headlineTextView)
            .withBody(bodyTextView)
            .withLayout(adParentView)
            .withRatingBar(null)
        loader.renderAd()
        loader.bindClickView(adChoiceView)
        loader.attachToViews()
        onShown()
    }

    /**
     * No drawables are returned; icon and image are shown through the views passed to the loader
     * in registerView.
     */
    override fun getIcon(): Drawable? {
        return null
    }

    override fun getImage(): Drawable? {
        return null
    }

    override fun getAdCallToAction(): String? {
        val loader = nativeAdLoader
        return loader?.currentNativeAd()?.callToAction
    }

    override fun getHeadline(): String? {
        val loader = nativeAdLoader
        return loader?.currentNativeAd()?.title
    }

    override fun getAdvertiser(): String? {
        return null
    }

    override fun getPrice(): String? {
        return null
    }

    override fun getBody(): String? {
        val loader = nativeAdLoader
        return loader?.currentNativeAd()?.body
    }

    override fun getStarRating(): Float {
        val loader = nativeAdLoader
        // Returns 0f when there is no loader or no current ad.
        return loader?.currentNativeAd()?.starRating ?: 0f
    }

    override fun onUserClick() {
        // Base click handling runs first, then the loader handles the click; after destroyObject
        // only the base part runs.
        super.onUserClick()
        val loader = nativeAdLoader
        loader?.handleClick()
    }

    override fun unregisterView() {
        super.unregisterView()
        val obj = loadedObject
        if (obj is NativeAd) {
        }
        close()
    }

    override fun getAdChoicesView(): View? {
        if (iconImageView == null) {
            iconImageView = android.widget.ImageView(appContext)
        }
        return iconImageView
    }

    override fun getOptionsView(): View? = NativeAdInterface.NativeAdHelper.getDefaultOptionsView(this)

    override fun wrapAdView(adView: View?): View? = NativeAdInterface.NativeAdHelper.detachFromParent(this, adView)

    override fun getMediaView(): View? {
        if (mediaImageView == null) {
            mediaImageView = android.widget.ImageView(appContext)
        }
        return mediaImageView
    }

    override val type: Int get() {
        return 114
    }

    /**
     * Fails early through onLoadError, without creating a loader, when the publisher id parses to -1
     * or the unit id is not a Long.
     */
    override fun startLoad() {
        val pid = options.getPublisherId()
        if (pid == -1L) {
            onLoadError("not publisherId")
            return
        }
        val adId = SmaatoAdsHelper.parseLong(unitId) ?: run {
            onLoadError("unitId not long")
            return
        }
        SmaatoNativeAd(appContext).also {
            // Stored before loadAd, so destroyObject and the getters can reach the loader even
            // before a response arrives.
            nativeAdLoader = it
            it.VD(object : SmaatoNativeAd.ClickInterceptor {
                override fun handleResponse(event: com.smaato.soma.AdDownloaderInterface?, ad: com.smaato.soma.ReceivedBannerInterface): Boolean {
                    // Reports this wrapper itself as the loaded object; destroyObject ignores its
                    // argument and works on the loader field.
                    onLoaded(this@SmaatoNativeAdWrapper)
                    return true
                }

                override fun onReceiveAd(event: com.smaato.soma.AdDownloaderInterface?, ad: com.smaato.soma.ReceivedBannerInterface?) {
                    // Any code other than NO_ERROR counts as a failure. A null ad does too, and
                    // reports the message "null".
                    if (ad?.errorCode != ErrorCode.NO_ERROR)
                        onLoadError(ad?.errorMessage.toString())
                }
            })
            it.adSettings.also { setting ->
                setting.setPublisherId(pid)
                setting.setAdspaceId(adId)
                setting.g("icon,image,title,txt")
            }
            // Called last, after the listener and both ids are set.
            it.loadAd()
        }
    }

    override fun destroyObject(obj: Any?) {
        // Clearing the views means the next getAdChoicesView and getMediaView calls create new
        // ones.
        nativeAdLoader?.destroy()
        nativeAdLoader = null
        iconImageView = null
        mediaImageView = null
        layoutRef = null
    }
}
