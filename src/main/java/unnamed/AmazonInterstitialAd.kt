/*
 * Wraps an Amazon interstitial ad in the BaseAd load and show lifecycle. Construction registers
 * the slot with AmazonAdsHelper. startLoad creates a fresh InterstitialAd whose listener reports
 * load success, load failure, expansion and dismissal back into BaseAd. show later displays the
 * loaded object on the main thread, and destroyObject detaches the listener so a released ad stops
 * calling back.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdProperties
import com.amazon.device.ads.InterstitialAd
import com.amazon.device.ads.ExtendedAdListener
import com.amazon.device.ads.Ad

class AmazonInterstitialAd(context: Context, adOptions: AmazonAdsHelper.AmazonAdOptions) : BaseAd(adOptions), AdDisplay {

    private var adOptions: AmazonAdsHelper.AmazonAdOptions = adOptions
    /**
     * Application context, so the ad does not keep a reference to the Activity-level context
     * passed in.
     */
    private val appContext: Context

    init {
        appContext = context.applicationContext
        AmazonAdsHelper.setup(adOptions.slotId, isDebug())
    }

    override fun destroyObject(loadedObject: Any?) {
        if (loadedObject is InterstitialAd) {
            loadedObject.setListener(null)
        }
    }

    override fun startLoad() {
        // Loading is refused until AmazonAdsHelper reports initialization; the error is "no init"
        // and no ad object is created.
        if (!AmazonAdsHelper.isInitialized) {
            onLoadError("no init")
            return
        }

        val amazonAd = InterstitialAd(appContext)
        val eventListener: ExtendedAdListener = object : ExtendedAdListener {
            override fun onAdCollapsed(ad: Ad?) {
            }

            override fun onAdDismissed(ad: Ad?) {
                // Dismissal ends this ad's lifecycle, so the loaded object is released through
                // destroyAd.
                destroyAd()
            }

            override fun onAdResized(ad: Ad?, rect: Rect?) {
            }

            // ad failed to load
            override fun onAdFailedToLoad(ad: Ad?, error: AdError?) {
                // The listener is detached before reporting, so the failed ad sends no further
                // callbacks. The error text is the message followed by the code, so a null error
                // gives "unknown,(-1)".
                amazonAd.setListener(null)
                onLoadError((error?.message ?: "unknown") + ",(" + (error?.code ?: -1) + ')')
            }

            override fun onAdExpired(ad: Ad?) {
            }

            // ad loaded
            override fun onAdLoaded(ad: Ad?, props: AdProperties?) {
                onLoaded(amazonAd)
            }

            override fun onAdExpanded(ad: Ad?) {
                // Expansion is the event counted as a click.
                onAdClick()
            }
        }
        amazonAd.setListener(eventListener)
        amazonAd.loadAd()
    }

    override fun loadUnit(unitId: String) {
        if (TextUtils.isEmpty(unitId)) {
            // An empty id is loaded under the literal "null", then setUnitId stores the original
            // empty value as the unit id.
            super.loadUnit("null")
            setUnitId(unitId)
        } else {
            super.loadUnit(unitId)
        }
    }

    override val type: Int get() {
        return 51
    }

    override fun show() {
        val loadedObject = loadedObject
        // Does nothing unless an InterstitialAd is loaded and the state is 3.
        if (loadedObject !is InterstitialAd || state != 3) {
            return
        }
        val amazonAd: InterstitialAd = loadedObject
        runOnMainThread(object : Runnable {
            override fun run() {
                try {
                    // onShown is reported before showAd is called; if showing throws, the ad is
                    // destroyed.
                    onShown()
                    amazonAd.showAd()
                } catch (e: Exception) {
                    e.printStackTrace()
                    destroyAd()
                }
            }
        })
    }


}
