/*
 * Requests an AdColony banner view and reports each stage of its life back to BaseAd. startLoad
 * first initializes the SDK through AdColonyManager, then passes AdColony.requestAdView a listener
 * whose callbacks drive onLoaded, onLoadError, onAdClick, close and destroyAd. The view delivered
 * on fill becomes the loaded object that getView hands out. The Context argument is kept only when
 * it is an Activity.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyZone
import com.android.absbase.ui.activity.Splash2Activity

/**
 * AdColony banner wrapper. A show happens when the view is registered and again when the
 * onLeftApplication callback delivers a view.
 */
open class AdColonySizedBannerAd(
    context: Context,
    private val adOption: AdColonyManager.AdColonyOption,
    adSize: AdColonyAdSize
) : BaseAd(adOption), BannerViewAd {
    private val TAG = AdColonySizedBannerAd::class.java.name
    private var adSize: AdColonyAdSize =
        adSize

    /**
     * Any Context that is not an Activity is replaced by Splash2Activity.fallbackContext(), so
     * this field never holds the caller's non-Activity context.
     */
    private val context: Context = if (context is Activity) context else  Splash2Activity.fallbackContext()

    /**
     * Builds the ad at the standard AdColonySizedBannerAd size, AdColonyAdSize.BANNER, when the
     * caller gives no size.
     */
    constructor(context: Context, adOption: AdColonyManager.AdColonyOption) : this(
        context,
        adOption,
        AdColonyAdSize.BANNER
    )

    override fun registerView(parentView: View, view: View?, list: List<View>?, binder: AdViewBinder?) {
        super.registerView(parentView, view, list, binder)
        onShown()
    }

    /**
     * Only AdColonyInterstitial instances get destroy() called. Other objects are left as they are.
     */
    override fun destroyObject(o: Any?) {
        if (o is AdColonyInterstitial) {
            o.destroy()
        }
    }

    override fun startLoad() {
        // Initialization uses AppHelper's context rather than the field above. When it returns
        // false, the load ends with onLoadError("init fail") and no request is made.
        if (!AdColonyManager.initAdColony(AppHelper.getContext(), this.adOption.appId, this.unitId)) {
            this.onLoadError("init fail")
        } else {
            // onRequestFilled with a view calls onLoaded. onRequestNotFilled calls onLoadError("no filled").
            // onClicked counts a click. onClosed closes and then destroys this ad.
            val listener = object : AdColonyAdViewListener() {
                override fun onOpened(view: AdColonyAdView?) {
                    if (this@AdColonySizedBannerAd.isDebug()) {
                        TAG
                    }
                }

                override fun onLeftApplication(view: AdColonyAdView?) {
                    if (this@AdColonySizedBannerAd.isDebug()) {
                        TAG
                    }

                    if (view != null) {
                        this@AdColonySizedBannerAd.onShown()
                    }
                }

                override fun onRequestFilled(view: AdColonyAdView?) {
                    if (this@AdColonySizedBannerAd.isDebug()) {
                        TAG
                    }

                    if (view != null) {
                        this@AdColonySizedBannerAd.onLoaded(view)
                    }
                }

                override fun onRequestNotFilled(zone: AdColonyZone?) {
                    if (this@AdColonySizedBannerAd.isDebug()) {
                        TAG
                    }

                    this@AdColonySizedBannerAd.onLoadError("no filled")
                }

                override fun onClicked(view: AdColonyAdView?) {
                    if (this@AdColonySizedBannerAd.isDebug()) {
                        TAG
                    }

                    this@AdColonySizedBannerAd.onAdClick()
                }

                override fun onClosed(view: AdColonyAdView?) {
                    if (this@AdColonySizedBannerAd.isDebug()) {
                        TAG
                    }

                    // close runs before destroyAd, so close handling still sees the ad before it
                    // is destroyed.
                    this@AdColonySizedBannerAd.close()
                    this@AdColonySizedBannerAd.destroyAd()
                }
            }
            val w = AdColonyAdOptions()
            // The request needs a unit id. A null unitId makes the !! throw a NullPointerException
            // here, after init has already run.
            val s = this.unitId!!
            // Results come back only through the listener callbacks above; this call returns
            // nothing that is used.
            AdColony.requestAdView(s, listener, adSize, w)
        }
    }

    override fun getView(): View? {
        // Returns null whenever the loaded object is missing or is not an AdColonyAdView.
        return this.loadedObject as? AdColonyAdView
    }

    override val type: Int
        public get() {
            return 70
        }
}
