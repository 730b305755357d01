/*
 * Wraps a modeless interstitial ad from the Amazon ads SDK in the BaseAd load and show lifecycle.
 * startLoad builds a full-screen FrameLayout container and attaches a new ad to it. It forwards
 * SDK callbacks: a load to onLoaded, a failure to onLoadError after teardown, and an expansion to
 * onAdClick. show launches AmazonModelessInterstitialAdActivity on the main thread once the ad is
 * loaded and state is 3. getView hands out the container and arms a one-shot pre-draw listener
 * that reports the impression. destroyObject detaches and destroys both the container and the ad.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdProperties
import com.amazon.device.ads.AmazonModelessInterstitialAdActivity
import com.amazon.device.ads.ExtendedAdListener
import com.amazon.device.ads.Ad
import com.amazon.device.ads.ModelessInterstitialAd

class AmazonModelessInterstitialAd(context: Context, private var adOptions: AmazonAdsHelper.AmazonAdOptions) :
        BaseAd(adOptions), AdDisplay {

    private val appContext: Context = context.applicationContext
    private var container: FrameLayout? = null
    private var adView: ModelessInterstitialAd? = null

    init {
        // Setup runs when the object is constructed, before any load, with the slot id from the
        // options and the debug flag.
        AmazonAdsHelper.setup(adOptions.slotId, isDebug())
    }

    override fun loadUnit(unitId: String) {
        // An empty unit id reaches the base class as the literal "null", and setUnitId then stores
        // the empty id again.
        if (TextUtils.isEmpty(unitId)) {
            super.loadUnit("null")
            setUnitId(unitId)
        } else {
            super.loadUnit(unitId)
        }
    }

    override fun startLoad() {
        // Without prior AmazonAdsHelper initialization, the load fails at once and no container or
        // ad is created.
        if (!AmazonAdsHelper.isInitialized) {
            onLoadError("no init")
            return
        }
        // Each load replaces the container and the ad fields with new instances.
        container = FrameLayout(appContext)
        container?.layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT)
        val adView = ModelessInterstitialAd(container)
        this.adView = adView
        adView.setListener(object : ExtendedAdListener {
            override fun onAdCollapsed(ad: Ad) {}

            override fun onAdExpired(ad: Ad) {}

            override fun onAdLoaded(ad: Ad, properties: AdProperties?) {
                // The ad object itself becomes the loaded object, and show later requires it to be
                // a ModelessInterstitialAd.
                onLoaded(adView)
            }

            override fun onAdDismissed(ad: Ad) {}

            override fun onAdFailedToLoad(ad: Ad, adError: AdError?) {
                // The listener is cleared before destroy so no further callbacks arrive, and the
                // container is dropped. The error text then joins message and code, e.g.
                // "unknown,(-1)" when adError is null.
                adView?.let {
                    it.setListener(null)
                    it.destroy()
                }
                container = null
                onLoadError((adError?.message ?: "unknown") + ",(" + (adError?.code ?: -1) + ')')
            }

            override fun onAdExpanded(ad: Ad) {
                // An expansion of the ad is reported as a click.
                onAdClick()
            }

            override fun onAdResized(ad: Ad, rect: Rect?) {}
        })
        adView.loadAd()
    }

    fun getView(): View? {
        // Each call adds another pre-draw listener to the container's current observer.
        waitForLayout()
        return container
    }

    private fun waitForLayout() {
        val observer: ViewTreeObserver? = container?.viewTreeObserver
        observer?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // a stale observer can no longer remove listeners, so use the view's current one
                if (observer.isAlive) {
                    observer.removeOnPreDrawListener(this)
                } else {
                    val viewTreeObserver = container?.viewTreeObserver
                    viewTreeObserver?.removeOnPreDrawListener(this)
                }
                // On the first draw, the ad is marked shown and the impression is reported.
                // Returning false cancels that one drawing pass.
                adView?.adShown()
                onShown()
                return false
            }
        })
    }

    override fun destroyObject(objectInstance: Any?) {
        // The container is first removed from its parent ViewGroup so it no longer stays in a view
        // hierarchy. Then the ad is unhooked and destroyed.
        container?.let { container ->
            if (container.parent != null && container.parent is ViewGroup) {
                (container.parent as ViewGroup).removeView(container)
            }
        }
        container = null
        adView?.let {
            it.setListener(null)
            it.destroy()
        }
        adView = null
    }


    /**
     * Fixed type code for this ad kind.
     */
    override val type: Int get() = 52


    override fun bindActivity(activity: Activity) {
        // Delegates to the AdDisplay implementation of bindActivity.
        super<AdDisplay>.bindActivity(activity)
    }


    override fun show() {
        // The fields are copied into locals so the null and type checks, with their smart casts,
        // hold for the rest of the method.
        val container = container
        val loadedObject = loadedObject
        // Shows only a loaded ModelessInterstitialAd while the state is 3; in every other case it
        // returns silently.
        if (container == null || loadedObject == null
                || loadedObject !is ModelessInterstitialAd
                || state != 3) {
            return
        }
        runOnMainThread(Runnable {
            try {
                // The loaded ad is stored before the launch. If the launch throws, the trace is
                // printed and destroyAd tears the ad down.
                this@AmazonModelessInterstitialAd.adView = loadedObject
                AmazonModelessInterstitialAdActivity.launch(this@AmazonModelessInterstitialAd)
            } catch (e: Exception) {
                e.printStackTrace()
                destroyAd()
            }
        })
    }
}
