/*
 * Queries the Play Install Referrer service once per initialize and logs the connection state, the
 * install time (once) and the referrer's parameters. It also stores the referrer string in shared
 * prefs. logReferrerParams lets the TrackerCallback re-evaluate its result with the new referrer
 * and logs how its code/source pair changed. After each setup result, a one-time attribution event
 * is posted and the client is disconnected. track maps referrer parameters to a (code, source)
 * pair.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.SharedPrefs
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import unnamed.AdTracker.TrackerCallback
import unnamed.AdTracker.TrackerFactory
import java.util.HashMap

/**
 * Reads the Play install referrer, reports it and derives the install source from its parameters.
 */
class InstallReferrerTracker : AdTracker {

    /**
     * Set in startConnection and nulled by disconnect.
     */
    private var referrerClient: InstallReferrerClient? = null
    /**
     * Set in initialize; when null, logReferrerParams skips the before/after comparison.
     */
    private var callback: TrackerCallback? = null


    private fun logReferrerParams(referrer: String?) {
        if (DebugUtils.isDebug()) {
            val message = "installReferrer" + "：" + referrer
        }

        val map = AdTracker.parseParams(referrer)
        val callback = this.callback
        if (callback != null) {
            // The result is captured before onEvent and again after it. Old (0, "a") and new (99,
            // "b") log diff "a=b" with difftype "0=99", plus an "asotob" event because the code
            // left 0.
            val pair = callback.getResult()
            val oldcode = pair.first
            val oldparam = pair.second
            callback.onEvent(referrer ?: "", map, true)
            val pair1 = callback.getResult()
            val param = pair1.second
            val code = pair1.first
            Analytics.logEvent("asinstallref_diff", "diff", "$oldparam=$param", "difftype", "$oldcode=$code")
            if (oldcode == 0 && code != 0) {
                Analytics.logEvent("asotob", "diff", "$oldparam=$param", "difftype", "$oldcode=$code")
            } else if (oldcode != 0 && code == 0) {
                Analytics.logEvent("asbtoo", "diff", "$oldparam=$param", "difftype", "$oldcode=$code")
            }
        }

        try {
            val pairs = ArrayList<String>(map.entries.size)

            for (entry in map.entries) {
                // Values longer than 20 characters are logged as "XXX"; shorter ones pass as is.
                val value = if (entry.value.length > 20) "XXX" else entry.value
                pairs.add(entry.key + "=" + value)
            }

            // The pairs are joined with "&", such as "utm_source=x&gclid=XXX". Any exception while
            // building or logging is swallowed.
            val query = pairs.joinToString("&")
            Analytics.logEvent("asinstallref", "referrer", query)
        } catch (ignored: Exception) {
        }

    }

    private fun startConnection(context: Context) {
        // Create an instance of ReferrerClient.
        referrerClient = InstallReferrerClient.newBuilder(context).build()

        referrerClient?.startConnection(object : InstallReferrerStateListener {

            // The referrer is read whenever the client reports ready, whatever the response code.
            // The code only decides which state event is logged.
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                var installReferrer: ReferrerDetails? = null
                var errorInfo = responseCode.toString()
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established.
                        Analytics.logEvent("asinstallref", "state", "ok")
                    }

                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED ->
                        // API not available on the current Play Store app.
                        Analytics.logEvent("asinstallref", "state", "not_supported")

                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE ->
                        // Connection couldn't be established.
                        Analytics.logEvent("asinstallref", "state", "unavailable")
                    else ->
                        Analytics.logEvent("asinstallref", "state", "unknown")
                }
                try {
                    if (referrerClient != null && referrerClient?.isReady == true) {
                        installReferrer = referrerClient?.installReferrer
                    }
                } catch (e: Throwable) {
                    CrashReporter.report(e)
                    // A failed read appends the exception message to the response code, so code 0
                    // with message m gives "0:m" as retInfo.
                    errorInfo += (":" + e.message)
                }

                // Read before the new referrer is stored, so this holds the value saved by an
                // earlier callback, or null.
                val lastReferrer = SharedPrefs.createDefault().readString("IRP_ALREADY_RECORD_REFERRER", null)
                if (installReferrer != null) {
                    val referrerTimeStr = installReferrer!!.referrerClickTimestampSeconds
                    val timeStr = installReferrer!!.installBeginTimestampSeconds
                    try {
                        // The install time is converted from seconds to milliseconds and logged
                        // only while the "IRP_ALREADY_RECORD_TIME" flag is unset. The flag is then
                        // set, so the event fires once.
                        val `val` = formatDate(timeStr * 1000)
                        if (!SharedPrefs.createDefault().readBoolean("IRP_ALREADY_RECORD_TIME", false)) {
                            Analytics.logEvent("asinstalltime", "time", `val`)
                            SharedPrefs.createDefault().putBoolean2("IRP_ALREADY_RECORD_TIME", true)
                        }
                    } catch (ignored: Exception) {
                    }

                    val referrer = installReferrer!!.installReferrer
                    // An empty referrer is neither stored nor parsed.
                    if (!TextUtils.isEmpty(referrer)) {
                        SharedPrefs.createDefault().putString2("IRP_ALREADY_RECORD_REFERRER", referrer)
                        logReferrerParams(referrer)
                    }
                }

                // Posted even when no referrer was read, carrying errorInfo for the attribution
                // event.
                postReferrer(installReferrer, lastReferrer, errorInfo)

                // The connection is closed after each setup result, so the referrer is read once
                // per initialize.
                disconnect()
            }

