package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.ui.activity.Splash2Activity
import com.smaato.soma.video.RewardedVideo
import com.smaato.soma.video.RewardedVideoListener

class RewardedVideoAdapter(context: Context, options: SmaatoAdsHelper.AdRequestConfig) :
    BaseAd(options),
    RewardedAdDisplay {

  private val requestConfig = options

  private val className: String = RewardedVideoAdapter::class.java.name

  private var context: Context = context.applicationContext

  private var rewardedVideo: RewardedVideo? = null

  private fun getRewardedVideo(): RewardedVideo? {
    return rewardedVideo
  }

  /**
   * Ignores ret and clears the field, so show() and any runnable already posted see null
   * afterwards.
   */
  override fun destroyObject(ret: Any?) {
    rewardedVideo?.destroy()
    rewardedVideo = null
  }

  override fun startLoad() {
    val pubId = requestConfig.getPublisherId()
    // parsedValue of -1L means no publisher id. unitId must also parse through
    // SmaatoAdsHelper.parseLong, otherwise loading stops with an error.
    if (pubId == -1L) {
      onLoadError("not publisherId")
      return
    }
    val adSpaceId = SmaatoAdsHelper.parseLong(unitId)
    if (adSpaceId == null) {
      onLoadError("unitId not long")
      return
    }
    rewardedVideo = RewardedVideo(if (context is Activity) context else Splash2Activity.fallbackContext).apply {
      getAdSettings().setPublisherId(pubId)
      getAdSettings().setAdspaceId(adSpaceId)
      setAutoCloseDuration(10)
      // The listener is set inside apply, before rewardedVideo?.asyncLoadNewBanner() runs at the end of startLoad.
      setRewardedVideoListener(object : RewardedVideoListener {
        override fun onFailedToLoadAd() {
          onLoadError("Failed To Load Ad")
        }

        override fun onWillOpenLandingPage() {
          onAdClick()
        }

        override fun onRewardedVideoStarted() {
        }

        override fun onWillShow() {
          onShown()
        }

        override fun onFirstQuartileReached() {
        }

        override fun onRewardedVideoCompleted() {
          // Completion is reported as a reward with an empty type and an amount of 1.
          onRewardEarned("", 1)
        }

        override fun onWillClose() {
          close()
        }

        override fun onReadyToShow() {
          // The adapter itself is passed as the loaded object, not the SDK instance.
          onLoaded(this@RewardedVideoAdapter)
        }

        override fun onSecondQuartileReached() {
        }

        override fun onThirdQuartileReached() {
        }

      })
    }

    rewardedVideo?.asyncLoadNewBanner()
  }

  override val type: Int get() = 115

  override fun bindActivity(activity: Activity) {
    super<RewardedAdDisplay>.bindActivity(activity)
  }

  override fun show() {
    // Acts only when isVideoPlayable() returns true. A null rewardedVideo skips showing.
    if (rewardedVideo?.isVideoPlayable() == true) {
      runOnMainThread(object : Runnable {
        override fun run() {
          try {
            // Re-reads the field when the runnable runs, because destroyObject may have cleared it
            // after posting. Any exception is printed and followed by destroyAd().
            getRewardedVideo()?.show()
          } catch (e: Exception) {
            e.printStackTrace()
            destroyAd()
          }
        }

      })
    }
  }
}
