package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import com.smaato.soma.AdType
import com.smaato.soma.B
import com.smaato.soma.ErrorCode
import com.smaato.soma.HW
import com.smaato.soma.h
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
    // Replaced only by a successful NATIVE response in o; error or non-native responses leave the
    // previous pair in place.
    private var response: HW? = null
    private var request: B? = null
    private var listener: h? = null

  /**
   * @return the native ad of the last native response, or null.
   */
  fun currentNativeAd(): NativeAdData? {
    return response?.nativeAd
  }

  // Kept so o can check whether the listener is a ClickInterceptor.
  override fun VD(listener: h) {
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
    super.o(request, response)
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

  override fun o(request: B?, response: HW?) {
    if (response != null && response.errorCode === ErrorCode.NO_ERROR) {
      if (response.l() === AdType.NATIVE) {
        this.request = request
        this.response = response
        val listener = this.listener
        if (listener is SmaatoNativeAd.ClickInterceptor) {
          // Returning true skips super.o, but the response stays stored for a later renderAd.
          if (listener.handleResponse(request, response)) return
        }
      }
    }
    super.o(request, response)
  }

  override fun ru() {
    // Afterwards currentNativeAd returns null and renderAd passes nulls.
    super.ru()
    listener = null
    request = null
    response = null
  }

  override fun vH(response: HW?) {
    try {
      super.vH(response)
    } catch (e: Exception) {
    }

  }

  /**
   * Listener that may consume a native response before the default handling.
   */
  interface ClickInterceptor : h {
      fun handleResponse(event: B?, response: HW): Boolean
  }
}
