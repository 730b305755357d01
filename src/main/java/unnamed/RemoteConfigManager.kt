/*
 * Keeps strategy configurations per id and caches them at three levels: soft-referenced parsed
 * StrategyRules objects, soft-referenced JSON strings, and the scconfig SharedPreferences. They
 * are fetched through an Expirable source that init chooses, and init also schedules RefreshJob
 * and watches GeoIpLocator. Until init runs, getConfig returns null and requestConfigs reports
 * noInit. trackIds, addListener and init add ids to pendingIds for refresh, and each successful
 * fetch persists its entries and notifies each id's listener.
 */
package unnamed

import android.content.SharedPreferences
import android.text.TextUtils
import android.util.SparseArray
import com.android.absbase.service.JobAssignmentService
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.SharedPrefs
import java.lang.ref.SoftReference
import org.json.JSONObject

class RemoteConfigManager private constructor() {

    private var lastFetchTime: Long = 0
    private var utmSource: String? = null

    private var expirable: Expirable? = null

    private val pendingIds = HashSet<Int>()
    private var configCache: SoftReference<MutableMap<String, String>?> = SoftReference(null)
    private var objectCache: SoftReference<SparseArray<StrategyRules<*>>?> = SoftReference(null)
    private val listeners = mutableMapOf<Int, ConfigListener>()

    interface ConfigListener {
        fun onConfigChanged()
    }

    /**
     * Runs a non-forced refresh at most once per interval: 5 min × 2 × 12 = 7,200,000 ms, or two
     * hours. lastRunTime starts at 0, so the first shouldRun check returns true.
     */
    class RefreshJob: JobAssignmentService.Job {
        private var lastRunTime: Long = 0
        override fun shouldRun(): Boolean {
            return System.currentTimeMillis() - lastRunTime > getInterval()
        }
        override fun execute() {
            getInstance().refresh(false)
            lastRunTime = System.currentTimeMillis()
        }
        override fun getInterval(): Long {
            return CACHE_EXPIRY_MS * 2 * 12
        }
    }

    fun readUtmSource() : String {
        return SharedPrefs.FACTORY.getSharedPrefs().readString(UTM_SOURCE_KEY, "") ?: ""
    }

    fun saveUtmSource(utmSource: String) {
        SharedPrefs.FACTORY.getSharedPrefs().putString2(UTM_SOURCE_KEY, utmSource)
    }


    /**
     * Checks the memory map first, then SharedPreferences, copying a hit into memory without
     * writing it back. On a miss it starts an asynchronous fetch and returns "". getConfig treats
     * "" as no config, so the first call for a new id yields null.
     */
    private fun loadConfig(funId: Int): String {
        val key = keyFor(funId)
        configCache.get()?.let {
            val config = it[key]
            if (config != null) {
                return@loadConfig config
            }
        }

        val sp = SharedPrefsManager.instance.getSpProxy(PREFS_NAME)
        val config = sp.getString(key, null)
        if (config != null) {
            putCache(key, config, false, sp)
            return@loadConfig config
        }

        fetch(funId, false)

        return ""
    }

    /**
     * Recreates the map when the garbage collector has cleared the soft reference. persist is true
     * only for freshly fetched values, which are written with apply().
     */
    private fun putCache(key: String, config: String, persist: Boolean, sp: SharedPreferences) {
        var cm = configCache.get()
        if (cm == null) {
            cm = HashMap()
            configCache = SoftReference(cm)
        }

        cm[key] = config
        if (persist) {
            sp.edit().putString(key, config).apply()
        }
    }

    /**
     * The id as a decimal string, e.g. 42 → "42". This is the same form as the JSON keys that
     * saveConfigs parses back with toInt.
     */
    private fun keyFor(funId: Int): String {
        return "" + funId
    }

    private fun notifyListener(funId: Int, config: String) {
        val listener = listeners[funId]
        listener?.onConfigChanged()
    }

    /**
     * Returns null before init. A stale fetch time starts a refresh, but this call still answers
     * from the caches. The parsed object is kept per id until the next successful fetch or until
     * it is collected. If its class name differs from c, the result is null, e.g. when an id was
     * first parsed as one StrategyRules subclass and is then requested with another.
     */
    fun <T: StrategyRules<*>> getConfig(funId: Int, c: Class<T>?): T? {
        if (expirable == null) {
            return null
        }

        if (expirable!!.isStale(lastFetchTime)) {
            refresh()
        }

        var oc = objectCache.get()
        if (oc == null) {
            oc = SparseArray()
            objectCache = SoftReference(oc)
        }

        var strategyRuleID = oc[funId]
        if (strategyRuleID == null) {
            val config = loadConfig(funId)
            if (!TextUtils.isEmpty(config)) {
                strategyRuleID = StrategyRules.createConfigFromString(funId, config, c) 
                if (strategyRuleID != null) {
                    oc.put(funId, strategyRuleID)
                }
            }
        }

        if (strategyRuleID != null && c != null && (!TextUtils.equals(strategyRuleID.javaClass.name, c.name))) {
            strategyRuleID = null 
        }

        return strategyRuleID as? T
    }

    fun <TConfig: StrategyRules.RuleItem, T: StrategyRules<TConfig>> getConfigList(funId: Int, c: Class<T>?): List<TConfig>? {
        return getConfig(funId, c)?.getRules()
    }

