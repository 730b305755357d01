/*
 * Configures the AdColony SDK and supplies the factory that turns view types into AdColony ad
 * adapters. Callers reach the factory through getAdapterFactory. The app key set through setAppKey
 * goes into every option the factory builds from scratch. The adapters it creates call
 * initAdColony before requesting ads. getTypeIds and createAd use the same type numbers, so a view
 * type resolves to type ids that createAd then builds into adapters.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyInterstitialActivity
import com.android.absbase.utils.DebugUtils

object AdColonyManager {
  private val logTag = AdColonyManager::class.java.name
  private val debugMode = DebugUtils.isDebuggable() || FeatureGate.isEnabled()

  /**
   * Returns false for a null or empty appId, for a null zoneId (an empty one passes) or when
   * configure throws. A context that is neither an Activity nor an Application skips configure but
   * still returns true.
   */
  fun initAdColony(context: Context, appId: String?, zoneId: String?): Boolean {
    if (appId.isNullOrEmpty()) {
      if (debugMode) {
      }
      return false
    }
    if (zoneId == null) {
      if (debugMode) {
      }
      return false
    }
    try {
      when (context) {
        is Activity -> {
          com.adcolony.sdk.AdColony.configure(context, appId, zoneId)
        }
        is Application -> {
          com.adcolony.sdk.AdColony.configure(context, appId, zoneId)
        }
      }
      return true
    } catch (e: Exception) {
      if (debugMode) {
        val message = "AdColony init error:" + e.message
        e.printStackTrace()
      }
      return false
    }
  }

  class AdColonyOption(val appId: String?, enabled: Boolean = false) : AdOptions(enabled)

  private val adapterFactory: AdAdapterFactory = object : AdAdapterFactory {
    val options: AdOptions? = null

    override fun getDefaultOptions(): AdOptions =
      AdColonyOption(appId)

    override fun getName(): String = "a7"

    var appId: String? = null
    override fun getAppKey() = appId
    override fun setAppKey(appKey: String?) {
      appId = appKey
    }

    /**
     * Unknown view types give null and 1000 gives all four ids. For example, 4 gives [71], which
     * createAd builds as an AdColonyInterstitialAdapter.
     */
    override fun getTypeIds(viewType: Int): Array<Int>? {
      var allTypes: Array<Int>? = null
      when (viewType) {
        1 -> {
          allTypes = arrayOf(70)
        }
        3 -> {
          allTypes = arrayOf(74)
        }
        4 -> {
          allTypes = arrayOf(71)
        }
        5 -> {
          allTypes = arrayOf(73)
        }
        1000 -> {
          allTypes = arrayOf(70, 74, 71, 73)
        }
        else -> {
        }
      }
      return allTypes
    }

    override fun createAd(viewType: Int, context: Context, adOptions: AdOptions?): BaseAd? {
      // An AdColonyOption passes through unchanged. Any other options are rebuilt as an
      // AdColonyOption holding the factory's appId and the same enabled flag, then copied from the
      // original. A null opt yields the factory appId with enabled false.
      val opt: AdOptions? = adOptions ?: options
      var finalOpt: AdColonyOption?
      if (opt is AdColonyOption) {
        finalOpt = opt
      } else {
        finalOpt = AdColonyOption(
          appId,
          enabled = opt?.isEnabled ?: false
        )

        if (opt != null) {
          finalOpt.copyFrom(opt)
        }
      }

      var ad: BaseAd? = null

      // A type not listed here leaves ad null, so null is returned.
      when (viewType) {
        73 -> {
          ad = AdColonyRewardedAd(context, finalOpt)
        }
        70 -> {
          ad = AdColonySizedBannerAd(context, finalOpt, AdColonyAdSize.BANNER)
        }
        74 -> {
          ad = AdColonyBannerAd(context, finalOpt)
        }
        71 -> {
          ad = AdColonyInterstitialAdapter(context, finalOpt)
        }
      }
      return ad
    }

    override fun belongsTo(activity: Activity?): Boolean {
      return isInterstitialActivity(activity)
    }

    override fun prepare() {
    }
  }

  fun getAdapterFactory(): AdAdapterFactory = adapterFactory

  fun isInterstitialActivity(activity: Activity?): Boolean {
    return activity is AdColonyInterstitialActivity
  }
}