            override fun onInstallReferrerServiceDisconnected() {
                disconnect()
            }

            private fun disconnect() {
                try {
                    referrerClient?.endConnection()
                } catch (e: Throwable) {
                    CrashReporter.report(e)
                }

                // Dropping the client lets isReady checks fail after disconnect.
                referrerClient = null
            }
        })
    }

    /**
     * Returns true as soon as any listed key is present; an empty map gives false.
     */
    private fun hasAdParams(map: Map<String, String>): Boolean {
        val params = arrayOf("advertising_id", "google_aid", "idfa", "clickid", "click_id", "mat_click_id", "mat_tracking_id",
                "adsplayload", "utm_term", "pid", "utm_campaign", "channel", "pcampaignid")
        var res = false
        for (param in params) {
            res = map.containsKey(param)
            if (res) {
                break
            }
        }

        return res
    }

    private fun saveGpAttribution(referrer: ReferrerDetails?, lastRef: String?, retInfo: String?) {
        // The prefs flag limits the attribution event to one send per install.
        if (SharedPrefs.createDefault().readBoolean("fun-service-gpattr-save", false)) {
            return
        }

        // AppHelper.getContext() must return an Application, or this cast throws.
        val app = AppHelper.getContext() as Application

        val json = HashMap<String, Any>()

        val gaid = AdTracker.fetchAdvertisingId(app).first
        // fetchAdvertisingId's first value is used, with "unknown" when it is null.
        json["gaid"] = gaid ?: "unknown"
        json["thirdpary"] = "gp"

        json["buyuserSource"]  =   BuyUserManager.getInstance().source ?: ""
        json["isBuyuser"]  =   BuyUserManager.getInstance().isBuyUser()


        val gpMap = HashMap<String, Any?>()
        if (referrer != null) {
            gpMap["installReferrer"] = referrer.installReferrer ?: ""
            gpMap["installBeginTimestampSeconds"] = referrer.installBeginTimestampSeconds
            gpMap["googlePlayInstantParam"] = referrer.googlePlayInstantParam
            gpMap["referrerClickTimestampSeconds"] = referrer.referrerClickTimestampSeconds
        }


        if (lastRef != null) {
            // prevReferrer is added only when a referrer was stored before this callback.
            gpMap["prevReferrer"] = lastRef
        }


        gpMap["retInfo"] = retInfo

        json["gp"] = gpMap

        // The flag is written before the event is logged.
        SharedPrefs.createDefault().putBoolean2("fun-service-gpattr-save", true)
        AnalyticsHelper.logEventWithParams(app, 2, json)
    }

    private fun postReferrer(referrer: ReferrerDetails?, lastRef: String?, retInfo: String?) {
        // saveGpAttribution is handed to AdaptiveRunnable with zero delay instead of running
        // directly in the referrer callback.
        AdaptiveRunnable.post(Runnable { saveGpAttribution(referrer, lastRef, retInfo) }, 0L, 2)
    }


    override fun formatDate(timeStr: Long): String {
        return super.formatDate(timeStr)
    }

    override fun initialize(context: Context, callback: TrackerCallback?) {
        this.callback = callback

        try {
            // Any error while connecting is reported to CrashReporter and not rethrown.
            startConnection(context)
        } catch (e: Throwable) {
            CrashReporter.report(e)
        }

    }

    /**
     * A non-empty utm_source wins: "google-play" with utm_medium "organic" gives (0,
     * "google-play"), and "fb" gives (99, "fb"). Next, campaignid or gclid gives (2,
     * "adwords_cid"). Then any listed ad key gives (99, "unknownbu"). Failing that, the first
     * non-empty media_source, utm_medium or agency gives (99, value). Anything else, including an
     * empty map, gives (-1, "unknown").
     */
    override fun track(referrer: String, params: Map<String, String>, default: Pair<Int, String>?): Pair<Int, String> {
        if (!params.isEmpty()) {
            val source = params["utm_source"]
            return if (!TextUtils.isEmpty(source)) {
                var code = 99
                if (TextUtils.equals("google-play", source) && TextUtils.equals(params["utm_medium"], "organic")) {
                    code = 0
                }
                Pair(code, source ?: "")
            } else if (!TextUtils.isEmpty(params["campaignid"]) || params.containsKey("gclid")) {
                Pair(2, "adwords_cid")
            } else {
                var code = 99
                var source = "unknown"
                if (!hasAdParams(params)) {
                    // nothing found in the fallback keys counts as unknown
                    code = -1
                    for (fallback in arrayOf("media_source", "utm_medium", "agency")) {
                        val f = params[fallback]
                        if (!TextUtils.isEmpty(f)) {
                            source = f ?: ""
                            code = 99
                            break
                        }
                    }
                } else {
                    source = "unknownbu"
                }

                Pair(code, source)
            }
        } else {
            return Pair(-1, "unknown")
        }
    }


    companion object {


        /**
         * Each create call returns a new, unconnected tracker; initialize must be called before it
         * reads the referrer.
         */
        val FACTORY: TrackerFactory<InstallReferrerTracker> = object : TrackerFactory<InstallReferrerTracker> {
            override fun create(context: Context): InstallReferrerTracker {
                return InstallReferrerTracker()
            }
        }
    }
}
