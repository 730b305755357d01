/*
 * Wraps the Google Mobile Ads native-ad loader behind the app's BaseAd and native-ad interfaces.
 * startLoad builds the request and native options from the RequestOptions. Each of the three
 * native formats (unified, app install, content) is routed to onLoaded, which records the video
 * state before passing the object to BaseAd.onLoaded. createAdView wraps an AdOverlayView's child
 * views in the matching SDK ad view, optionally swaps in a MediaView, adds a corner badge and
 * binds the ad, while the text and image getters read the same loadedObject. adChoicesPlacement is
 * written in startLoad and read by addAdChoicesIcon, so the badge only mirrors the requested
 * corner once a load has started.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.android.absbase.ui.view.AdOverlayView
import com.android.absbase.utils.DeviceUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.compat.R
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAd
import com.google.android.gms.ads.formats.NativeContentAdView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.util.Locale

/**
 * The constructor context is used only for its application context, which the loader and the
 * test-device check receive; views are built with the context passed to createAdView.
 */
class AdmobNativeAdProvider(context: Context, private val adOptions: AdsManager.RequestOptions) : BaseAd(adOptions), NativeAdInterface,
        AdViewProvider {
    companion object {
        /**
         * Minimum width and height of the badge in dp, converted to pixels for the current device
         * in addAdChoicesIcon; at density 2.0 that is roughly 30 px.
         */
        private val BADGE_SIZE_DP = 15f
    }

    /**
     * MediaView built by the last createAdView call, or null when the overlay had no main layout;
     * releaseMediaView detaches it from its parent but this field keeps the reference.
     */
    private var mediaView: MediaView? = null
    /**
     * Reset at the start of each onLoaded, then set from the controller's hasVideoContent, and
     * false when there is no controller.
     */
    private var hasVideo = false
    /**
     * Controller of the most recently loaded ad, or null when the loaded object is none of the
     * three native types.
     */
    private var videoController: VideoController? = null
    /**
     * AdChoices corner constant passed to NativeAdOptions in startLoad; it keeps its default of 0
     * until startLoad runs.
     */
    private var adChoicesPlacement = 0
    private val appContext = context.applicationContext

    /**
     * Every override only calls the base implementation. onLoaded attaches an instance for
     * non-personalized requests that have video content.
     */
    class AdmobVideoCallbacks : VideoController.VideoLifecycleCallbacks() {
        override fun onVideoEnd() {
            super.onVideoEnd()
        }

        override fun onVideoMute(isMuted: Boolean) {
            super.onVideoMute(isMuted)
        }

        override fun onVideoPause() {
            super.onVideoPause()
        }

        override fun onVideoPlay() {
            super.onVideoPlay()
        }

        override fun onVideoStart() {
            super.onVideoStart()
        }
    }

    /**
     * Adds a badge ImageView to the ad view as its topmost child. The image resource is
     * adOptions.refreshInterval when that is non-null, and the bundled admob_ad_badge drawable
     * otherwise.
     */
    private fun addAdChoicesIcon(context: Context, ad: ViewGroup) {
        val drawableId = adOptions.refreshInterval ?: R.drawable.admob_ad_badge
        val adChoicesView = ImageView(context)
        adChoicesView.setImageResource(drawableId)

        val adChoiceParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // This default corner is kept when adChoicesPlacement matches none of the four constants
        // below.
        adChoiceParams.gravity = Gravity.LEFT or Gravity.TOP

        // The badge takes the corner mirrored from the AdChoices icon.
        when (adChoicesPlacement) {
            // For example, ADCHOICES_TOP_RIGHT yields LEFT|TOP, so the badge and the AdChoices
            // icon never share a corner, and a bottom placement keeps the badge at the bottom.
            NativeAdOptions.ADCHOICES_TOP_LEFT -> adChoiceParams.gravity = Gravity.RIGHT or Gravity.TOP
            NativeAdOptions.ADCHOICES_TOP_RIGHT -> adChoiceParams.gravity = Gravity.LEFT or Gravity.TOP
            NativeAdOptions.ADCHOICES_BOTTOM_RIGHT -> adChoiceParams.gravity = Gravity.LEFT or Gravity.BOTTOM
            NativeAdOptions.ADCHOICES_BOTTOM_LEFT -> adChoiceParams.gravity = Gravity.RIGHT or Gravity.BOTTOM
        }

        // The pixel size is taken from the app-wide AppHelper context, not the context parameter.
        // It is only a minimum, so a larger drawable still shows at its own size under
        // WRAP_CONTENT.
        val adChoiceSize = DeviceUtils.dpToPxInt(AppHelper.getContext(),
                BADGE_SIZE_DP)
        adChoicesView.minimumWidth = adChoiceSize
        adChoicesView.minimumHeight = adChoiceSize

        ad.addView(adChoicesView, adChoiceParams)
        // Keeps the badge above the overlay view, which createAdView adds before calling this
        // method.
        ad.bringChildToFront(adChoicesView)
    }

    /**
     * Converts SDK CharSequence assets to String and passes null through.
     */
    private fun toStringOrNull(cs: CharSequence?): String? {
        return cs?.toString()
    }

    /**
     * Detaches an SDK native ad view from its parent and clears its children, which include the
     * overlay that createAdView added; any other view type is left as it is. The branches on
     * content are empty, so only the view's type decides what happens.
     */
    private fun removeNativeAdViews(view: View?, content: Any?) {
        when {
            content is UnifiedNativeAd -> {
            }
            content is NativeAppInstallAd -> {
            }
            content is NativeContentAd -> {
            }
        }

        if (view is NativeAppInstallAdView
                || view is NativeContentAdView
                || view is UnifiedNativeAdView) {
            val parent = view?.parent
            if (null != parent && parent is ViewGroup) {
                parent.removeView(view)
            }
            (view as? ViewGroup)?.removeAllViews()
        }
    }

    /**
     * Synchronized on this provider, so concurrent calls cannot interleave their writes to
     * mediaView. It returns null when there is no overlay or when loadedObject is none of the
     * three native types. Overlay slots are mapped to SDK asset roles as they stand: labelView to
     * headline, iconView to image, subtitleView to body, and closeButton to icon (logo for content
     * ads).
     */
    @Synchronized
    override fun createAdView(context: Context, adOverlay: AdOverlayView?): View? {
        if (adOverlay == null) {
            return null
        }
        var mkMedia: MediaView? = null
        val adObj = loadedObject
        val labelView = adOverlay.labelView
        val titleView = adOverlay.iconView
        val subTitleView = adOverlay.subtitleView
        val callToActionView = adOverlay.callToActionView
        val closeView = adOverlay.closeButton
        val layoutView = adOverlay.container
        val contentView = adOverlay.contentView
        // The container and content views are hidden here, and this method never makes them
        // visible again.
        layoutView?.visibility = View.GONE
        contentView?.visibility = View.GONE
        var adView: FrameLayout? = null
        when {
            adObj is UnifiedNativeAd -> {
                val view = UnifiedNativeAdView(context)
                labelView?.apply { view.headlineView = this }
                titleView?.apply { view.imageView = this }
                subTitleView?.apply { view.bodyView = this }
                callToActionView?.apply { view.callToActionView = this }
                closeView?.apply { view.iconView = this }
                adView = view
            }
            adObj is NativeAppInstallAd -> {
                val view = NativeAppInstallAdView(context)
                labelView?.apply { view.headlineView = this }
                titleView?.apply { view.imageView = this }
                subTitleView?.apply { view.bodyView = this }
                callToActionView?.apply { view.callToActionView = this }
                closeView?.apply { view.iconView = this }
                adView = view
            }
            adObj is NativeContentAd -> {
                val view = NativeContentAdView(context)
                labelView?.apply { view.headlineView = this }
                titleView?.apply { view.imageView = this }
                subTitleView?.apply { view.bodyView = this }
                callToActionView?.apply { view.callToActionView = this }
                closeView?.apply { view.logoView = this }
                adView = view
            }
            else -> {
            }
        }
        // Reached when loadedObject is null or of another type, for example before any load has
        // completed.
        if (null == adView) {
            return null
        }

        // video|media view support
        val mainLayout = adOverlay.mainLayout
        // With a main layout, the image slot and footer are hidden and the layout's children are
        // replaced by one full-size MediaView, which is registered with whichever ad view was
        // built.
        if (mainLayout != null) {
            titleView?.visibility = View.GONE
            val footer = adOverlay.footerView
            footer?.visibility = View.GONE
            mkMedia = MediaView(context)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            mainLayout.removeAllViews()
            mainLayout.addView(mkMedia, lp)
            when {
                adView is UnifiedNativeAdView -> adView.mediaView = mkMedia
                adView is NativeContentAdView -> adView.mediaView = mkMedia
                adView is NativeAppInstallAdView -> adView.mediaView = mkMedia
            }
        }

        mediaView = mkMedia
        // Without a MediaView the image slot is shown again, so the ad still has a visual.
        if (null == mkMedia && null != titleView) {
            titleView.visibility = View.VISIBLE
        }

        adOverlay.refresh()
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        // The overlay, which holds the asset views registered above, goes inside the ad view
        // before the badge is added and before setNativeAd binds the ad.
        adView.addView(adOverlay.view, layoutParams)

        addAdChoicesIcon(context, adView)
        // The casts hold by construction: each ad-view type was built in the first when from the
        // same adObj type.
        when {
            adView is UnifiedNativeAdView -> adView.setNativeAd(adObj as UnifiedNativeAd)
            adView is NativeContentAdView -> adView.setNativeAd(adObj as NativeAd)
            adView is NativeAppInstallAdView -> adView.setNativeAd(adObj as NativeAd)
        }
        return adView
    }

    override fun registerView(parentView: View, mainView: View?, clickableViews: List<View>?, binder: AdViewBinder?) {
        super.registerView(parentView, mainView, clickableViews, binder)
    }

    /**
     * Delegates to NativeAdHelper.getDefaultMediaView; it does not return the badge added by
     * addAdChoicesIcon.
     */
    override fun getAdChoicesView(): View? {
        return NativeAdInterface.NativeAdHelper.getDefaultMediaView(this)
    }

    override fun wrapAdView(adView: View?): View? {
        return NativeAdInterface.NativeAdHelper.detachFromParent(this, adView)
    }

    override fun getOptionsView(): View? {
        return NativeAdInterface.NativeAdHelper.getDefaultOptionsView(this)
    }

    /**
     * Always returns null. The MediaView built in createAdView is reached only through
     * releaseMediaView.
     */
    override fun getMediaView(): View? {
        return null
    }

    /**
     * Ignores its argument and detaches the stored mediaView from whatever ViewGroup holds it.
     */
    override fun releaseMediaView(view: View?) {
        val mediaView = this.mediaView
        if (mediaView != null) {
            val parent = mediaView.parent
            if (parent is ViewGroup) {
                parent.removeView(mediaView)
            }
        }
    }

    /**
     * This single-argument overload tears views down through removeNativeAdViews instead of
     * attaching anything.
     */
    override fun registerView(view: View?) {
        removeNativeAdViews(view, loadedObject)
    }

    /**
     * Returns the URI string of the first image asset. It returns null when nothing is loaded,
     * when the list is empty, or when the first entry or its URI is null.
     */
    override fun getAdvertiser(): String? {
        val loadedObject = loadedObject
        var advertiser: String? = null
        val uri = when {
            loadedObject is UnifiedNativeAd -> {
                loadedObject.images
            }
            loadedObject is NativeAppInstallAd -> {
                loadedObject.images
            }
            loadedObject is NativeContentAd -> {
                loadedObject.images
            }
            else -> null
        }
        if (uri != null && !uri.isEmpty()) {
            advertiser = uri[0]?.uri?.toString()
        }
        return advertiser
    }

    /**
     * Uses the same three-way dispatch as the other text getters and returns null when no
     * recognised ad is loaded.
     */
    override fun getAdCallToAction(): String? {
        val loadedObject = loadedObject
        val cs = when {
            loadedObject is UnifiedNativeAd -> loadedObject.callToAction
            loadedObject is NativeAppInstallAd -> loadedObject.callToAction
            loadedObject is NativeContentAd -> loadedObject.callToAction
            else -> null
        }
        return toStringOrNull(cs)
    }

    /**
     * Returns the first image's drawable. This can be null, for example when the request set
     * setReturnUrlsForImageAssets from isAllowShow.
     */
    override fun getImage(): Drawable? {
        val loadedObject = loadedObject
        val uri = when {
            loadedObject is UnifiedNativeAd -> loadedObject.images
            loadedObject is NativeAppInstallAd -> loadedObject.images
            loadedObject is NativeContentAd -> loadedObject.images
            else -> null
        }
        return if (uri == null || uri.isEmpty()) null else uri[0]?.drawable
    }

    override fun getHeadline(): String? {
        val loadedObject = loadedObject
        val cs = when {
            loadedObject is UnifiedNativeAd -> loadedObject.headline
            loadedObject is NativeAppInstallAd -> loadedObject.headline
            loadedObject is NativeContentAd -> loadedObject.headline
            else -> null
        }
        return toStringOrNull(cs)
    }

    override fun getBody(): String? {
        val loadedObject = loadedObject
        val cs = when {
            loadedObject is UnifiedNativeAd -> loadedObject.body
            loadedObject is NativeAppInstallAd -> loadedObject.body
            loadedObject is NativeContentAd -> loadedObject.body
            else -> null
        }
        return toStringOrNull(cs)
    }

    /**
     * Returns the URI string of the icon, or of the logo for content ads, and null when that asset
     * or its URI is missing.
     */
    override fun getPrice(): String? {
        val loadedObject = loadedObject
        val icon = when {
            loadedObject is UnifiedNativeAd -> loadedObject.icon
            loadedObject is NativeAppInstallAd -> loadedObject.icon
            loadedObject is NativeContentAd -> loadedObject.logo
            else -> null
        }
        return icon?.uri?.toString()
    }

    /**
     * Returns the icon drawable; content ads supply their logo instead.
     */
    override fun getIcon(): Drawable? {
        val loadedObject = loadedObject
        val icon = when {
            loadedObject is UnifiedNativeAd -> loadedObject.icon
            loadedObject is NativeAppInstallAd -> loadedObject.icon
            loadedObject is NativeContentAd -> loadedObject.logo
            else -> null
        }
        return icon?.drawable
    }

    /**
     * Content ads and unrecognised objects return 0 at once. For the other two formats a null
     * rating also becomes 0, and a Double such as 4.5 becomes 4.5f.
     */
    override fun getStarRating(): Float {
        val loadedObject = loadedObject
        val starRating = when {
            loadedObject is UnifiedNativeAd -> loadedObject.starRating
            loadedObject is NativeAppInstallAd -> loadedObject.starRating
            else -> return 0f
        }
        return starRating?.toFloat() ?: 0f
    }

    /**
     * Calls the base close after the base unregister, so unregistering also ends this ad's use.
     */
    override fun unregisterView() {
        super.unregisterView()
        close()
    }

    /**
     * Called from the loader callback for each format. hasVideo is cleared first so the previous
     * ad's flag cannot carry over, and video state is settled before the base onLoaded runs.
     */
    override fun onLoaded(obj: Any) {
        hasVideo = false
        val controller = when (obj) {
            is UnifiedNativeAd -> {
                obj.videoController
            }
            is NativeAppInstallAd -> {
                obj.videoController
            }
            is NativeContentAd -> {
                obj.videoController
            }
            else -> {
                null
            }
        }
        hasVideo = controller?.hasVideoContent()?:false
        videoController = controller
        // Callbacks are attached only when the request is non-personalized and the ad has video;
        // the aspectRatio value that is read is discarded.
        if (!adOptions.isPersonalized && controller != null && hasVideo) {
            controller.videoLifecycleCallbacks = AdmobVideoCallbacks()
            controller.aspectRatio
        }
        super.onLoaded(obj)
    }

    /**
     * Objects of any other type, including null, are not destroyed here.
     */
    override fun destroyObject(loadedObject: Any?) {
        when(loadedObject) {
            is UnifiedNativeAd -> loadedObject.destroy()
            is NativeAppInstallAd -> loadedObject.destroy()
            is NativeContentAd -> loadedObject.destroy()
        }
    }

    /**
     * In debug builds the request must report this device as a test device, or a RuntimeException
     * stops the load. Several option fields reach the SDK under other names as they stand:
     * isAllowShow sets whether image URLs are returned, isTestMode requests multiple images,
     * adCount sets the AdChoices placement and isAllowRefresh sets whether video starts muted.
     */
    override fun startLoad() {
        val requestBuilder = PublisherAdRequest.Builder()
        if (isDebug()) {
            AdsManager.configureTestDevices()
        }
        val request = requestBuilder.build()
        if (isDebug() && !request.isTestDevice(appContext)) {
            throw RuntimeException("admob add test device faild....")
        }
        val allowShow = adOptions.isAllowShow
        val imageOrientation = adOptions.imageType
        val testMode = adOptions.isTestMode
        // Stored for addAdChoicesIcon, which puts the badge opposite this corner.
        adChoicesPlacement = adOptions.adCount
        //适配RTL语言adChoices位置反转
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())) {
            adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_LEFT
        }

        val videoOptions = VideoOptions.Builder()
                .setStartMuted(adOptions.isAllowRefresh)
                .build()
        // From here to the end of the method this local shadows the constructor property
        // adOptions.
        val adOptions = NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(allowShow)
                .setImageOrientation(imageOrientation)
                .setRequestMultipleImages(testMode)
                .setAdChoicesPlacement(adChoicesPlacement)
                .setVideoOptions(videoOptions)
                .build()
        // Every format callback goes to onLoaded. Failures become onLoadError with an admob
        // prefix, clicks are reported from onAdLeftApplication rather than onAdClicked, and
        // impressions are reported from onAdImpression.
        val builder = AdLoader.Builder(appContext, unitId)
        builder.forContentAd { contentAd: NativeContentAd -> onLoaded(contentAd) }
                .forAppInstallAd { install: NativeAppInstallAd -> onLoaded(install) }
                .forUnifiedNativeAd { ad: UnifiedNativeAd -> onLoaded(ad) }
                .withNativeAdOptions(adOptions)
                .withAdListener(object : AdListener() {
                    override fun onAdClosed() {
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        val msg = AdsManager.getErrorMessage(errorCode)
                        onLoadError("admob:$msg")
                    }

                    override fun onAdLoaded() {
                    }

                    override fun onAdOpened() {
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdLeftApplication() {
                        onAdClick()
                    }

                    override fun onAdImpression() {
                        onShown()
                    }
                })
                .build()
                .loadAd(request)
    }

    override val type: Int get() = 23
}
