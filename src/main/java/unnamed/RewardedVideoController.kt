/*
 * Loads and shows a Google Mobile Ads rewarded video within the BaseAd lifecycle. startLoad
 * creates the ad instance and builds the request. It then registers a listener that turns SDK
 * events into BaseAd callbacks such as onLoaded, onShown, close, onRewardEarned, onAdClick and
 * onLoadError, and starts the load. show plays the ad only after a successful load, and
 * destroyObject releases it.
 */
package unnamed

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class RewardedVideoController(private val context: Context) : BaseAd(), RewardedAdDisplay {

    private var rewardedVideoAd: RewardedVideoAd? = null
    private val tag = RewardedVideoController::class.java.name

    override val type: Int get() = 24

    /**
     * Releases the SDK object and clears the reference, so show does nothing until startLoad runs
     * again.
     */
    override fun destroyObject(obj: Any?) {
        rewardedVideoAd?.destroy(context)
        rewardedVideoAd = null
    }

    override fun startLoad() {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
        val builder = AdRequest.Builder()
        if (isDebug()) {
            AdsManager.configureTestDevices()
        }
        val request = builder.build()
        // In debug builds, a request not marked as a test device aborts loading with an exception
        // instead of requesting a live ad.
        if (isDebug() && !request.isTestDevice(context)) {
            throw RuntimeException("admob add test device faild....")
        }
        rewardedVideoAd?.apply {
            setRewardedVideoAdListener(object : RewardedVideoAdListener {
                override fun onRewardedVideoAdLoaded() {
                    // Qualified this is needed because a plain this here would refer to the
                    // anonymous listener.
                    onLoaded(this@RewardedVideoController)
                }

                override fun onRewardedVideoAdOpened() {
                    onShown()
                }


                override fun onRewardedVideoStarted() {
                }

                override fun onRewardedVideoAdClosed() {
                    close()
                }

                override fun onRewarded(rewardItem: RewardItem?) {
                    // A missing reward item is reported as an empty type with amount 1.
                    onRewardEarned(rewardItem?.type ?: "", rewardItem?.amount ?: 1)
                }

                override fun onRewardedVideoAdLeftApplication() {
                    onAdClick()
                }

                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                    onLoadError("code:$errorCode")
                }

                override fun onRewardedVideoCompleted() {
                }
            })

            setImmersiveMode(true)
            loadAd(unitId, request)
        }
        // Reports the start only after the load request has been issued.
        onLoadStart()
    }

    override fun show() {
        val ad = rewardedVideoAd
        // All four checks must pass, or the call does nothing. A show that throws destroys the ad,
        // so startLoad must run again before another show.
        if (ad != null && ad.isLoaded && isValid && state == STATE_LOADED) {
            runOnMainThread {
                try {
                    ad.show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    destroyAd()
                }
            }
        }
    }
}
