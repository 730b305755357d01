/*
 * Wraps an AppLovin MAX banner view as a BannerViewAd built on BaseAd. Construction sets up the
 * SDK through ApplovinProxy and fixes the banner height. startLoad then builds a MaxAdView for an
 * activity and attaches a listener that turns SDK callbacks into BaseAd's onLoaded, onLoadError,
 * onShown, onAdClick and close. It starts one load with auto-refresh turned off. getView returns
 * that view, and destroyObject tears it down.
 */
package com.belsara.balls.ad.thirdparty.applovin

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.android.absbase.ui.activity.Splash2Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import java.lang.ref.SoftReference
import unnamed.BannerViewAd
import unnamed.AdViewBinder
import unnamed.BaseAd

class ApplovinBannerAd(context: Context, private val mAdOptions:ApplovinProxy.AdOptions):BannerViewAd, BaseAd(mAdOptions){
    /**
     * Held softly, so it may be cleared. startLoad then falls back to Splash2Activity's current
     * activity, and it does the same when the context is not an Activity.
     */
    private var contextRef = SoftReference(context)
    private var adView: MaxAdView? = null
    private var loadedAd: MaxAd? = null
    private var bannerHeight: Int

    init {
        //初始化sdk
        ApplovinProxy.init(mAdOptions.unitId)
        // Tablets get a 90 dp banner and other devices 50 dp, converted to pixels once here. For
        // example, 50 dp at density 2.0 gives 100 px.
        val heightDp = if (AppLovinSdkUtils.isTablet(context)) 90 else 50
        bannerHeight = AppLovinSdkUtils.dpToPx(context, heightDp)
    }

    override fun getHeight(): Int? = bannerHeight

    override fun registerView(parentView: View, view: View?, clickViews: List<View>?, binder: AdViewBinder?) {
        super.registerView(parentView, view, clickViews, binder)
    }

    override fun destroyObject(obj: Any?) {
        // Every step is null-checked, so after the first call the reference is null and a repeat
        // call does nothing.
        adView?.destroy()
        adView?.setListener(null)
        adView = null
        loadedAd = null
    }

    override fun unregisterView() {
        super.unregisterView()
        // Unregistering the view also reports the ad as closed.
        close()
    }

    override fun startLoad() {
        val sdk = ApplovinProxy.sdk
        // If the SDK has not been initialised, the load fails at once without creating a view.
        if (sdk == null) {
            onLoadError("applovin not init...")
            return
        }

        val activity = contextRef.get() as? Activity ?: Splash2Activity.currentActivity()
        adView = MaxAdView(unitId, sdk, activity)
        adView?.setListener(object : MaxAdViewAdListener {
            override fun onAdCollapsed(ad: MaxAd) {
                ApplovinProxy.log { "onAdCollapsed" }
            }

            override fun onAdDisplayed(ad: MaxAd) {
                ApplovinProxy.log { "onAdDisplayed" }
                onShown()
            }

            override fun onAdDisplayFailed(ad: MaxAd?, e: MaxError?) {
                ApplovinProxy.log { "onAdDisplayFailed: ${e?.message}" }
            }

            override fun onAdExpanded(ad: MaxAd) {
                ApplovinProxy.log { "onAdExpanded" }
            }

            override fun onAdHidden(ad: MaxAd) {
                ApplovinProxy.log { "onAdHidden" }
                // Hiding is reported as a close, the same as in unregisterView.
                close()
            }

            override fun onAdClicked(ad: MaxAd) {
                ApplovinProxy.log { "onAdClicked" }
                onAdClick()
            }

            override fun onAdLoadFailed(s: String, e: MaxError?) {
                ApplovinProxy.log { "onAdLoadFailed: ${e?.message}" }
                // The error text is formatted as "[code]message". A null error gives "[null]null".
                onLoadError("[${e?.code}]${e?.message}")
            }

            override fun onAdLoaded(ad: MaxAd) {
                ApplovinProxy.log { "onAdLoaded" }
                // The ad is stored before onLoaded runs, so code reacting to the load already
                // finds it set.
                loadedAd = ad
                onLoaded(this@ApplovinBannerAd)
            }
        })
        // Banners are refreshed by the caller, not by the SDK
        adView?.stopAutoRefresh()
        adView?.loadAd()
    }

    override fun loadUnit(unitId: String) {
        // An empty id is passed to BaseAd as the string "null", and the empty value is then set
        // back with setUnitId. Other ids pass straight through.
        if (TextUtils.isEmpty(unitId)) {
            super.loadUnit("null")
            setUnitId(unitId)
        } else {
            super.loadUnit(unitId)
        }
    }

    override fun getView(): View? {
        return adView
    }

    /**
     * The type code differs from the interstitial wrapper's 41.
     */
    override val type: Int get() = 40
}
