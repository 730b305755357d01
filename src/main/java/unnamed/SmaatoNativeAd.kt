package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import com.smaato.soma.AdDownloaderInterface
import com.smaato.soma.AdListenerInterface
import com.smaato.soma.AdType
import com.smaato.soma.ErrorCode
import com.smaato.soma.ReceivedBannerInterface
import com.smaato.soma.nativead.NativeAd
import com.smaato.soma.nativead.NativeAdData

/**
 * Smaato native ad that keeps the last native response and lets a listener consume it.
 */
class SmaatoNativeAd
/**
 * See [NativeAd.NativeAd].
 */
(
  private val context: Context
) : NativeAd(context) {
    // Replaced only by a successful NATIVE response in onReceiveAd; error or non-native responses
    // leave the previous pair in place.
    private var response: ReceivedBannerInterface? = null
    private var request: AdDownloaderInterface? = null
    private var listener: AdListenerInterface? = null

  /**
   * @return the native ad of the last native response, or null.
   */
  fun currentNativeAd(): NativeAdData? {
    return response?.nativeAd
  }

  // Kept so onReceiveAd can check whether the listener is a ClickInterceptor.
  override fun VD(listener: AdListenerInterface) {
    super.VD(listener)
    this.listener = listener
  }

  /**
   * Reports the click to the native ad's click trackers and forwards it to [NM].
   */
  fun handleClick(view: View? = null) {
      // Click trackers fire only while a native response is stored; NM is called either way.
      val nativeAd = currentNativeAd()
      if (nativeAd != null)
          com.smaato.soma.W.W(nativeAd.clickTrackers, context)
    NM(view)
  }

  fun renderAd() {
    super.onReceiveAd(request, response)
  }

  // A null view binds nothing. A non-TextView view gets the click listener but not the
  // call-to-action text.
  fun bindClickView(view: View?) {
    if (view != null) {
      val nativeAd = currentNativeAd()
      if (nativeAd != null) {
        val s = nativeAd.callToAction
        (view as? TextView)?.text = s
      }
      view.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
          handleClick(view)
        }
      })
    }
  }

  override fun onReceiveAd(request: AdDownloaderInterface?, response: ReceivedBannerInterface?) {
    if (response != null && response.errorCode === ErrorCode.NO_ERROR) {
      if (response.adType === AdType.NATIVE) {
        this.request = request
        this.response = response
        val listener = this.listener
        if (listener is SmaatoNativeAd.ClickInterceptor) {
          // Returning true skips super.onReceiveAd, but the response stays stored for a later
          // renderAd.
          if (listener.handleResponse(request, response)) return
        }
      }
    }
    super.onReceiveAd(request, response)
  }

  override fun ru() {
    // Afterwards currentNativeAd returns null and renderAd passes nulls.
    super.ru()
    listener = null
    request = null
    response = null
  }

  override fun vH(response: ReceivedBannerInterface?) {
    try {
      super.vH(response)
    } catch (e: Exception) {
    }

  }

  /**
   * Listener that may consume a native response before the default handling.
   */
  interface ClickInterceptor : AdListenerInterface {
      fun handleResponse(event: AdDownloaderInterface?, response: ReceivedBannerInterface): Boolean
  }
}
