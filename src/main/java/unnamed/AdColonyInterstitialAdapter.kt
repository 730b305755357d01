package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.ui.activity.Splash2Activity

class AdColonyInterstitialAdapter(context: Context,
                                  private val adOption: AdColonyManager.AdColonyOption)
  : BaseAd(adOption), AdDisplay {

  private val logTag = AdColonyInterstitialAdapter::class.java.name
  // Contexts that are not activities are replaced by the splash activity's context
  private val context = if (context is Activity) context else Splash2Activity.fallbackContext()

  override fun startLoad() {
    // A failed init reports through onLoadError and never registers the listener, so no SDK callback
    // follows for this load.
    if (!AdColonyManager.initAdColony(context, adOption.appId, unitId)) {
      onLoadError("init fail")
      return
    }
    val listener = object : com.adcolony.sdk.AdColonyInterstitialListener() {

      override fun onRequestFilled(interstitial: com.adcolony.sdk.AdColonyInterstitial?) {
        if (isDebug()) {
        }
        // A null object is ignored here, so onLoaded only ever receives a non-null instance.
        interstitial?.let {
          onLoaded(it)
        }
      }

      override fun onExpiring(interstitial: com.adcolony.sdk.AdColonyInterstitial?) {
        if (isDebug()) {
        }
      }

      override fun onLeftApplication(interstitial: com.adcolony.sdk.AdColonyInterstitial?) {
        if (isDebug()) {
        }
      }

      override fun onClicked(interstitial: com.adcolony.sdk.AdColonyInterstitial?) {
        if (isDebug()) {
        }
        onAdClick()
      }

      override fun onAudioStopped(interstitial: com.adcolony.sdk.AdColonyInterstitial?) {
        if (isDebug()) {
        }
      }

      override fun onOpened(interstitial: com.adcolony.sdk.AdColonyInterstitial?) {
        if (isDebug()) {
        }
        interstitial?.let {
          this@AdColonyInterstitialAdapter.onShown()
        }
      }

      override fun onClosed(interstitial: com.adcolony.sdk.AdColonyInterstitial?) {
        if (isDebug()) {
        }
        // This callback both closes and releases the ad. A throw during show also calls destroyAd.
        close()
        destroyAd()
      }

      override fun onRequestNotFilled(zoneID: com.adcolony.sdk.AdColonyZone?) {
        if (isDebug()) {
        }
        onLoadError("no filled")
      }

      override fun onIAPEvent(interstitial: com.adcolony.sdk.AdColonyInterstitial?, creativeID: String?, reward: Int) {
        if (isDebug()) {
        }
      }

      override fun onAudioStarted(interstitial: com.adcolony.sdk.AdColonyInterstitial?) {
        if (isDebug()) {
        }
      }
    }

    val options = com.adcolony.sdk.AdColonyAdOptions()
    // Not null here: initAdColony already returned false for a null unitId.
    com.adcolony.sdk.AdColony.requestInterstitial(unitId!!, listener, options)
  }

  override val type: Int
    get() = 71

  override fun bindActivity(activity: Activity) {
    super<AdDisplay>.bindActivity(activity)
  }

  /**
   * Only AdColonyInterstitial instances are released. Null and other types are left untouched.
   */
  override fun destroyObject(o: Any?) {
    if (o is com.adcolony.sdk.AdColonyInterstitial) {
      o.destroy()
    }
  }

  override fun show() {
    val interstitial = loadedObject
    // The call is dropped silently unless an AdColonyInterstitial is loaded and state is exactly 3.
    if (interstitial is com.adcolony.sdk.AdColonyInterstitial && state == STATE_LOADED) {
      runOnMainThread {
        trackEvent(unitId, "callshow")
        runWhenForeground(context, Runnable {
          // A throw is reported and the ad is destroyed rather than propagated.
          try {
            interstitial.show()
          } catch (e: Exception) {
            e.printStackTrace()
            reportError(unitId, "show error:" + e.message)
            destroyAd()
          }
        })
      }
    }
  }
}
