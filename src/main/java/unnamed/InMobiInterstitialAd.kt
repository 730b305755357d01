package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.ui.activity.Splash2Activity
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

/**
 * InMobi full-screen interstitial (type 143). Loads like InMobiBannerAd: the SDK must be
 * initialised and the unit id must be a Long.
 */
open class InMobiInterstitialAd(context: Context, adOption: InMobiSdkHelper.ConsentToken) : BaseAd(adOption), AdDisplay {
    private val context: Context = context as? Activity ?: Splash2Activity.fallbackContext

    init {
        InMobiSdkHelper.init(this.context, adOption.token)
    }

    override val type: Int get() = 143

    override fun startLoad() {
        if (!InMobiSdkHelper.isInitialized()) {
            onLoadError("no init")
            return
        }
        val placementId = unitId.toLongOrNull()
        if (placementId == null) {
            onLoadError("unitId is no long: $unitId")
            return
        }
        val interstitial = InMobiInterstitial(context, placementId, object : InterstitialAdEventListener() {
            override fun onAdLoadSucceeded(ad: InMobiInterstitial) {
                onLoaded(ad)
            }

            override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus?) {
                onLoadError(status?.message ?: "unknown")
            }

            override fun onAdClicked(ad: InMobiInterstitial, map: MutableMap<Any, Any>?) {
                onAdClick()
            }

            override fun onAdDisplayed(ad: InMobiInterstitial) {
                onShown()
            }

            override fun onAdDismissed(ad: InMobiInterstitial) {
                close()
            }
        })
        interstitial.load()
    }

    override fun destroyObject(obj: Any?) {
    }

    override fun show() {
        val ad = loadedObject
        // Only a ready interstitial in state 3 is shown; a failure while showing destroys the ad.
        if (ad is InMobiInterstitial && ad.isReady && state == STATE_LOADED) {
            runOnMainThread(Runnable {
                trackEvent(unitId, "callshow")
                try {
                    ad.show()
                } catch (e: Exception) {
                    reportError(unitId, "show error:${e.message}")
                    destroyAd()
                }
            })
        }
    }
}
