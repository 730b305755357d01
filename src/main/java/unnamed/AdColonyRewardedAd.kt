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

    private val context: Context

    init {
        // A non-Activity context is swapped for Splash2Activity.hostContext.
        this.context = if (context !is Activity) Splash2Activity.hostContext else context
    }

    override val type: Int
        get() = 73

    override fun bindActivity(activity: Activity) {
        super<AdDisplay>.bindActivity(activity)
    }

    override fun destroyObject(o: Any?) {
        // Called on every destroy, even when the object is not a D.
        com.adcolony.sdk.l.Z()
        if (o != null && o is com.adcolony.sdk.D) {
            o.G()
        }
    }

    override fun show() {
        val adObject = loadedObject
        // Only a loaded D in state 3 is shown; otherwise nothing happens. A failure while showing
        // destroys the ad instead of propagating.
        if (adObject != null && adObject is com.adcolony.sdk.D && state == 3) {
            runOnMainThread(Runnable {
                try {
                    adObject.xw()
                } catch (e: Exception) {
                    e.printStackTrace()
                    destroy3()
                }
            })
        }
    }

    override fun startLoad() {
        // If init fails, the error is reported and no request is made.
        if (!AdColonyManager.initAdColony(context, adOption.appId, unitId)) {
            onError2("init fail")
            return
        }

        val interstitialListener = object : com.adcolony.sdk.Z() {
            override fun B(ad: com.adcolony.sdk.D?) {
                if (isDebug()) {
                    tag
                }
                onClick2()
            }

            override fun C(ad: com.adcolony.sdk.D?) {
                if (isDebug()) {
                    tag
                }
                // A null ad reports neither loaded nor error.
                if (ad != null) {
                    onLoaded(ad)
                }
            }

            override fun D(info: com.adcolony.sdk.S?) {
                if (isDebug()) {
                    tag
                }
                // Any fill failure is reported with the fixed message "no filled".
                onError2("no filled")
            }

            override fun R(ad: com.adcolony.sdk.D?) {
                if (isDebug()) {
                    tag
                }
            }

            override fun W(ad: com.adcolony.sdk.D?) {
                if (isDebug()) {
                    tag
                }
            }

            override fun h(ad: com.adcolony.sdk.D?) {
                if (isDebug()) {
                    tag
                }
                // Closes first, then destroys.
                close()
                destroy3()
            }

            override fun l(ad: com.adcolony.sdk.D?) {
                if (isDebug()) {
                    tag
                }
            }

            override fun o(ad: com.adcolony.sdk.D?, clientOptions: String?, failureCode: Int) {
                if (isDebug()) {
                    tag
                }
            }

            override fun p(ad: com.adcolony.sdk.D?) {
                if (isDebug()) {
                    tag
                }
            }

            override fun u(ad: com.adcolony.sdk.D?) {
                if (isDebug()) {
                    tag
                }
            }
        }

        val rewardListener = object : com.adcolony.sdk.K {
            override fun l(reward: com.adcolony.sdk.G?) {
                if (isDebug()) {
                    tag
                    val message = "reward: " + (reward?.l() ?: "null")
                }

                // A null reward reports an empty name and amount 1.
                onRewarded2(reward?.W() ?: "", reward?.l() ?: 1)
            }
        }

        // The reward listener is registered before the request is made.
        com.adcolony.sdk.l.c(rewardListener)

        val options = com.adcolony.sdk.W()
        // Throws if unitId is null.
        com.adcolony.sdk.l.g(unitId!!, interstitialListener, options)
    }
}
