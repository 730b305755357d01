/*
 * Wraps a Facebook Audience Network interstitial in the BaseAd lifecycle. startLoad builds the ad
 * and maps its listener callbacks to onLoaded, onShown, onAdClick, close and onLoadError; show
 * then displays the loaded object on the main thread once the app is in the foreground, and
 * showPending blocks a second show until destroyObject clears it.
 */
package unnamed

import android.content.Context
import com.android.absbase.ui.BaseApplication
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialAd(context: Context,
                             options: AudienceNetworkHelper.AudienceOptions)
    : BaseAd(options), AdDisplay {
    private var showPending: Boolean = false
    /**
     * Prefers the application instance, falling back to the given context when getInstance returns
     * null.
     */
    private val appContext: Context = BaseApplication.getInstance() ?: context

    override val type: Int
        get() = 11

    init {
        // 初始化SDK
        FacebookUtils.initialize()
    }

    /**
     * An InterstitialAd reports validity from its own invalidation flag; any other loaded object
     * defers to BaseAd.
     */
    override val isValid: Boolean get() {
        val ad = loadedObject
        return if (ad != null && ad is InterstitialAd) {
            !ad.isAdInvalidated
        } else {
            super.isValid
        }
    }

    override fun destroyObject(obj: Any?) {
        (obj as? InterstitialAd)?.destroy()
        showPending = false
    }

    override fun startLoad() {
        if (!FacebookUtils.isSupported()) {
            onLoadError(FacebookUtils.UNSUPPORTED_FACEBOOK_AD_ERROR.errorMessage)
            return
        }
        val interstitialAd = InterstitialAd(appContext, unitId)
        val adListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                onShown()
            }

            override fun onAdLoaded(ad: Ad) {
                onLoaded(ad)
            }

            override fun onAdClicked(ad: Ad) {
                onAdClick()
            }

            override fun onLoggingImpression(ad: Ad) {
            }

            override fun onInterstitialDismissed(ad: Ad) {
                close()
            }

            // The failed ad is destroyed before reporting; a null error is reported as "null:
            // unknown".
            override fun onError(ad: Ad, error: AdError?) {
                interstitialAd.destroy()
                onLoadError("${error?.errorCode}: ${error?.errorMessage ?: "unknown"}")
            }
        }
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build())
    }

    override fun show() {
        val ad = loadedObject
        // Showing needs a loaded, still valid InterstitialAd in STATE_LOADED with no show already
        // pending.
        if (ad is InterstitialAd && !showPending && isValid && state == STATE_LOADED) {
            runOnMainThread(Runnable {
                trackEvent(unitId, "callshow")
                runWhenForeground(appContext, Runnable {
                    val showAdConfig = ad.buildShowAdConfig().build()
                    try {
                        ad.show(showAdConfig)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        reportError(unitId, "show error:${e.message}")
                        destroyAd()
                    }
                })
            })
            // Set right after posting, before the runnable runs, so calls made in the meantime do
            // nothing.
            showPending = true
        }
    }
}
