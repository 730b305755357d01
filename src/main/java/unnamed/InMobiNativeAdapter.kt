/*
 * Adapts an InMobi native ad to the app's BaseAd and NativeAdInterface model. startLoad checks SDK
 * initialization and a numeric unit id, then creates an InMobiNative whose listener maps load
 * success, load failure, impression and click onto onLoaded, onLoadError, onShown and onAdClick.
 * The InMobiNative passed to onLoaded is later read back as loadedObject by the text getters and
 * by registerView. registerView wires click handlers and places the ad's primary view in the
 * binder's icon container, keeping a weak reference so destroyObject can detach it.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.android.absbase.ui.activity.Splash2Activity
import com.android.absbase.utils.DeviceUtils
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.NativeAdEventListener
import com.inmobi.ads.listeners.VideoEventListener
import java.lang.ref.WeakReference

class InMobiNativeAdapter(ctx: Context, adOption: InMobiSdkHelper.ConsentToken) :
    BaseAd(adOption),
    NativeAdInterface {

  private val className: String = InMobiNativeAdapter::class.java.name

  /**
   * An Activity is used when one is given; otherwise the fallback context is used for SDK init,
   * the primary view and the InMobiNative itself.
   */
  private val context = if (ctx is Activity) ctx
  else Splash2Activity.fallbackContext

  /**
   * Weak so the adapter does not keep the inserted primary view alive; destroyObject uses it to
   * remove that view from its parent.
   */
  private var adViewRef: WeakReference<View>? = null

  /**
   * The SDK is initialized with the consent token on every construction; startLoad still checks
   * isInitialized and fails with "no init" if it reports false.
   */
  init {
    InMobiSdkHelper.init(context, adOption.token)
  }

  /**
   * Does nothing unless loadedObject is an InMobiNative; otherwise the SDK opens the landing page
   * and the click is reported to BaseAd.
   */
  private fun handleClick() {
    val inativeAd = loadedObject as? InMobiNative ?: return
    inativeAd.reportAdClickAndOpenLandingPage()
    onAdClick()
  }

  override fun getAdChoicesView(): View? {
    return NativeAdInterface.NativeAdHelper.getDefaultMediaView(this)
  }

  override fun registerView(
    view: View,
    view2: View?,
    list: List<View>?,
    bindResult: AdViewBinder?
  ) {
    super.registerView(view, view2, list, bindResult)
    val inativeAd = loadedObject as? InMobiNative ?: return

    // Clicks on view2 and on every view in list go through handleClick; the root view gets no
    // click listener here.
    val clickListener = View.OnClickListener {
      handleClick()
    }

    view2?.setOnClickListener(clickListener)
    list?.forEach { view ->
      view.setOnClickListener(clickListener)
    }

    val iconContainer = bindResult?.iconContainer

    // The primary view is built only when the binder supplies an icon container and the root is a
    // ViewGroup, which is passed to getPrimaryViewOfWidth as the parent.
    if (iconContainer != null && view is ViewGroup) {
      iconContainer.visibility = View.VISIBLE
      // Before layout measuredWidth is 0, so the screen width is used instead; for example, an
      // unmeasured root on a 1080-pixel-wide screen gives 1080.
      val containerWidth = view.measuredWidth.let {
        if (it > 0) it
        else DeviceUtils.getScreenWidth()
      }
      inativeAd.getPrimaryViewOfWidth(context, iconContainer, view, containerWidth)
          .let { pvView ->
            if (pvView != null) {
              adViewRef = WeakReference(pvView)
              iconContainer.addView(pvView)
            }
          }
    }
  }

  /**
   * The single-view overload is a no-op; views are wired only through the four-argument
   * registerView.
   */
  override fun registerView(view: View?) {
    return
  }

  override fun getIcon(): Drawable? {
    return null
  }

  override fun getStarRating(): Float {
    val inativeAd = loadedObject as? InMobiNative ?: return 0F
    return inativeAd.adRating
  }

  override fun getImage(): Drawable? {
    return null
  }

  /**
   * Destroys the SDK object, then removes the primary view added by registerView from its parent,
   * if that view is still referenced.
   */
  override fun destroyObject(ret: Any?) {
    if (ret != null && ret is InMobiNative) {
      ret.destroy()
    }
    val prevAdView = adViewRef?.get()
    if (prevAdView != null) {
      (prevAdView.parent as? ViewGroup)?.removeView(prevAdView)
    }
  }

  override fun getBody(): String? {
      return (loadedObject as? InMobiNative)?.adDescription
    }

  override fun getOptionsView(): View? {
    return NativeAdInterface.NativeAdHelper.getDefaultOptionsView(this)
  }

  override fun getAdvertiser(): String? {
    return null
  }

  override fun getPrice(): String? {
    return (loadedObject as? InMobiNative)?.adDescription
  }

  override fun getMediaView(): View? {
    return null
  }

  override fun getHeadline(): String? {
    return (loadedObject as? InMobiNative)?.adTitle
  }

  override fun unregisterView() {
    super.unregisterView()
    when (loadedObject) {
      is InMobiNative -> {
      }
      else -> {
      }
    }
    // After the base class unregisters, the ad is closed and then destroyed.
    close()
    destroyAd()
  }

  override fun getAdCallToAction(): String? {
    return (loadedObject as? InMobiNative)?.adCtaText
  }

  override val type: Int get() = 143

  override fun wrapAdView(view: View): View {
    return NativeAdInterface.NativeAdHelper.detachFromParent(this, view)
  }

  override fun startLoad() {
    if (!InMobiSdkHelper.isInitialized()) {
      onLoadError("no init")
      return
    }
    // The unit id must parse as a decimal long: "12345" gives 12345L, while null or "abc" stops
    // the load with an error.
    val unitIdLong = unitId?.toLongOrNull()
    if (unitIdLong == null) {
      onLoadError("unitId is no long: $unitId")
      return
    }
    val nativeAdEventListener = object : NativeAdEventListener() {
      override fun onAdClicked(native: InMobiNative) {
        onAdClick()
      }

      override fun onAdFullScreenDismissed(native: InMobiNative) {
      }

      override fun onAdFullScreenDisplayed(native: InMobiNative) {
      }

      override fun onAdFullScreenWillDisplay(native: InMobiNative) {
      }

      override fun onAdImpressed(native: InMobiNative) {
        onShown()
      }

      override fun onAdLoadFailed(native: InMobiNative, status: InMobiAdRequestStatus?) {
        onLoadError(status?.message ?: "unknown")
      }

      override fun onAdLoadSucceeded(native: InMobiNative?) {
        // A success callback with a null ad is treated as a load error.
        if (native == null) {
          onLoadError("ret is null")
          return
        }
        onLoaded(native)
      }

      fun onAdReceived(native: InMobiNative) {
      }

      override fun onAdStatusChanged(native: InMobiNative) {
      }

      override fun onRequestPayloadCreated(payload: ByteArray?) {
      }

      override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus?) {
      }

      override fun onUserWillLeaveApplication(native: InMobiNative) {
      }
    }
    val videoEventListener = object : VideoEventListener() {
      override fun onAudioStateChanged(native: InMobiNative, muted: Boolean) {
      }

      override fun onVideoCompleted(native: InMobiNative) {
      }

      override fun onVideoSkipped(native: InMobiNative) {
      }
    }
    // Both listeners are set before load() is called, so they receive the load results.
    InMobiNative(context, unitIdLong, nativeAdEventListener).run {
      setVideoEventListener(videoEventListener)
      load()
    }
  }
}
