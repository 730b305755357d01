/*
 * Loads and shows an AdColony rewarded video within BaseAd's load and show lifecycle. startLoad
 * initializes the SDK, sets a global reward listener and requests an interstitial. The request's
 * callbacks feed onLoaded, onLoadError, onAdClick and close/destroyAd. show only acts on a loaded
 * AdColonyInterstitial, and destroyObject removes the reward listener again and destroys the SDK
 * object.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.ui.activity.Splash2Activity

/**
 * AdColony rewarded video ad.
 */
class AdColonyRewardedAd(context: Context, private val adOption: AdColonyManager.AdColonyOption)
    : BaseAd(), AdDisplay {

    private val tag: String = AdColonyRewardedAd::class.java.name

    /**
     * An Activity passed to the constructor is kept as is; any other context is replaced by
     * Splash2Activity.hostContext.
     */
    private val context: Context

    init {
        this.context = if (context !is Activity) Splash2Activity.hostContext else context
    }

    override val type: Int
        get() = 73

    /**
     * Resolves explicitly to AdDisplay's bindActivity implementation.
     */
    override fun bindActivity(activity: Activity) {
        super<AdDisplay>.bindActivity(activity)
    }

    override fun destroyObject(o: Any?) {
        // Called on every destroy, even when the object is not an AdColonyInterstitial.
        com.adcolony.sdk.AdColony.removeRewardListener()
        if (o != null && o is com.adcolony.sdk.AdColonyInterstitial) {
            o.destroy()
        }
    }

    override fun show() {
        val adObject = loadedObject
        // Only a loaded AdColonyInterstitial in state 3 is shown; otherwise nothing happens. A failure while showing
        // destroys the ad instead of propagating.
        if (adObject != null && adObject is com.adcolony.sdk.AdColonyInterstitial && state == STATE_LOADED) {
            // adObject is a local already checked as AdColonyInterstitial, so the posted Runnable
            // shows exactly the object tested here even if loadedObject changes before it runs.
            runOnMainThread(Runnable {
                try {
                    adObject.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    destroyAd()
                }
            })
        }
    }

    override fun startLoad() {
        // A failed SDK init reports "init fail" and returns before any listener is set or request
        // is made.
        if (!AdColonyManager.initAdColony(context, adOption.appId, unitId)) {
            onLoadError("init fail")
            return
        }

        val interstitialListener = object : com.adcolony.sdk.AdColonyInterstitialListener() {
            override fun onClicked(ad: com.adcolony.sdk.AdColonyInterstitial?) {
                if (isDebug()) {
                    tag
                }
                onAdClick()
            }

            override fun onRequestFilled(ad: com.adcolony.sdk.AdColonyInterstitial?) {
                if (isDebug()) {
                    tag
                }
                // A filled callback with a null ad is ignored, so neither onLoaded nor onLoadError
                // is called for it.
                if (ad != null) {
                    onLoaded(ad)
                }
            }

            override fun onRequestNotFilled(info: com.adcolony.sdk.AdColonyZone?) {
                if (isDebug()) {
                    tag
                }
                onLoadError("no filled")
            }

            override fun onExpiring(ad: com.adcolony.sdk.AdColonyInterstitial?) {
                if (isDebug()) {
                    tag
                }
            }

            override fun onAudioStopped(ad: com.adcolony.sdk.AdColonyInterstitial?) {
                if (isDebug()) {
                    tag
                }
            }

            override fun onClosed(ad: com.adcolony.sdk.AdColonyInterstitial?) {
                if (isDebug()) {
                    tag
                }
                // Closing the ad both reports the close and tears the ad down, so a closed ad
                // cannot be shown again.
                close()
                destroyAd()
            }

            override fun onAudioStarted(ad: com.adcolony.sdk.AdColonyInterstitial?) {
                if (isDebug()) {
                    tag
                }
            }

            override fun onIAPEvent(ad: com.adcolony.sdk.AdColonyInterstitial?, clientOptions: String?, failureCode: Int) {
                if (isDebug()) {
                    tag
                }
            }

            override fun onOpened(ad: com.adcolony.sdk.AdColonyInterstitial?) {
                if (isDebug()) {
                    tag
                }
            }

            override fun onLeftApplication(ad: com.adcolony.sdk.AdColonyInterstitial?) {
                if (isDebug()) {
                    tag
                }
            }
        }

        val rewardListener = object : com.adcolony.sdk.AdColonyRewardListener {
            override fun onReward(reward: com.adcolony.sdk.AdColonyReward?) {
                if (isDebug()) {
                    tag
                    val message = "reward: " + (reward?.getRewardAmount() ?: "null")
                }

                // A missing reward is still reported, with name "" and amount 1; a reward with a
                // name and an amount of 5 passes both through unchanged.
                onRewardEarned(reward?.getRewardName() ?: "", reward?.getRewardAmount() ?: 1)
            }
        }

        // The reward listener is global to the AdColony SDK and is set before the request;
        // destroyObject removes it on every destroy.
        com.adcolony.sdk.AdColony.setRewardListener(rewardListener)

        val options = com.adcolony.sdk.AdColonyAdOptions()
        // unitId must be non-null here, or !! throws; the request uses default ad options.
        com.adcolony.sdk.AdColony.requestInterstitial(unitId!!, interstitialListener, options)
    }
}
