/*
 * Loads an interstitial by taking a URL from FunAdInterstitialManager and checking its show
 * condition, then registers itself for activity lifecycle callbacks. show opens that URL, either
 * with AppUtils.openUrl or by starting FunAdInterstitial. The callbacks watch for the
 * FunAdInterstitial activity that carries the same URL: its resume reports the show, and its
 * destroy closes and destroys the ad. startLoad must succeed before show, because url stays empty
 * until then, and destroyObject undoes the registration.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.android.absbase.ui.activity.FunAdInterstitial
import com.android.absbase.utils.AppUtils

class InterstitialAdHolder(context: Context, private val options: FunAdInterstitialManager.FunAdOptions?) :
    BaseAd(options), Application.ActivityLifecycleCallbacks, AdDisplay {

    private val tag = javaClass.name
    private var appContext: Context = context.applicationContext
    private var url = ""
    private var firstResumed: Boolean = false

    /**
     * The placement goes to the manager before any load, and startLoad later reads the URL back
     * from that manager.
     */
    init {
        FunAdInterstitialManager.setUrl(options?.getPlacement())
    }

    override val type: Int
        get() = 131

    override fun destroyObject(adObject: Any?) {
        (appContext.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(this)
    }

    /**
     * Either failed check reports through onLoadError and returns before url is set or callbacks
     * are registered.
     */
    override fun startLoad() {
        val ad = FunAdInterstitialManager.getUrl()
        if (ad.isNullOrEmpty()) {
            onLoadError("url is null")
            return
        }

        val codeMsg = FunAdInterstitialManager.checkShowCondition()
        if (!codeMsg.first) {
            onLoadError("unsupport: ${codeMsg.second}")
            return
        }

        url = ad
        (appContext.applicationContext as? Application)?.registerActivityLifecycleCallbacks(this)

        onLoaded(this)
    }

    /**
     * An empty unitId is loaded as the literal "null", and the empty id is then set back on the
     * unit.
     */
    override fun loadUnit(unitId: String) {
        if (TextUtils.isEmpty(unitId)) {
            super.loadUnit("null")
            setUnitId(unitId)
            return
        }
        super.loadUnit(unitId)
    }


    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is FunAdInterstitial && activity.url == url) {
            close()
            destroyAd()
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is FunAdInterstitial && activity.url == url) {
            // The show is recorded once per ad, while onShown runs on every resume.
            if (!firstResumed) {
                firstResumed = true
                FunAdInterstitialManager.recordShow()
            }
            onShown()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * The open happens on the main thread once the app is in the foreground; any exception there
     * reports an error and destroys the ad.
     */
    override fun show() {
        if (url.isNullOrEmpty()) {
            reportError(unitId, "show error: no ready to show")
            return
        }

        runOnMainThread {
            trackEvent(unitId, "callshow")
            runWhenForeground(appContext) {
                try {
                    if (FunAdInterstitialManager.isAdEnabled()) {
                        AppUtils.openUrl(appContext, url, newTask = false)
                    } else {
                        FunAdInterstitial.start(appContext, url, FunAdInterstitialManager.getPlacementLimit())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    reportError(unitId, "show error:" + e.message)
                    destroyAd()
                }
            }
        }
    }
}
