/*
 * Wraps MoPub rewarded video as a BaseAd of type 33. startLoad checks the unit id and initializes
 * the SDK through AdSdkManager. Only once that finishes does setupListenerAndLoad register the
 * listener and load the video, or reuse one that is already cached. Listener callbacks map SDK
 * events onto onLoaded, onLoadError, onShown, onRewardEarned and close. show and bindActivity play
 * the video only when the SDK holds one for the unit and state is STATE_LOADED.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.ui.activity.Splash2Activity
import com.android.absbase.utils.AdaptiveRunnable
import com.mopub.common.MoPubReward
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideoManager
import com.mopub.mobileads.MoPubRewardedVideos

class MopubRewardedVideo(private val context: Context, private val options: AdSdkManager.RequestOptions) : BaseAd(options),
    RewardedAdDisplay {

    private val logTag: String = MopubRewardedVideo::class.java.name

    init {
        // A null timeout leaves BaseAd's own timeout untouched.
        options.timeout?.also {
            setTimeout(it.toInt())
        }
    }

    /**
     * The listener is registered through a static SDK call, so it is cleared here with null.
     */
    override fun destroyObject(obj: Any?) {
        MoPubRewardedVideos.setRewardedVideoListener(null)
    }

    override val type: Int
        get() = 33

    /**
     * Must run after SDK initialization; the listener is set before any load so that load
     * callbacks are not missed.
     */
    private fun setupListenerAndLoad(unitId: String) {
        MoPubRewardedVideos.setRewardedVideoListener(object : MoPubRewardedVideoListener {
            override fun onRewardedVideoStarted(adUnitId: String) {
                if (isDebug()) {
                    logTag to "video started: $adUnitId"
                }
                onShown()
            }

            // Playback errors are not reported to BaseAd; only the shown, closed, reward, load and
            // load-failure events drive state.
            override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
                if (isDebug()) {
                    logTag to "playback error: $adUnitId, $errorCode"
                }
            }

            override fun onRewardedVideoClosed(adUnitId: String) {
                if (isDebug()) {
                    logTag to "closed: $adUnitId"
                }
                close()
            }

            override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
                if (isDebug()) {
                    logTag to "video completed: $adUnitIds, $reward"
                }
                onRewardEarned(reward.label, reward.amount)
            }

            override fun onRewardedVideoLoadSuccess(adUnitId: String) {
                if (isDebug()) {
                    logTag to "load success: $adUnitId"
                }
                onLoaded(this@MopubRewardedVideo)
            }

            override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
                if (isDebug()) {
                    logTag to "load failure: $adUnitId, $errorCode"
                }
                onLoadError(errorCode.toString())
            }

            override fun onRewardedVideoClicked(adUnitId: String) {
                if (isDebug()) {
                    logTag to "clicked: $adUnitId"
                }
            }
        })
        // A video the SDK already holds for this unit is reported as loaded without a new request.
        if (MoPubRewardedVideos.hasRewardedVideo(unitId)) {
            onLoaded(this)
        } else {
            MoPubRewardedVideos.loadRewardedVideo(unitId)
        }
    }

    override fun startLoad() {
        val unitId = unitId
        // A missing unit id fails before the SDK is touched.
        if (unitId.isNullOrEmpty()) {
            onLoadError("unit is null")
            return
        }

        // Initialization needs an Activity, so a non-Activity context falls back to
        // Splash2Activity.fallbackActivity.
        AdSdkManager.init(
                if (context is Activity) context else Splash2Activity.fallbackActivity,
                unitId,
                object : SdkInitializationListener {
                    override fun onInitializationFinished() = setupListenerAndLoad(unitId)
                })
    }

    override fun bindActivity(activity: Activity) {
        val u = unitId
        // If either check fails, the call does nothing and reports nothing.
        if (u != null && MoPubRewardedVideos.hasRewardedVideo(u)) {
            if (state == STATE_LOADED) {
                runOnMainThread(ShowVideoRunnable(u, activity))
            }
        }
    }

    override fun show() {
        bindActivity(context as? Activity ?: Splash2Activity.fallbackActivity)
    }

    /**
     * Runs on the main thread: it tracks "callshow", then posts the actual show through
     * AdaptiveRunnable.
     */
    private inner class ShowVideoRunnable(private val unitId: String, private val activity: Activity) : Runnable {
        override fun run() {
            trackEvent(unitId, "callshow")
            AdaptiveRunnable.post(ActivityShowRunnable())
        }

        private inner class ActivityShowRunnable : Runnable {
            override fun run() {
                try {
                    // The SDK is pointed at the given activity before showing. Any exception is
                    // reported with the unit id, and the ad is then destroyed.
                    MoPubRewardedVideoManager.updateActivity(activity)
                    MoPubRewardedVideos.showRewardedVideo(unitId)
                } catch (e: Exception) {
                    e.logException()
                    reportError(unitId, "show error:" + e.message)
                    destroyAd()
                }
            }
        }

    }

}
