package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Interstitial shown before the makeup screen's share continues. No ad is loaded here, so the
 * callback runs straight away.
 */
class AdHelper {
    private var showType = 0

    fun setShowType(type: Int) {
        showType = type
    }

    fun load() {}

    fun show(activity: Activity, callback: Runnable?, from: String) {
        if (callback != null) Handler(Looper.getMainLooper()).post(callback)
    }

    fun destroy() {}
}
