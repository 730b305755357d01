/*
 * Loads and shows an AdMob app open ad as a BaseAd with type 25 and a three-hour expiry. startLoad
 * requests a portrait ad for unitId and routes the result into onLoaded or onLoadError.
 * bindActivity proceeds only when the loaded object is an AppOpenAd that is valid and in
 * STATE_LOADED. It then moves to the main thread, waits through runWhenForeground, and lays an
 * AppOpenAdView over the activity. Closing the ad calls close(), and a failure while showing it
 * reports the error and calls destroyAd().
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.ui.activity.Splash2Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback
import com.google.android.gms.ads.appopen.AppOpenAdView

//admob app操作管理
class AppOpenAdManager(context: Context) : BaseAd(), AdDisplay {
    private val appContext: Context = context.applicationContext
    private val hostContext: Context = context
    /**
     * 10800000 ms is 3 hours (3 × 60 × 60 × 1000); getExpireMillis returns this value.
     */
    private var expiryMillis: Long = 10800000L

    override fun getExpireMillis() = expiryMillis
    private var appOpenAd: AppOpenAd? = null
    override val type: Int get() = 25

    /*
        loadedObject 返回的值   上面创建的广告对象
     */
    override fun destroyObject(loadedObject: Any?) {
        if (loadedObject is AppOpenAd) {
        }
        appOpenAd = null
    }

    override fun startLoad() {
        val builder = AdRequest.Builder()
        if (isDebug()) {
            AdsManager.configureTestDevices()
        }
        val adRequest = builder.build()
        // In debug builds, the load stops with an exception before any request is sent if the
        // device is not recognised as a test device after configureTestDevices.
        if (isDebug() && !adRequest.isTestDevice(appContext)) {
            throw RuntimeException("admob add test device faild....")
        }

        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAppOpenAdFailedToLoad(errorCode: Int) {
                onLoadError(AdsManager.getErrorMessage(errorCode))
            }

            override fun onAppOpenAdLoaded(rewardedInterstitialAd: AppOpenAd?) {
                // A null ad in the success callback is treated as a load failure, so onLoaded only
                // receives a non-null AppOpenAd.
                if (rewardedInterstitialAd == null) {
                    onLoadError("loaded but obj is null")
                    return
                }
                onLoaded(rewardedInterstitialAd)

            }
        }
        AppOpenAd.load(
            appContext,
            unitId,
            AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback
        )
    }

    //BaseAd中出来
    public override fun bindActivity(activity: Activity) {
        //admob 广告加载成功后，对象自行校验有效性
        val obj = loadedObject
        if (obj is AppOpenAd && isValid && state == STATE_LOADED) {
            runOnMainThread(Runnable {
                trackEvent(unitId, "callshow")
                runWhenReady(appContext) {
                    val byte = object : AppOpenAdPresentationCallback() {
                        override fun onAppOpenAdClosed() {
                            close()
                        }
                    }
                    try {
                        // This SDK version shows the ad in an AppOpenAdView laid over the activity.
                        val adView = AppOpenAdView(activity)
                        adView.setAppOpenAdPresentationCallback(byte)
                        adView.setAppOpenAd(obj as AppOpenAd)
                        // MATCH_PARENT in both dimensions makes the view cover the activity's
                        // content area, and onShown runs only if adding it threw nothing.
                        activity.addContentView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        onShown()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        reportError(unitId, "show error:" + e.message)
                        destroyAd()
                    }
                }
            })
        }
    }

    override fun show() {
        // as? yields null for a non-Activity context such as an application context, and that null
        // selects Splash2Activity.defaultActivity() instead.
        val activity = hostContext as? Activity ?: Splash2Activity.defaultActivity()
        bindActivity(activity)
    }

    fun runWhenReady(context: Context?, runnable: Runnable) {
        // This passes the given context and runnable unchanged to runWhenForeground.
        runWhenForeground(context, runnable)
    }
}
