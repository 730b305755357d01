/*
 * Wraps an AppLovin MAX interstitial as a BaseAd that can be displayed. startLoad creates a
 * MaxInterstitialAd for an activity and maps its listener callbacks onto BaseAd's onLoaded,
 * onLoadError, onShown, onAdClick and close. Showing takes two steps. show picks an activity and
 * passes it to bindActivity, which proceeds only once the interstitial is ready. It then hands a
 * ShowOnResumeCallback to runOnActivity, so showAd runs when that activity resumes.
 */
package com.belsara.balls.ad.thirdparty.applovin

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.android.absbase.ui.AdActivity
import com.android.absbase.ui.activity.Splash2Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import java.lang.ref.SoftReference
import unnamed.AdDisplay
import unnamed.AppHelper
import unnamed.BaseAd

class ApplovinInterstitialAd(context: Context, private val mAdOptions:ApplovinProxy.AdOptions): BaseAd(mAdOptions), AdDisplay{
    private var contextRef = SoftReference(context)

    private var interstitial: MaxInterstitialAd? = null
    private var loadedAd: MaxAd? = null

    init {
        // startLoad reads ApplovinProxy.sdk afterwards, and if that is still null the load fails
        // at once with onLoadError.
        ApplovinProxy.init(mAdOptions.unitId)
    }

    override fun destroyObject(obj: Any?) {
        // Every step is null-checked, so a repeat call does nothing.
        interstitial?.destroy()
        interstitial = null
        loadedAd = null
    }

    override fun startLoad() {
        val sdk = ApplovinProxy.sdk
        if (sdk == null) {
            onLoadError("applovin not init...")
            return
        }

        // If the soft reference has been cleared or does not hold an Activity, Splash2Activity's
        // current activity is used instead.
        val activity = contextRef.get() as? Activity ?: Splash2Activity.currentActivity()
        interstitial = MaxInterstitialAd(unitId, sdk, activity)
        interstitial?.setListener(object: MaxAdListener {
            override fun onAdDisplayed(ad: MaxAd) {
                ApplovinProxy.log { "onAdDisplayed" }
                onShown()
            }

            // A display failure is logged and then reported as a close, like onAdHidden.
            override fun onAdDisplayFailed(ad: MaxAd?, e: MaxError?) {
                ApplovinProxy.log { "onAdDisplayFailed: ${e?.message}" }
                close()
            }

            override fun onAdHidden(ad: MaxAd) {
                ApplovinProxy.log { "onAdHidden" }
                close()
            }

            override fun onAdClicked(ad: MaxAd) {
                ApplovinProxy.log { "onAdClicked" }
                onAdClick()
            }

            override fun onAdLoadFailed(s: String, e: MaxError?) {
                ApplovinProxy.log { "onAdLoadFailed: ${e?.message}" }
                // Uses the same "[code]message" format as the banner, which prints "[null]null"
                // when the error is null.
                onLoadError("[${e?.code}]${e?.message}")
            }

            override fun onAdLoaded(ad: MaxAd) {
                ApplovinProxy.log { "onAdLoaded" }
                loadedAd = ad
                onLoaded(this@ApplovinInterstitialAd)
            }

        })
        interstitial?.loadAd()
    }

    override fun loadUnit(unitId: String) {
        // An empty id reaches BaseAd as "null", and the empty value is then restored with
        // setUnitId.
        if (TextUtils.isEmpty(unitId)) {
            super.loadUnit("null")
            setUnitId(unitId)
        } else {
            super.loadUnit(unitId)
        }
    }

    override val type: Int get() = 41

    override fun bindActivity(activity: Activity) {
        // Returns silently when nothing is loaded or the ad is not ready yet, so "callshow" is
        // tracked only for an ad that can be shown.
        val interstitial = interstitial ?: return
        if (!interstitial.isReady) return
        trackEvent(unitId, "callshow")
        runOnActivity(activity, ShowOnResumeCallback(interstitial))
    }

    override fun show() {
        // Falls back to AppHelper's context. If that is not an Activity either, Splash2Activity's
        // current activity is used.
        val context = contextRef.get() ?: AppHelper.getContext()
        bindActivity(context as? Activity ?: Splash2Activity.currentActivity())
    }

    // Shows the interstitial once the hosting activity resumes
    class ShowOnResumeCallback(private val interstitial: MaxInterstitialAd): AdActivity.ResumeCallback {
        /**
         * Pause does no work, and showing happens only in onResume.
         */
        override fun onPause(activity: Activity): Boolean = true

        override fun onResume(activity: Activity): Boolean {
            // Each resume delivered to this callback calls showAd on the held interstitial.
            interstitial.showAd()
            return true
        }

    }
}