    fun <TConfig: StrategyRules.RuleItem, T: StrategyRules<TConfig>> getConfigItem(funId: Int, c: Class<T>?): TConfig? {
        val strategyRuleID = getConfig(funId, c)

        val config = strategyRuleID?.firstRule
        if (FeatureGate.isEnabled()) {
            StringBuilder()
                    .append("id:").append(funId).append(", ")
                    .append(config?.toString() ?: "config is null")
                    .toString()
        }

        return config
    }

    /**
     * Only the first listener for an id is kept and later ones are ignored, but the id is still
     * tracked for refresh.
     */
    fun addListener(funId: Int, listener: ConfigListener?) {
        trackIds(funId)
        if (listener != null && !listeners.containsKey(funId)) {
            listeners[funId] = listener
        }
    }

    /**
     * pendingIds is a set, so duplicate ids collapse. Before init, expirable is null and no
     * prefetch happens; init instead passes its own ids to the remote source.
     */
    fun trackIds(vararg funId: Int) {
        if (funId.isNotEmpty()) {
            for (id in funId) {
                pendingIds.add(id)
            }
        }
        expirable?.prefetch(*funId)
    }

    /**
     * Throws IllegalStateException when remote is true and staticHost is null or empty. With
     * FeatureGate enabled, a String strategyHost value overrides staticHost.
     */
    fun init(remote: Boolean, staticHost: String?, productType: String, productPlatform: String, vId: Int, uuid: String?, vararg trackedFunIds: Int) {
        trackIds(*trackedFunIds)
        expirable = if (remote) {
            if (staticHost == null || staticHost.isEmpty()) {
                throw IllegalStateException("no host")
            }

            val host =
                if (FeatureGate.isEnabled()) FeatureGate.getValue("strategyHost") as? String ?: staticHost
                else staticHost

            StrategyConfigRequest(host, productType, productPlatform, vId, uuid, *trackedFunIds)
        } else {
            RemoteConfigCache(vId, uuid)
        }

        JobAssignmentService.scheduler.init(AppHelper.getContext())
        JobAssignmentService.scheduler.addJob(RefreshJob())

        // utmSource starts as null, so the first ready callback with a non-null country forces a
        // refresh. After that, a refresh happens only when the country changes.
        GeoIpLocator.addOnReadyListener(object : GeoIpLocator.ReadyListener {
            override fun onReady() {
                val utmSource = GeoIpLocator.country
                if (utmSource != this@RemoteConfigManager.utmSource) {
                    refresh(true)
                    this@RemoteConfigManager.utmSource = utmSource
                }
            }
        })
    }

    fun fetch(funId: Int, force: Boolean) {
        fetchConfigs(force, funId)
    }

    fun fetchConfigs(force: Boolean, vararg funIds: Int) {
        requestConfigs(object : RemoteConfigCache.DataCallback {
            // ts becomes lastFetchTime even when json is null, and getConfig judges staleness from
            // this value.
            override fun onSuccess(json: JSONObject?, ts: Long) {
                lastFetchTime = ts
                json?.let {
                    saveConfigs(it)
                }
            }

            override fun onError(errorCode: RemoteConfigCache.ErrorCode2) {
                if (DebugUtils.isDebug()) {
                    "error:${errorCode.errorMessage}"
                }
            }
        }, force, *funIds)
    }

    /**
     * A null callback makes this a silent no-op. Otherwise, a missing init or an empty id list is
     * reported through cb.onError instead of sending a request.
     */
    fun requestConfigs(cb: RemoteConfigCache.DataCallback?, forceRefresh: Boolean, vararg funIds: Int) {
        if (cb == null) {
            return
        }

        if (expirable == null) {
            cb.onError(RemoteConfigCache.ErrorCode2.noInit())
            return
        }

        if (funIds.isEmpty()) {
            cb.onError(RemoteConfigCache.ErrorCode2.invalidParams())
            return
        }

        val rb = RemoteConfigCache.RequestBuilder(cb)
            .setFunIds(*funIds)
            .setForceRefresh(forceRefresh)

        expirable?.deliverTo(rb)
    }

    /**
     * Clearing objectCache first makes getConfig re-parse every id from the new strings. Entries
     * whose value is not a JSON object are skipped. A non-numeric key is still cached and
     * persisted, but toInt then throws and the catch skips notification for that key.
     */
    private fun saveConfigs(configs: JSONObject) {
        objectCache = SoftReference(null)

        val ids = configs.keys()
        val sp = SharedPrefsManager.instance.getSpProxy(PREFS_NAME)

        while (ids.hasNext()) {
            val id = ids.next()
            try {
                val config = configs.optJSONObject(id)
                if (config != null) {
                    val configString = config.toString()
                    putCache(id, configString, true, sp)
                    notifyListener(id.toInt(), configString)
                }
            } catch (e: Exception) {
                continue
            }
        }
    }

    /**
     * Does nothing until some id has been tracked; after that it fetches every tracked id in one
     * request.
     */
    fun refresh(force: Boolean = false) {
        if (pendingIds.size == 0) {
            return
        }

        fetchConfigs(force, *pendingIds.toIntArray())
    }

    companion object {

        private val TAG = if (FeatureGate.isEnabled()) FeatureGate.getTAG() else RemoteConfigManager::class.java.name

        private const val UTM_SOURCE_KEY = "keyssIUM"
        private const val PREFS_NAME = "scconfig"
        private const val CACHE_EXPIRY_MS = 5 * 60 * 1000L

        private val INSTANCE = RemoteConfigManager()

        fun getInstance(): RemoteConfigManager { return INSTANCE }
    }
}
