/*
 * Singleton that collects analytics events, queues them on a background HandlerThread, adds device
 * details there and hands each entry to an ActionReporter for timed flushing. init must run first:
 * it stores the application context and short name, without which enqueueMessage and
 * fetchRemoteConfig throw "no init". report applies the debug offset, enqueueMessage copies the
 * map with dotted keys rewritten, stamps the time and posts message 1. handleMessage then fills
 * device fields into each data map and passes the entry to flushScheduler.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.android.absbase.utils.SharedPrefs
import com.android.absbase.utils.TimeUtils

object StatisticsReporter : Handler.Callback {

    /**
     * Optional; supplies a gaid through getEventName before the ad id lookup and receives
     * trackEvent calls.
     */
    private var callback: AnalyticsHelper.EventReporter? = null
    private var shortName: String? = null
    private lateinit var context: Context
    private var debug = false
    val tag = "ft_statistics"
    /**
     * The thread starts when the object is first touched, and handleMessage runs on its looper, so
     * the device lookups there stay off the caller's thread.
     */
    private val handlerThread = HandlerThread(tag).apply { start() }
    private val handler = Handler(handlerThread.looper, this)
    private val flushScheduler = ActionReporter()
    /**
     * Lazily filled caches; once non-null they are never looked up again.
     */
    private var gaid: String? = null
    private var appId: String? = null
    private var firstInstallTime: Long? = null

    private fun fetchGoogleAdId(): String? {
        return try {
            // Reflection lets this run when the ads identifier library is absent; any exception,
            // including ClassNotFoundException, yields null.
            val clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val info = clientClass.getDeclaredMethod("getAdvertisingIdInfo", Context::class.java)
                .invoke(null, AppHelper.getContext())
            val id = info.javaClass.getDeclaredMethod("getId").invoke(info)
            id as? String
        } catch (e: Exception) {
            null
        }
    }

    private fun loadGaid(): String? {
        // A null result is not cached, so the lookup is retried on the next message.
        var gaid: String? = this.gaid
        if (gaid == null) {
            val reporter = callback
            gaid = if (reporter != null) {
                reporter.getEventName(context) ?: fetchGoogleAdId()
            } else {
                fetchGoogleAdId()
            }
            this.gaid = gaid
        }
        return gaid
    }

    private fun applyConfig(config: ConfigResponse?) {
        val type = config?.type
        // Type 1 sets interval 0, type 2 uses the server interval in seconds (30 becomes 30000
        // ms), anything else, including a null config, leaves the interval as it was.
        val interval = when (type) {
            1 -> 0
            2 -> config!!.interval
            else -> null
        }
        if (interval != null) {
            this.flushScheduler.setReportInterval(interval.toInt() * 1000L)
        }
        // Runs whether or not the interval changed; init calls this with null to flush before the
        // remote config arrives.
        this.flushScheduler.triggerFlush()
    }

    private fun fetchRemoteConfig() {
        val shortName = shortName
        if (shortName == null || shortName.isEmpty()) {
            throw IllegalStateException("no init")
        }
        val message = AppVersionInfo(shortName, context.packageName, DeviceInfo.getVersionName(context), DeviceInfo.getVersionCode(context), 1)
        ParsedRequest("https://analytics.example:12345/api/userInfo/config/find", ConfigResponse::class.java)
            .setCallback(object : ResponseCallback<ConfigResponse> {
                override fun onSuccess(result: ValueListHolder<ConfigResponse>) {
                    val config = result.value
                    applyConfig(config)
                }

                // Errors are ignored, so the interval set earlier stays in force.
                override fun onError(msg: ErrorMessage?) {
                }
            })
            .addParams(message.toMap())
            .post()
    }

    private fun putFirstOpenTime(time: Long) {
        SharedPrefs.FACTORY.create().putLong2("APP_D_F_O_T_qweqwesd", time)
    }

    private fun readFirstOpenTime(): Long {
        // Returns -1 when no open time has been stored yet.
        return SharedPrefs.FACTORY.create().readLong("APP_D_F_O_T_qweqwesd", -1)
    }


    private fun enqueueMessage(what: Int, type: Int, map: HashMap<String, Any>, enabled: Boolean) {
        val sanitized = copyWithSanitizedKeys(map)
        // Stamped on the copy, so the caller's map is left unchanged.
        sanitized["triggerTimeMillis"] = System.currentTimeMillis()
        val shortName = shortName
        if (shortName == null || shortName.isEmpty()) {
            throw IllegalStateException("no init")
        }
        val actionEntry = AppVersionInfo(shortName, context.packageName, DeviceInfo.getVersionName(context), DeviceInfo.getVersionCode(context), type)
        actionEntry.enabled = enabled
        (actionEntry.data as ArrayList<HashMap<String, Any>>).add(sanitized)
        // sendToTarget queues the message on the handler thread, where handleMessage picks it up
        // as what 1.
        Message.obtain(handler, what, actionEntry).sendToTarget()
    }

    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            // Store the time and report an open event when the stored open time is not in the same period as now
            if (activity != null){
                val now: Long = System.currentTimeMillis()
                // The stored time is replaced before reporting, so later activities created within
                // the same period send no further type 3 event.
                if (!TimeUtils.isSamePeriod(readFirstOpenTime(), now)) {
                    putFirstOpenTime(now)
                    StatisticsReporter.report(context, 3, hashMapOf(Pair("activity",activity.localClassName)))
                }
            }
        }

        override fun onActivityStarted(activity: Activity?) {
        }

        override fun onActivityResumed(activity: Activity?) {
        }

        override fun onActivityPaused(activity: Activity?) {
        }

        override fun onActivityStopped(activity: Activity?) {
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity?) {
        }

    }

    private fun fillDeviceInfo(map: HashMap<String, Any>) {
        // "unknown" stands in when no gaid or app id can be found.
        map["gaid"] = loadGaid() ?: "unknown"
        map["aid"] = getAppId(context) ?: "unknown"
        map["packageName"] = context.packageName
        map["versionCode"] = DeviceInfo.getVersionCode(context)
        map["versionName"] = DeviceInfo.getVersionName(context)
        map["sdkVersion"] = "1.3-SNAPSHOT"
        // The field is simply left out when no install time is stored.
        getFirstInstallTime()?.let { map["firstInstallTime"] = it }
    }

    private fun getAppId(context: Context): String? {
        // Only a non-null Android id stays cached; a null one is fetched again next time.
        return appId ?: DeviceInfo.getAndroidId(context).also { appId = it }
    }

    private fun getFirstInstallTime(): Long? {
        firstInstallTime?.let { return it }
        val code = AppHelper.getVersionCode()
        // Scans keys suffixed 1 up to the current version code and returns the first stored time;
        // with code 5 and only key 3 set, key 3's time is returned. A code below 1 gives an empty
        // range and null.
        for (i in 1..code) {
            val key = "APP_FIRST_INSTALL_$i"
            val time = SharedPrefs.FACTORY.create().readLong(key, -1L)
            if (time != -1L) {
                firstInstallTime = time
                return time
            }
        }
        return null
    }


    private fun copyWithSanitizedKeys(map: HashMap<String, Any>): HashMap<String, Any> {
        val result = HashMap<String, Any>()
        for (entry in map) {
            var key = entry.key
            val value = entry.value
            // For example "a.b" becomes "a_b"; if both "a.b" and "a_b" are present, whichever is
            // iterated last overwrites the other.
            if (key.contains('.')) {
                key = key.replace('.', '_')
            }
            // Only HashMap values are rewritten recursively; lists and other map types are copied
            // as they are.
            result[key] = if (value is HashMap<*, *>) {
                copyWithSanitizedKeys(value as HashMap<String, Any>)
            } else {
                value
            }
        }
        return result
    }

    private fun reportDeviceInfoOnce(context: Context) {
        val prefs = SharedPrefs.FACTORY.of(tag)
        // The flag is set right after report, which only enqueues, so device info is enqueued once
        // per stored flag whether or not it is later sent.
        if (!prefs.readBoolean("statisics_devices_info", false)) {
            StatisticsReporter.report(context, 1, (DeviceInfo.getDeviceInfo(context) as HashMap<String, Any>), true)
            prefs.putBoolean2("statisics_devices_info", true)
        }
    }

    // Custom event, forwarded to the callback
    fun trackEvent(event: String, vararg attributes: String) {
        val reporter = callback
        // Without a callback the event is dropped.
        if (reporter != null) {
            reporter.reportEvent(event, *attributes)
        }
    }

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun init(context: Context, shortName: String, callback: AnalyticsHelper.EventReporter?) {
        this.context = context.applicationContext
        this.shortName = shortName
        this.callback = callback
        (context as? Application)?.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        reportDeviceInfoOnce(context)
        // A null config leaves the interval unchanged and triggers an initial flush before the
        // remote config is fetched.
        applyConfig(null)
        fetchRemoteConfig()
    }

    fun report(context: Context, type: Int, map: HashMap<String, Any>, enabled: Boolean = false) {
        // Debug mode shifts the type, e.g. 3 becomes 10003.
        val actualType = if (this.debug) type + 10000 else type
        StatisticsReporter.enqueueMessage(1, actualType, map, enabled)
    }

    override fun handleMessage(message: Message?): Boolean {
        if (message == null) {
            // Returning false lets the Handler fall back to its own handling.
            return false
        }
        // Other message codes are ignored but still reported as handled.
        if (message.what == 1) {
            val actionEntry = message.obj as AppVersionInfo
            // fillDeviceInfo runs here on the handler thread, so gaid and install-time lookups
            // never block report.
            actionEntry.data.forEach { fillDeviceInfo(it) }
            if (Logger.enabled) {
                Logger.logWarning(actionEntry.toString())
            }
            flushScheduler.postAction(actionEntry)
        }
        return true
    }

}
