/*
 * Wraps an Amazon AdLayout banner in a FrameLayout and reports its load, error, click and display
 * events through the BaseAd callbacks. The constructor picks the banner size and calls
 * AmazonAdsHelper.setup. startLoad builds the container and AdLayout, attaches the listener and
 * calls loadAd. On success, waitForLayout hooks the container's pre-draw pass to call onShown, and
 * then onLoaded receives the AdLayout. The container is shared state: startLoad creates it,
 * getView and waitForLayout read it, and destroyObject clears it.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdLayout
import com.amazon.device.ads.AdProperties
import com.amazon.device.ads.AdSize
import com.amazon.device.ads.ExtendedAdListener
import com.amazon.device.ads.Ad

@Suppress("DEPRECATION")
class AmazonAdView(context: Context, private val adOptions: AmazonAdsHelper.AmazonAdOptions, adIndex: Int = adOptions.index)
    : BaseAd(adOptions), BannerViewAd {

    /** 广告主容器*/
    private var container: FrameLayout? = null

    private var adSize: AdSize = AdSize.SIZE_300x250
    /**
     * Both the container and the AdLayout are built on the application context, not on the context
     * passed in.
     */
    private val appContext: Context = context.applicationContext

    init {
        // Only index 0 gets a size that depends on screen size; every other index keeps AdSize.SIZE_300x250.
        adSize = if (AmazonAdsHelper.isTablet) {
            // For example, index 0 gets 728x90 on a tablet and 320x50 on a phone.
            if (adIndex == 0) AdSize.SIZE_728x90 else AdSize.SIZE_300x250
        } else {
            if (adIndex == 0) AdSize.SIZE_320x50 else AdSize.SIZE_300x250
        }
        // Runs on every construction with this slot id and the debug flag.
        AmazonAdsHelper.setup(adOptions.slotId, isDebug())
    }

    override val type: Int get() = 50

    override fun getView(): View? = container

    /**
     * Only an AdLayout is detached from its parent, unhooked and destroyed, but the container is
     * emptied and dropped for any obj.
     */
    protected override fun destroyObject(obj: Any?) {
        if (obj is AdLayout) {
            val parent = obj.parent
            if (parent is ViewGroup) {
                parent.removeView(obj)
            }
            obj.setListener(null)
            obj.destroy()
        }
        container?.removeAllViews()
        container = null
    }

    override fun loadUnit(unitId: String) {
        // An empty id reaches the base as the literal string "null", and setUnitId is then called
        // with the original empty value.
        if (TextUtils.isEmpty(unitId)) {
            super.loadUnit("null")
            setUnitId(unitId)
        } else {
            super.loadUnit(unitId)
        }
    }

    override fun registerView(parentView: View, nativeView: View?, clickViews: List<View>?, viewBinder: AdViewBinder?) {
        super.registerView(parentView, nativeView, clickViews, viewBinder)
        // Registering the view counts as the ad being shown.
        onShown()
    }

    public override fun unregisterView() {
        super.unregisterView()
        // close runs only after the base has unregistered.
        close()
    }

    protected override fun startLoad() {
        if (!AmazonAdsHelper.isInitialized) {
            // Fails before any view is built, so the container keeps its previous value.
            onLoadError("no init")
            return
        }
        container = FrameLayout(appContext)
        val adLayout = AdLayout(appContext, adSize)
        // MATCH_PARENT both ways, so the layout fills the container and is centered.
        adLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        container?.addView(adLayout)
        adLayout.setListener(object : ExtendedAdListener {
            override fun onAdCollapsed(ad: Ad?) = Unit

            override fun onAdDismissed(ad: Ad?) = Unit

            override fun onAdResized(ad: Ad?, rect: Rect?) = Unit

            // The AdLayout is destroyed before the error is reported. For example, message
            // "timeout" with code 3 becomes "timeout,(3)", and a null error becomes
            // "unknown,(-1)".
            override fun onAdFailedToLoad(ad: Ad?, e: AdError?) {
                adLayout.run {
                    setListener(null)
                    destroy()
                }
                onLoadError("${e?.message ?: "unknown"},(${e?.code ?: -1})")
            }

            override fun onAdExpired(ad: Ad?) = Unit

            override fun onAdLoaded(ad: Ad?, properties: AdProperties?) {
                // The pre-draw hook is registered before onLoaded so onShown runs once the container
                // is laid out.
                waitForLayout()
                onLoaded(adLayout)
            }

            // An expansion is reported as a click.
            override fun onAdExpanded(ad: Ad?) {
                onAdClick()
            }
        })
        adLayout.loadAd()
    }

    companion object

    /**
     * If the container is null, no listener is registered and onShown is not called from here.
     */
    private fun waitForLayout() {
        container?.viewTreeObserver?.let { observer ->
            observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (observer.isAlive) {
                        observer.removeOnPreDrawListener(this)
                    } else {
                        val layout = container
                        if (layout != null) {
                            val vto = layout.viewTreeObserver
                            vto?.removeOnPreDrawListener(this)
                        }
                    }
                    onShown()
                    // Returning false cancels this draw pass; onShown has already been called for
                    // the laid-out container.
                    return false
                }
            })
        }
    }

}
