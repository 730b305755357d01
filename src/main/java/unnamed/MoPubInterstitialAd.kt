/*
 * Wraps a MoPub interstitial in the BaseAd life cycle. startLoad checks the unit id, initializes
 * the SDK, and only in the init callback builds a MoPubInterstitial, attaches a listener and loads
 * it. The listener turns SDK events into BaseAd calls: loaded to onLoaded, shown to onShown, click
 * to onAdClick, dismiss to close plus destroyAd, and failure to onLoadError. show acts only on a
 * loaded interstitial. It hops to the main thread, then waits for the foreground before calling
 * the SDK's show.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.ui.activity.Splash2Activity
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.network.AdResponse

class MoPubInterstitialAd(mContext: Context, mopubOptions: AdSdkManager.RequestOptions) : BaseAd(mopubOptions), AdDisplay {
    private val className = MoPubInterstitialAd::class.java.name

    /**
     * The BaseAd timeout is replaced only when the options carry a non-null one.
     */
    init {
        mopubOptions.timeout?.let {
            this.timeout = it
        }
    }

    private val context: Context = mContext

    private val options: AdSdkManager.RequestOptions = mopubOptions


    override fun startLoad() {
        val unitId = unitId
        // A null or empty unit id fails at once without initializing the SDK.
        if (unitId.isNullOrEmpty()) {
            onLoadError("unit is null")
            return
        }
        // createAndLoad runs only after the SDK reports its initialization finished.
        AdSdkManager.init(context, unitId, object : SdkInitializationListener {
            override fun onInitializationFinished() {
                createAndLoad(unitId)
            }
        })
    }

    /**
     * The passed activity is not used; showing uses the stored context.
     */
    override fun bindActivity(mActivity: Activity) {
        show()
    }


    /**
     * The listener is detached before destroy so the SDK object sends no further callbacks into
     * this ad.
     */
    override fun destroyObject(loadedObject: Any?) {
        if (null != loadedObject && loadedObject is MoPubInterstitial) {
            loadedObject.setInterstitialAdListener(null)
            loadedObject.destroy()
        }
    }

    override val type: Int get() {
        return 31
    }

    private fun createAndLoad(unitId: String) {
        // MoPubInterstitial needs an Activity; a non-Activity context is replaced by
        // Splash2Activity.getFallbackWindow().
        val activity = if (context is Activity) context else Splash2Activity.getFallbackWindow()
        val adInterstitial = MoPubInterstitial(activity, unitId)
        if (isDebug()) {
            adInterstitial.setTesting(true)
        }
        adInterstitial.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            // Ignores both arguments and always returns the options' expiryTime.
            fun getAdTimeoutMillis(response: AdResponse?, definedTimeoutMillis: Int?): Long? {
                return options.expiryTime
            }

            fun onInsideLoadFail(response: AdResponse?, errorCode: MoPubErrorCode?) {
                if (isDebug()) {
                    val responseBaseClassName = response?.getBaseAdClassName()
                    val responseAdExtras = response?.getServerExtras()

                    val message = "inside load fail: baseClassName: ${responseBaseClassName}, ${errorCode}"

                }
            }

            fun onInsideLoad(response: AdResponse?) {
                if (isDebug()) {
                    val responseBaseClassName = response?.getBaseAdClassName()
                    val responseAdExtras = response?.getServerExtras()
                    val message = "inside load: baseClassName: ${responseBaseClassName}, ${responseAdExtras?.entries?.map { "${it.key}=${it.value}" }?.joinToString()}"
                }
            }

            fun onInsideLoaded(response: AdResponse?) {
                if (isDebug()) {
                    val responseBaseClassName = response?.getBaseAdClassName()
                    val responseAdExtras = response?.getServerExtras()

                    val message = "inside loaded: baseClassName: ${responseBaseClassName}"

                }
            }

            // Passes the locally created interstitial, not the callback argument, to onLoaded.
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                onLoaded(adInterstitial)
            }

            // Dismissal closes the ad and then destroys it, so a dismissed interstitial is not
            // shown again.
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                close()
                destroyAd()
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
                onAdClick()
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
                onShown()
            }

            // Detaches and destroys the SDK object before reporting, using "unknown" when no error
            // code is given.
            override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
                adInterstitial.setInterstitialAdListener(null)
                adInterstitial?.destroy()
                onLoadError(errorCode?.toString() ?: "unknown")
            }
        })
        // The listener is attached before load, so no load callback can arrive unhandled.
        adInterstitial.load()
    }

    private var clickUrl: String? = null

    override fun show() {
        val loaded = loadedObject
        // This does nothing unless the loaded object is a MoPubInterstitial and state returns
        // 3.
        if (null != loaded && loaded is MoPubInterstitial && state == STATE_LOADED) {
            // trackEvent runs on the main thread, but the actual show waits for postRun. A
            // throwing show() is reported twice, through ErrorReporter and reportError, and the ad
            // is destroyed.
            runOnMainThread(object : Runnable {
                override fun run() {
                    trackEvent(unitId, "callshow")
                    postRun(context, object : Runnable {
                        override fun run() {
                            try {
                                loaded.show()
                            } catch (ex: Exception) {
                                ErrorReporter.report(ex)
                                reportError(unitId, "show error:" + ex.message)
                                destroyAd()
                            }
                        }
                    })
                }
            })
        }
    }

    /**
     * super<AdDisplay> explicitly selects AdDisplay's runWhenForeground implementation among the
     * class's supertypes.
     */
    fun postRun(context: Context?, runnable: Runnable) {
        super<AdDisplay>.runWhenForeground(context, runnable)
    }

    fun setClickUrl(clickUrl: String?) {
        this.clickUrl = clickUrl
    }
}
