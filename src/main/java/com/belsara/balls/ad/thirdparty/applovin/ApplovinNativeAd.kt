/*
 * Loads an AppLovin MAX native ad into a view template that a subclass supplies, and exposes the
 * loaded view as a banner-style view. Construction initializes ApplovinProxy with the unit id.
 * startLoad then needs ApplovinProxy.sdk to be set, builds a MaxNativeAdLoader on the held
 * Activity or a stub Activity, and the listener stores the returned ad and view before reporting
 * onLoaded. registerView and unregisterView forward to the base class and report shown or close,
 * while destroyObject releases the ad through the loader and detaches the view.
 */
package com.belsara.balls.ad.thirdparty.applovin

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.android.absbase.ui.activity.Splash2Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.belsara.balls.ad.thirdparty.applovin.ApplovinProxy.AdOptions
import java.lang.ref.SoftReference
import unnamed.BannerViewAd
import unnamed.AdViewBinder
import unnamed.AppHelper
import unnamed.BaseAd
import unnamed.removeSelf

abstract class ApplovinNativeAd(
  context: Context,
  protected val mAdOptions: AdOptions,
  private val heightOverride: Int? = null
) : BaseAd(mAdOptions), BannerViewAd {

  /**
   * A soft reference does not keep the Context reachable; if it has been cleared or is not an
   * Activity, startLoad uses the stub Activity instead.
   */
  private val contextRef = SoftReference(context)
  private var ad: MaxAd? = null
  private var adView: MaxNativeAdView? = null
  private var nativeAdLoader: MaxNativeAdLoader? = null

  init {
    // The unit id is passed as the SDK key; init returns early for an empty key or a key that is
    // already initialized.
    ApplovinProxy.init(mAdOptions.unitId)
  }

  override fun getHeight(): Int? {
    val context = AppHelper.getContext()
    val height = if (heightOverride != null) heightOverride else mAdOptions.height
    // Non-positive heights fall back to 150 dp; e.g. an override or option height of 0 gives
    // dpToPx(150), while 250 gives dpToPx(250).
    return AppLovinSdkUtils.dpToPx(context, if (height <= 0) 150 else height)
  }

  override fun registerView(
    parentView: View,
    clickable: View?,
    clickableViews: List<View>?,
    binder: AdViewBinder?
  ) {
    super.registerView(parentView, clickable, clickableViews, binder)
    ApplovinProxy.log { "registerViewForInteraction" }
    onShown()
  }

  override fun unregisterView() {
    super.unregisterView()
    ApplovinProxy.log { "unregisterViewForInteraction" }
    close()
  }

  override fun destroyObject(obj: Any?) {
    // Without a loaded ad nothing is destroyed, but the view is still detached and both references
    // are cleared.
    ad?.let { nativeAdLoader?.destroy(it) }
    adView?.removeSelf()
    adView = null
    ad = null
  }

  override fun startLoad() {
    val loader: MaxNativeAdLoader
    val sdk = ApplovinProxy.sdk
    // The load fails here when the SDK was never set up, e.g. because init received an empty unit
    // id.
    if (sdk == null) {
      onLoadError("applovin not init...")
      return
    }

    val activity: Activity = (contextRef.get() as? Activity) ?: Splash2Activity.getStubActivity()
    loader = MaxNativeAdLoader(unitId, sdk, activity)
    nativeAdLoader = loader
    loader.setNativeAdListener(object : MaxNativeAdListener() {
      override fun onNativeAdClicked(ad: MaxAd?) {
        ApplovinProxy.log { "onNativeAdClicked" }
        onAdClick()
      }

      override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
        ApplovinProxy.log { "onNativeAdLoadFailed: ${error?.message}" }
        onLoadError("[${error?.code}]${error?.message}")
      }

      override fun onNativeAdLoaded(adView: MaxNativeAdView?, ad: MaxAd?) {
        ApplovinProxy.log { "onNativeAdLoaded" }
        // Stored before onLoaded so that getView already returns the new view to whoever handles
        // the load callback.
        this@ApplovinNativeAd.ad = ad
        this@ApplovinNativeAd.adView = adView
        onLoaded(this@ApplovinNativeAd)

      }

    })

    // Subclasses override createAdView to supply the template that the loaded ad is rendered into.
    loader.loadAd(createAdView(activity))
  }

  protected open fun createAdView(context: Context): MaxNativeAdView? {
    return null
  }

  override fun getView(): View? {
    return adView;
  }

  override fun loadUnit(unitId: String) {
    // An empty unit id is loaded as the literal string "null", and setUnitId then puts the empty
    // id back.
    if (TextUtils.isEmpty(unitId)) {
      super.loadUnit("null");
      setUnitId(unitId);
    } else {
      super.loadUnit(unitId);
    }
  }
}
