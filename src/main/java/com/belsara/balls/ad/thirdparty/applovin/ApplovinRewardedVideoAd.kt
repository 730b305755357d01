/*
 * Loads and shows an AppLovin rewarded video through the shared BaseAd lifecycle. startLoad needs
 * ApplovinProxy.sdk to be set, creates the SDK ad for the unit and passes each SDK callback on to
 * BaseAd's loaded, shown, clicked, error, close and reward hooks. Showing is deferred: show picks
 * an activity, and bindActivity queues the SDK show for that activity's resume, but only once the
 * ad reports ready. destroyObject releases the SDK ad, so later show calls do nothing.
 */
package com.belsara.balls.ad.thirdparty.applovin

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.android.absbase.ui.AdActivity
import com.android.absbase.ui.activity.Splash2Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import java.lang.ref.SoftReference
import unnamed.RewardedAdDisplay
import unnamed.AppHelper
import unnamed.BaseAd

internal class ApplovinRewardedVideoAd(
    context: Context,
    private val adOptions: ApplovinProxy.AdOptions
) : BaseAd(adOptions), RewardedAdDisplay {

    /**
     * Held softly so the ad does not keep the context alive, and callers fall back to another
     * context when it has been cleared.
     */
    private var contextRef = SoftReference<Context>(context)
    private var loadedAd: MaxAd? = null
    private var rewardedAd: MaxRewardedAd? = null

    init {
        ApplovinProxy.init(adOptions.unitId)
    }

    override val type: Int get() = 43
    override fun bindActivity(activity: Activity) {
        // If no load has started, or the SDK has not reported ready, nothing is shown or tracked.
        rewardedAd ?: return
        if (rewardedAd?.isReady == true) {
            trackEvent(unitId, "callshow")
            runOnActivity(activity, ShowAdOnResume(rewardedAd!!))
        }
    }

    override fun show() {
        // as? binds before ?:, so a context that is not an activity also falls back to the current
        // activity.
        bindActivity((contextRef.get() ?: AppHelper.getContext()) as? Activity ?: Splash2Activity.currentActivity())
    }

    override fun destroyObject(data: Any?) {
        rewardedAd?.destroy()
        rewardedAd = null
        loadedAd = null
    }

    override fun startLoad() {

        // Without an initialized SDK the load fails at once with an error instead of creating an
        // ad.
        val sdk = ApplovinProxy.sdk ?: run {
            onLoadError("applovin not init...")
            return
        }

        val activity: Activity = contextRef.get() as? Activity ?: Splash2Activity.currentActivity()
        rewardedAd = MaxRewardedAd.getInstance(unitId, sdk, activity)
        rewardedAd?.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                ApplovinProxy.log { "onAdLoaded" }
                loadedAd = ad
                onLoaded(this@ApplovinRewardedVideoAd)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                ApplovinProxy.log { "onAdDisplayed" }
                onShown()
            }

            override fun onAdHidden(ad: MaxAd) {
                ApplovinProxy.log { "onAdHidden" }
                close()
            }

            override fun onAdClicked(ad: MaxAd) {
                ApplovinProxy.log { "onAdClicked" }
                onAdClick()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError?) {
                ApplovinProxy.log { "onAdLoadFailed: ${error?.message}" }
                // Formats the error as the bracketed code followed by the message, and a null
                // error gives "[null]null".
                onLoadError("[${error?.code}]${error?.message}")
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError?) {
                ApplovinProxy.log { "onAdDisplayFailed: ${error?.message}" }
                // A failed display closes the ad in the same way a hidden one does.
                close()
            }

            override fun onRewardedVideoStarted(ad: MaxAd) {
                ApplovinProxy.log { "onRewardedVideoStarted" }
            }

            override fun onRewardedVideoCompleted(ad: MaxAd) {
                ApplovinProxy.log { "onRewardedVideoCompleted" }
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward?) {
                ApplovinProxy.log { "onUserRewarded: ${reward?.label},${reward?.amount}" }
                // A missing reward is reported with an empty label and an amount of 1.
                onRewardEarned(reward?.label ?: "", reward?.amount ?: 1)
            }
        })
        rewardedAd?.loadAd()
    }

    override fun loadUnit(unitId: String) {
        if (TextUtils.isEmpty(unitId)) {
            // load with the placeholder id "null", then keep the given empty id
            super.loadUnit("null")
            setUnitId(unitId)
        } else {
            super.loadUnit(unitId)
        }
    }

    /**
     * Registered with the activity so that the SDK show runs on resume, while pause does nothing.
     */
    private class ShowAdOnResume(val ad: MaxRewardedAd) : AdActivity.ResumeCallback {
        override fun onResume(activity: Activity): Boolean {
            ad.showAd()
            return true
        }

        override fun onPause(activity: Activity): Boolean {
            return true
        }
    }
}
