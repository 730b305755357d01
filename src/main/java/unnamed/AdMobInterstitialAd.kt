/*
 * Wraps an AdMob interstitial in the BaseAd lifecycle. startLoad builds a request, creates the
 * interstitial for unitId and routes its listener events to the BaseAd hooks onLoaded,
 * onLoadError, onShown, onAdClick and close. The interstitial handed to onLoaded is read back as
 * loadedObject by show. show displays it only while the ad is valid and in STATE_LOADED.
 * destroyObject detaches the listener from an interstitial passed back to it.
 */
package unnamed

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdMobInterstitialAd(context: Context) : BaseAd(), AdDisplay {
    private val appContext: Context = context.applicationContext

    override fun startLoad() {
        val builder = AdRequest.Builder()
        // In debug builds the test devices are configured before the request is built, and the
        // check below depends on that.
        if (isDebug()) {
            AdsManager.configureTestDevices()
        }
        val adRequest = builder.build()
        // Debug builds stop with an exception when the built request does not treat this device as
        // a test device, so loading never goes on there.
        if (isDebug() && !adRequest.isTestDevice(appContext)) {
            //要保证测试设备成功
            throw RuntimeException("admob add test device faild....")
        }
        val adMobInterstitialAd = InterstitialAd(appContext)
        adMobInterstitialAd.adUnitId = unitId
        adMobInterstitialAd.adListener = object : AdListener() {
            override fun onAdImpression() {

            }

            override fun onAdClosed() {
                close()
            }

            override fun onAdLoaded() {
                onLoaded(adMobInterstitialAd)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // The listener is cleared before the error is reported, so no further callbacks
                // from the failed interstitial reach this object.
                adMobInterstitialAd.adListener = null
                onLoadError(AdsManager.getErrorMessage(errorCode))
            }

            // Leaving the application is what reports a click here; onAdClicked below does
            // nothing.
            override fun onAdLeftApplication() {
                onAdClick()
            }

            override fun onAdOpened() {
                onShown()
            }

            override fun onAdClicked() {
            }
        }
        adMobInterstitialAd.setImmersiveMode(true)
        adMobInterstitialAd.loadAd(adRequest)
    }

    /**
     * Only an InterstitialAd has its listener detached; null and any other value are ignored.
     */
    override fun destroyObject(ad: Any?) {
        if (ad != null && ad is InterstitialAd) {
            ad.adListener = null
        }
    }

    override val type: Int get() = 21

    override fun runWhenForeground(context: Context?, runnable: Runnable) {
        super.runWhenForeground(context, runnable)
    }

    override fun bindActivity(activity: Activity) {
        super.bindActivity(activity)
    }

    override fun show() {
        val loadedAd = loadedObject
        if (loadedAd is InterstitialAd) {
            // Nothing happens unless all three hold. Otherwise the call is posted to the main
            // thread and then held until the app is in the foreground.
            if (isValid && state == STATE_LOADED) {
                runOnMainThread {
                    trackEvent(unitId, "callshow")
                    runWhenForeground(appContext, Runnable {
                        // A failure while showing is logged, reported with the unit id, and
                        // followed by destroyAd.
                        try {
                            loadedAd.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            reportError(unitId, "show error:" + e.message)
                            destroyAd()
                        }
                    })
                }
            }
        }
    }
}
