package unnamed

import android.app.Activity

/**
 * An ad source that can show an interstitial before an action runs; the gallery asks it first and
 * runs the action itself when none is shown.
 */
interface NativeApiManager {
    /**
     * True when an interstitial is shown; the runnable then runs once it closes.
     */
    fun showInterstitial(activity: Activity, runnable: Runnable, placement: String): Boolean

    fun destroy()
}
