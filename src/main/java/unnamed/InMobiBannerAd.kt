/*
 * Wraps an InMobi banner in the BaseAd lifecycle and exposes it as a view. The SDK is initialised
 * with the consent token at construction. startLoad needs that initialisation and a numeric
 * unitId, then builds a 320x50 dp banner with auto refresh off and routes its listener events to
 * BaseAd hooks. The banner handed to onLoaded is returned by getView. registerView reports the ad
 * shown itself, and destroyObject switches off auto refresh on a banner passed back to it.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.android.absbase.ui.activity.Splash2Activity
import com.android.absbase.utils.DeviceUtils
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

open class InMobiBannerAd(context: Context, adOption: InMobiSdkHelper.ConsentToken) : BaseAd(adOption), BannerViewAd {
    private val tag = InMobiBannerAd::class.java.name
    /**
     * A context that is not an Activity is replaced by Splash2Activity.fallbackContext for both
     * SDK init and banner creation.
     */
    private val context: Context = context as? Activity ?: Splash2Activity.fallbackContext
    private var bannerWidth = DeviceUtils.dpToPxInt(320f)
    private var bannerHeight = DeviceUtils.dpToPxInt(50f)

    init {
        InMobiSdkHelper.init(this.context, adOption.token)
    }

    override fun startLoad() {
        if (!InMobiSdkHelper.isInitialized()) {
            this.onLoadError("no init")
            return
        }
        // The unit id must parse as a Long: "1234" passes, while null or "abc" ends the load with
        // onLoadError.
        val unitId = this.unitId?.toLongOrNull()
        if (unitId == null) {
            this.onLoadError("unitId is no long: ${this.unitId}")
            return
        }
        val bannerAd = InMobiBanner(context, unitId)
        bannerAd.setListener(object : BannerAdEventListener() {
            override fun onAdLoadFailed(inMobiBanner: InMobiBanner?, inMobiAdRequestStatus: InMobiAdRequestStatus?) {
                onLoadError(inMobiAdRequestStatus?.message ?: "unknown")
                // A failed banner is never passed to onLoaded, so its refresh is stopped here (this SDK
                // version has no destroy).
                bannerAd.setEnableAutoRefresh(false)
            }

            override fun onAdLoadSucceeded(loadedAdInMobiBanner: InMobiBanner?) {
                // Falls back to the locally created banner if the SDK passes null.
                onLoaded(loadedAdInMobiBanner ?: bannerAd)
            }

            override fun onAdClicked(inMobiBanner: InMobiBanner?, map: Map<Any, Any>?) {
                onAdClick()
            }

            override fun onAdDismissed(inMobiBanner: InMobiBanner?) {
                close()
            }

            override fun onAdDisplayed(inMobiBanner: InMobiBanner?) {
                onShown()
            }

            override fun onUserLeftApplication(inMobiBanner: InMobiBanner?) {
            }

            override fun onRewardsUnlocked(inMobiBanner: InMobiBanner?, map: Map<Any, Any>?) {
            }

            override fun onRequestPayloadCreated(payload: ByteArray?) {
            }

            override fun onRequestPayloadCreationFailed(inMobiAdRequestStatus: InMobiAdRequestStatus?) {
            }
        })
        // The SDK size and the layout params use the same pixel values converted from 320x50 dp.
        bannerAd.setBannerSize(bannerWidth, bannerHeight)
        bannerAd.layoutParams = ViewGroup.LayoutParams(bannerWidth, bannerHeight)
        bannerAd.setEnableAutoRefresh(false)
        bannerAd.load()
    }

    override fun getView(): View? = loadedObject as? InMobiBanner

    override val type: Int get() = 141

    override fun registerView(parentView: View, callView: View?, clicViews: List<View>?, binder: AdViewBinder?) {
        super.registerView(parentView, callView, clicViews, binder)
        // onShown is reported on registration as well as from onAdDisplayed.
        onShown()
    }

    /**
     * Only an InMobiBanner has auto refresh switched off; null and any other value are ignored.
     */
    override fun destroyObject(ad: Any?) {
        if (ad is InMobiBanner) {
            ad.setEnableAutoRefresh(false)
        }
    }
}
