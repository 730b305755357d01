/*
 * Loads a MoPub banner for the unit id and exposes it as a view ad. startLoad checks the unit and
 * waits for AdSdkManager initialization. buildBannerView then creates the MoPubView, attaches a
 * listener and starts loading. The listener reports success or failure to the base class, which
 * keeps the loaded view. Registering the view marks it shown, unregistering closes it, and
 * destroyObject tears it down.
 */
package unnamed

import android.content.Context
import android.view.View
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.mopub.network.AdResponse

class MoPubBannerAdapter(context: Context,
                         private val mopubOptions: AdSdkManager.RequestOptions) :
  BaseAd(mopubOptions), BannerViewAd {
  private val logTag = MoPubBannerAdapter::class.java.name
  private val appContext: Context = context.applicationContext
  private var baseAdClassName: String? = null

  var clickUrl: String? = null
    set(value) {
      field = value
    }

  /**
   * A null timeout leaves the base class value unchanged.
   */
  init {
    mopubOptions.timeout?.let {
      timeout = it.toLong()
    }
  }

  override fun startLoad() {
    val unitId = unitId
    if (unitId.isNullOrEmpty()) {
      onLoadError("unit is null")
      return
    }
    // The banner is built only inside the init-finished callback, so loading starts after
    // initialization.
    AdSdkManager.init(appContext, unitId, object : SdkInitializationListener {
      override fun onInitializationFinished() {
        buildBannerView(unitId)
      }
    })
  }

  /**
   * Null unless the loaded object is a MoPubView.
   */
  override fun getView(): View? {
    val o = loadedObject
    return if (o is MoPubView) o else null
  }

  override fun registerView(parentView: View, clickableView: View?,
                            clickableViews: List<View>?,
                            viewBinder: AdViewBinder?) {
    super.registerView(parentView, clickableView, clickableViews, viewBinder)
    // Registering counts as showing, so onShown runs after the base registration.
    onShown()
  }

  override val type: Int
    get() = 30

  override val extra: String?
    get() = baseAdClassName

  /**
   * Both supertypes supply this member, so the BannerViewAd version is picked explicitly. The same
   * holds for priorityLevel.
   */
  override val fallbackId: Int?
    get() = super<BannerViewAd>.fallbackId

  override val priorityLevel: Int?
    get() = super<BannerViewAd>.priorityLevel

  /**
   * Removes the view from its parent, clears its listener, then destroys it. Null and other types
   * are ignored.
   */
  override fun destroyObject(o: Any?) {
    if (o != null && o is MoPubView) {
      o.removeSelf()
      o.apply {
        bannerAdListener = null
        destroy()
      }
    }
  }

  override fun unregisterView() {
    super.unregisterView()
    close()
  }

  private fun buildBannerView(unitId: String) {
    // The view is built from the application context, not the caller's.
    val mopubView = MoPubView(appContext)
    if (isDebug()) {
      mopubView.setTesting(true)
    }
    mopubView.setAdUnitId(unitId)
    mopubView.setBannerAdListener(object : MoPubView.BannerAdListener {
      fun getAdTimeoutMillis(response: AdResponse?, mopubType: Int?): Long? {
        return mopubOptions.expiryTime
      }

      override fun onBannerClicked(adView: MoPubView) {
        onAdClick()
      }

      override fun onBannerCollapsed(adView: MoPubView) {
      }

      override fun onBannerExpanded(adView: MoPubView) {
      }

      override fun onBannerFailed(adView: MoPubView, error: MoPubErrorCode?) {
        // Failures count only before the ad has loaded. For example, a failure arriving in
        // STATE_SHOWN changes nothing. Before that, the view is torn down and the error text, or
        // "unknown" for a null code, goes to onLoadError.
        if ((state != STATE_LOADED && state != STATE_SHOWN && state != STATE_CLICKED && state != STATE_CLOSED)) {
          val errorMessage = if (error != null) error.toString() else "unknown"
          mopubView.bannerAdListener = null
          mopubView.destroy()
          onLoadError(errorMessage)
        }
      }

      override fun onBannerLoaded(adView: MoPubView) {
        // The same guard stops a later loaded callback from calling onLoaded again once the ad has
        // loaded or moved past that state.
        if (state != STATE_LOADED && state != STATE_SHOWN && state != STATE_CLICKED && state != STATE_CLOSED) {
          onLoaded(mopubView)
        }
      }

      fun onInsideLoad(response: AdResponse?) {
        if (isDebug()) {
          val baseClassName = response?.baseAdClassName
          val serverExtras = response?.serverExtras
          val message = "inside load: baseClassName: " + baseClassName + ", " +
            serverExtras?.entries?.map { "${it.key}=${it.value}" }?.joinToString()
          val logTag = logTag
          message
        }
      }

      fun onInsideLoadFail(response: AdResponse?, error: MoPubErrorCode?) {
        if (isDebug()) {
          val baseClassName = response?.baseAdClassName
          val serverExtras = response?.serverExtras

          val message = "inside load fail: baseClassName: " + baseClassName + ", " + error
          val logTag = logTag
          message
        }
      }

      // Stores the reported class name for extra. A null name keeps any earlier value.
      fun onInsideLoaded(response: AdResponse?) {
        val familyName = response?.baseAdClassName

        familyName?.let {
          baseAdClassName = it
        }
        if (isDebug()) {
          val serverExtras = response?.serverExtras

          val message = "inside loaded: baseClassName: " + familyName
          val logTag = logTag
          message
        }
      }
    })
    // The outcome arrives only through the listener above.
    mopubView.loadAd()
  }
}
