package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.D
import com.adcolony.sdk.S
import com.adcolony.sdk.W
import com.adcolony.sdk.h
import com.adcolony.sdk.l
import com.android.absbase.ui.activity.Splash2Activity

/**
 * AdColony banner wrapper. A show happens when the view is registered and again when the D
 * callback delivers a view.
 */
open class AdColonyBannerAd2(
    context: Context,
    private val adOption: AdColonyManager.AdColonyOption,
    adSize: AdColonyAdSize
) : BaseAd(adOption), AdMetadataProvider {
    private val TAG2 = AdColonyBannerAd2::class.java.name
    private var adSize: AdColonyAdSize =
        adSize

    /**
     * A context that is not an Activity is replaced by Splash2Activity.fallbackContext().
     */
    private val context: Context = if (context is Activity) context else  Splash2Activity.fallbackContext()

    /**
     * Defaults to AdColonyAdSize.BANNER.
     */
    constructor(context: Context, adOption: AdColonyManager.AdColonyOption) : this(
        context,
        adOption,
        AdColonyAdSize.BANNER
    )

    override fun registerView(parentView: View, view: View?, list: List<View>?, binder: AdViewBinder?) {
        super.registerView(parentView, view, list, binder)
        show3()
    }

    /**
     * Only D instances get G() called. Other objects are left as they are.
     */
    override fun destroyObject(o: Any?) {
        if (o is D) {
            o.G()
        }
    }

    override fun startLoad() {
        // If init fails, "init fail" is reported and no ad request is made.
        if (!AdColonyManager.initAdColony(AppHelper.getContext(), this.adOption.appId, this.unitId)) {
            this.onError2("init fail")
        } else {
            // H with a view calls onLoaded. P calls onError2("no filled"). R counts a click. p
            // closes and then destroys this ad.
            val listener = object : h() {
                override fun C(view: AdColonyAdView?) {
                    if (this@AdColonyBannerAd2.isDebug()) {
                        TAG2
                    }
                }

                override fun D(view: AdColonyAdView?) {
                    if (this@AdColonyBannerAd2.isDebug()) {
                        TAG2
                    }

                    if (view != null) {
                        this@AdColonyBannerAd2.show3()
                    }
                }

                override fun H(view: AdColonyAdView?) {
                    if (this@AdColonyBannerAd2.isDebug()) {
                        TAG2
                    }

                    if (view != null) {
                        this@AdColonyBannerAd2.onLoaded(view)
                    }
                }

                override fun P(s: S?) {
                    if (this@AdColonyBannerAd2.isDebug()) {
                        TAG2
                    }

                    this@AdColonyBannerAd2.onError2("no filled")
                }

                override fun R(view: AdColonyAdView?) {
                    if (this@AdColonyBannerAd2.isDebug()) {
                        TAG2
                    }

                    this@AdColonyBannerAd2.onClick2()
                }

                override fun p(view: AdColonyAdView?) {
                    if (this@AdColonyBannerAd2.isDebug()) {
                        TAG2
                    }

                    this@AdColonyBannerAd2.close()
                    this@AdColonyBannerAd2.destroy3()
                }
            }
            val w = W()
            // Throws if unitId is null.
            val s = this.unitId!!
            l.G(s, listener, adSize, w)
        }
    }

    override fun getView(): View? {
        return this.loadedObject as? AdColonyAdView
    }

    override val type: Int
        public get() {
            return 70
        }
}
