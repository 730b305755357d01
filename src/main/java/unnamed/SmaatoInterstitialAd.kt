/*
 * Loads and shows a Smaato interstitial ad through the BaseAd flow. startLoad() checks the
 * publisher and unit ids and stops with a load error if either is unusable. It then builds the
 * Interstitial, maps its listener callbacks to the BaseAd click, shown, close, error and loaded
 * hooks, and starts an asynchronous load. show() displays the ad only once the interstitial
 * reports ready, on the main thread and while the app is in the foreground. destroyObject()
 * releases the ad.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.ui.activity.Splash2Activity
import com.smaato.soma.interstitial.Interstitial
import com.smaato.soma.interstitial.InterstitialAdListener

class SmaatoInterstitialAd(context: Context, private val options: SmaatoAdsHelper.AdRequestConfig) : BaseAd(options),
        AdDisplay {

    private val tag = SmaatoInterstitialAd::class.java.name

    private var interstitial: Interstitial? = null

    private var context: Context = context.applicationContext

    override fun destroyObject(objet: Any?) {
        interstitial?.destroy()
        interstitial = null
    }

    override val type: Int get() = 113

    override fun startLoad() {
        val publisherId = options.getPublisherId()
        // -1 marks a missing publisher id; loading stops with an error before any ad object is
        // created.
        if (publisherId == -1L) {
            onLoadError("not publisherId")
            return
        }

        // The unit id must parse as a long because it becomes the ad space id; null means it could
        // not be parsed.
        val unitIdLong = SmaatoAdsHelper.parseLong(unitId)
        if (unitIdLong == null) {
            onLoadError("unitId not long")
            return
        }

        // Uses the stored context only when it is an Activity; otherwise it uses the activity
        // context from Splash2Activity.
        val ctx = (context is Activity).takeIf { it }?.run {
            context
        } ?: Splash2Activity.getActivityContext()
        val interstitial = Interstitial(ctx)
        // Stored before loading starts, so destroyObject() and show() reach this instance.
        this.interstitial = interstitial
        interstitial.setInterstitialAdListener(object : InterstitialAdListener {
            override fun onWillOpenLandingPage() {
                onAdClick()
            }

            override fun onWillShow() {
                onShown()
            }

            override fun onWillClose() {
                close()
            }

            override fun onFailedToLoadAd() {
                onLoadError("Failed To Load Ad")
            }

            override fun onReadyToShow() {
                // Ready-to-show counts as load complete and passes this ad on as the loaded
                // display.
                onLoaded(this@SmaatoInterstitialAd)
            }
        })
        interstitial.getAdSettings().setPublisherId(publisherId)
        interstitial.getAdSettings().setAdspaceId(unitIdLong)

        interstitial.setLocationUpdateEnabled(false)
        interstitial.getAdSettings().G(false)

        interstitial.asyncLoadNewBanner()
    }

    override fun show() {
        val interstitial = this.interstitial
        // A missing or not-yet-ready interstitial reports an error instead of showing.
        if (interstitial != null && interstitial.isInterstitialReady()) {
            runOnMainThread(Runnable {
                trackEvent(unitId, "callshow")
                runWhenForeground(context, Runnable {
                    try {
                        interstitial.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        reportError(unitId, "show error:" + e.message)
                        // When the show throws, the error is reported and the ad is destroyed.
                        destroyAd()
                    }
                })
            })
        } else {
            reportError(unitId, "show error: no ready to show")
        }
    }

}
