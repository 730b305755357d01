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
    // A failed init reports through onError2 and never registers the listener, so no SDK callback
    // follows for this load.
    if (!AdColonyManager.initAdColony(context, adOption.appId, unitId)) {
      onError2("init fail")
      return
    }
    val listener = object : com.adcolony.sdk.Z() {

      override fun C(interstitial: com.adcolony.sdk.D?) {
        if (isDebug()) {
        }
        // A null object is ignored here, so onLoaded only ever receives a non-null instance.
        interstitial?.let {
          onLoaded(it)
        }
      }

      override fun R(interstitial: com.adcolony.sdk.D?) {
        if (isDebug()) {
        }
      }

      override fun u(interstitial: com.adcolony.sdk.D?) {
        if (isDebug()) {
        }
      }

      override fun B(interstitial: com.adcolony.sdk.D?) {
        if (isDebug()) {
        }
        onClick2()
      }

      override fun W(interstitial: com.adcolony.sdk.D?) {
        if (isDebug()) {
        }
      }

      override fun p(interstitial: com.adcolony.sdk.D?) {
        if (isDebug()) {
        }
        interstitial?.let {
          this@AdColonyInterstitialAdapter.show3()
        }
      }

      override fun h(interstitial: com.adcolony.sdk.D?) {
        if (isDebug()) {
        }
        // This callback both closes and releases the ad. A throw during show also calls destroy3.
        close()
        destroy3()
      }

      override fun D(zoneID: com.adcolony.sdk.S?) {
        if (isDebug()) {
        }
        onError2("no filled")
      }

      override fun o(interstitial: com.adcolony.sdk.D?, creativeID: String?, reward: Int) {
        if (isDebug()) {
        }
      }

      override fun l(interstitial: com.adcolony.sdk.D?) {
        if (isDebug()) {
        }
      }
    }

    val options = com.adcolony.sdk.W()
    // Not null here: initAdColony already returned false for a null unitId.
    com.adcolony.sdk.l.g(unitId!!, listener, options)
  }

  override val type: Int
    get() = 71

  override fun bindActivity(activity: Activity) {
    super<AdDisplay>.bindActivity(activity)
  }

  /**
   * Only D instances are released. Null and other types are left untouched.
   */
  override fun destroyObject(o: Any?) {
    if (o is com.adcolony.sdk.D) {
      o.G()
    }
  }

  override fun show() {
    val interstitial = loadedObject
    // The call is dropped silently unless a D is loaded and state is exactly 3.
    if (interstitial is com.adcolony.sdk.D && state == 3) {
      runOnMainThread {
        trackEvent(unitId, "callshow")
        runWhenForeground(context, Runnable {
          // A throw is reported and the ad is destroyed rather than propagated.
          try {
            interstitial.xw()
          } catch (e: Exception) {
            e.printStackTrace()
            reportError(unitId, "show error:" + e.message)
            destroy3()
          }
        })
      }
    }
  }
}
