package unnamed

import android.view.View
import android.view.ViewGroup
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds

/**
 * Starts the Audience Network SDK once for the Facebook ads, and tells whether it runs here.
 */
object FacebookUtils {
    /** What a Facebook ad reports when the SDK could not be started on this device. */
    @JvmField
    val UNSUPPORTED_FACEBOOK_AD_ERROR = AdError(AdError.INTERNAL_ERROR_CODE, "facebook ads not supported")

    private var started = false
    private var supported = false

    /** Initialises the SDK on the first call; a failure leaves it unsupported. */
    @JvmStatic
    @Synchronized
    fun initialize() {
        if (started) return
        started = true
        supported = try {
            AudienceNetworkAds.initialize(AppHelper.getContext())
            true
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isSupported(): Boolean {
        initialize()
        return supported
    }

    /** Takes the view out of its parent, so it can be placed again or dropped. */
    @JvmStatic
    fun detachFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }
}
