/*
 * Loads and shows an Audience Network rewarded video, and turns the SDK listener callbacks into
 * the base ad lifecycle: load error, loaded, click, shown, close and reward. startLoad builds a
 * RewardedVideoAd for unitId and passes it to onLoaded, so it becomes loadedObject. show reads
 * that object back and displays it on the main thread. The isShowing flag is set by show and
 * cleared by destroyObject, and while it is set, further show calls do nothing.
 */
package unnamed

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

class FacebookRewardedAdapter(private val context: Context, options: AudienceNetworkHelper.AudienceOptions) : BaseAd(options), RewardedAdDisplay {

    /**
     * Set when show posts the display, not when the ad actually appears; only destroyObject clears
     * it.
     */
    private var isShowing: Boolean = false
    private val logTag = FacebookRewardedAdapter::class.java.name

    override val type: Int get() {
        return 15
    }

    init {
        FacebookUtils.initialize()
    }

    override val isValid: Boolean get() {
        val obj = loadedObject
        // Once a rewarded ad is loaded, validity follows the SDK's invalidation flag; before that
        // the base rule applies.
        return if (obj is RewardedVideoAd) !obj.isAdInvalidated else super.isValid
    }

    override fun destroyObject(obj: Any?) {
        if (obj != null && obj is RewardedVideoAd) {
            obj.destroy()
        }
        // Cleared whatever the object is, so a newly loaded ad can be shown again.
        isShowing = false
    }

    override fun startLoad() {
        val audienceSdkInitializer = FacebookUtils
        if (!audienceSdkInitializer.isSupported()) {
            val error = audienceSdkInitializer.UNSUPPORTED_FACEBOOK_AD_ERROR
            onLoadError(error.errorMessage)
            return
        }

        val rewardAd = RewardedVideoAd(context, unitId)
        rewardAd.loadAd(rewardAd.buildLoadAdConfig().withAdListener(object : RewardedVideoAdListener {
            override fun onError(ad: Ad?, error: AdError?) {
                if (isDebug()) {
                    logTag
                    "failed to load: ${error?.errorMessage}"
                }
                // Builds "code: message". A null message gives, for example, "1001: unknown", and
                // a null error gives "null: unknown".
                onLoadError("${error?.errorCode}: ${error?.errorMessage ?: "unknown"}")
            }

            override fun onAdLoaded(ad: Ad?) {
                if (isDebug()) {
                    logTag
                }
                onLoaded(rewardAd)
            }

            override fun onAdClicked(ad: Ad?) {
                if (isDebug()) {
                    logTag
                }
                onAdClick()
            }

            override fun onLoggingImpression(ad: Ad?) {
                if (isDebug()) {
                    logTag
                }
                // The SDK's impression callback is what marks the ad as shown, not the show call
                // itself.
                onShown()
            }

            override fun onRewardedVideoClosed() {
                if (isDebug()) {
                    logTag
                }
                close()
            }

            override fun onRewardedVideoCompleted() {
                if (isDebug()) {
                    logTag
                }
                // The reward is reported when the video completes, independent of the later close
                // callback.
                onRewardEarned("", 1)
            }

        }).build())
    }

    override fun show() {
        val ad = loadedObject
        if (ad !is RewardedVideoAd) {
            return
        }
        if (!isShowing && isValid && state == STATE_LOADED) {
            runOnMainThread {
                val fullScreenShow = ad.buildShowAdConfig().build()
                try {
                    ad.show(fullScreenShow)
                } catch (e: Exception) {
                    e.printStackTrace()
                    destroyAd()
                }
            }
            // Set right after posting, before the ad is on screen, so a second show call made in
            // between is ignored.
            isShowing = true
        }
    }
}
