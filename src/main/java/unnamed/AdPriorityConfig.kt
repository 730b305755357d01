/*
 * Loads per-unit ad priority lists from a remote endpoint through RemoteConfigLoader and signals
 * every change through a LiveData. parseData turns JSON, or a wrapped Base64 form of it, into
 * sorted AdPriorityItem lists keyed by trimmed unit id. Default data comes from a FeatureGate
 * value or a raw resource. Reads check the loader's state: in state 3 they go to an AdUnitCache
 * built from cachedData when a request fails, otherwise to the parsed map. An outside listener
 * gets onFailure and onSuccess forwarded.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.android.absbase.utils.MiscUtils
import org.json.JSONObject

class AdPriorityConfig(
    private val host: String,
    private val productType: String,
    private val productPlatform: String,
    private val defaultRawId: Int,
    private val cachedData: String?
) : RemoteConfigLoader("apxxxxx", MiscUtils.buildUrl(host, PRIORITY_PATH)),
    RemoteConfigLoader.RemoteListener, AdUnitSource {
    /**
     * Carries no value. Each postValue(Unit) only tells observers added through observe that the
     * lists changed.
     */
    private val liveData = MutableLiveData<Unit>()
    private var remoteListener: RemoteListener? = null
    /**
     * Stays null until the first successful parseData. After that each successful parse replaces
     * the whole map.
     */
    private var unitPriorities: MutableMap<String, ArrayList<AdPriorityItem>>? = null
    private var priorityRequest: AdUnitCache? = null

    init {
        setRemoteListener(this)
    }

    /**
     * Only this instance is registered with the base loader. Any other listener is kept here and
     * receives onFailure and onSuccess forwarded from this class, so registering one never
     * replaces the internal handling.
     */
    override fun setRemoteListener(remoteListener: RemoteListener) {
        if (remoteListener == this) super.setRemoteListener(remoteListener)
        else this.remoteListener = remoteListener
    }

    override fun observe(observer: Observer<Unit>, owner: LifecycleOwner?) {
        MiscUtils.observe<Unit>(this.liveData, observer, owner)
    }

    /**
     * Each lookup first calls requestUpdate(false). The answer reflects only what has been parsed
     * so far, so a unit can return null until a load finishes.
     */
    fun getPriorities(unitId: String): ArrayList<AdPriorityItem>? {
        requestUpdate(false)
        val current = state
        // in state 3 the units are served by the fallback cache
        if (current == 3) {
            return this.priorityRequest?.getUnits(unitId)
        }
        return this.unitPriorities?.get(unitId)
    }

    /**
     * In state 3 this goes straight to the cache and skips the requestUpdate call that
     * getPriorities makes.
     */
    override fun getUnitIterator(unitId: String): Iterator<AdPriorityItem>? {
        val current = state
        return if (current == 3) {
            this.priorityRequest?.getUnitIterator(unitId)
        } else {
            getPriorities(unitId)?.iterator()
        }
    }

    override fun getDefaultData(): String? {
        // A FeatureGate value wins. Otherwise the raw resource is read as UTF-8, and any exception
        // while reading gives null.
        val remotely: String? = if (FeatureGate.isEnabled()) {
            FeatureGate.getValue("adpriority")?.toString()
        } else null
        return remotely ?: try {
            val inputStream = AppHelper.getContext().resources.openRawResource(this.defaultRawId)
            val bytes = inputStream.use { it.readBytes() }
            String(bytes, Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    override fun buildParams(): Map<String, Any?> {
        val sourceKey: String = BuyUserManager.getInstance().sourceKey
        val buildCode = AppHelper.getVersionCode()
        val installDay: Int = InstallTracker.INSTANCE.getInstallDay()
        val installDate: Long = InstallTracker.INSTANCE.getInstallDateMillis()
        // A missing country code is sent as an empty string, not left out.
        var countryCode = CountryProvider.CountryHolder.getCountryCode()
        if (countryCode == null) {
            countryCode = ""
        }
        // The override applies only when the FeatureGate value is an Int. Any other value, or
        // null, falls back to the build's version code.
        val actualCode = if (FeatureGate.isEnabled()) {
            (FeatureGate.getValue("appVersionCode") as? Int)?.toInt()
                ?: buildCode
        } else {
            buildCode
        }
        return mapOf(
            "productType" to productType,
            "productNo" to AppHelper.packageName,
            "productPlatform" to productPlatform,
            "sourceKey" to sourceKey,
            "version" to actualCode,
            "sdkVersion" to 1,
            "installDay" to installDay,
            "installDate" to installDate,
            "countryCode" to countryCode
        )
    }

    override fun parseData(raw: String, fromServer: Boolean): String? {
        var data = raw
        // A parse error keeps the previous unitPriorities and returns null, so nothing is cached.
        val map = HashMap<String, ArrayList<AdPriorityItem>>()
        try {
            // A body that is not JSON loses two characters at each end and is then Base64-decoded.
            // For a 10-char body, substring(2, 8) keeps characters 2..7. Under 4 characters,
            // substring throws, which is a parse error.
            if (!data.trim().startsWith("{")) {
                var endIndex = data.length - 2
                data = data.substring(2, endIndex)
                data = Base64Util.decodeBase64(data)
            }
            if (FeatureGate.isEnabled()) {
                "remote priority: $data"
            }

            val jsonObject = JSONObject(data)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Keys whose value is not an array are skipped, and items that
                // AdPriorityItem.parse returns as null are dropped.
                val array = jsonObject.optJSONArray(key)
                if (array != null) {
                    val items = ArrayList<AdPriorityItem>()
                    val len = array.length()
                    var i = 0
                    while (i < len) {
                        val item = AdPriorityItem.parse(array.optJSONObject(i))
                        if (item != null) {
                            items.add(item)
                        }
                        i++
                    }
                    // The order comes from AdPriorityItem's own comparison.
                    items.sort()

                    // Trims characters at or below a space from both ends of the key. For " a ", s
                    // moves to 1, e moves back to 1, and the key becomes "a". An all-blank key
                    // becomes "". Keys that differ only by surrounding blanks share one entry, and
                    // the one put last wins.
                    var s = 0
                    var e = key.length - 1
                    var overSpace = false
                    while (s <= e) {
                        val c = if (overSpace) key[e] else key[s]
                        val ws = c.code <= ' '.code
                        if (overSpace) {
                            if (!ws) {
                                break
                            }
                            e--
                        } else {
                            if (!ws) {
                                overSpace = true
                            } else {
                                s++
                            }
                        }
                    }
                    val typeFlag = key.subSequence(s, e + 1).toString()
                    map[typeFlag] = items
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
        // The map and the notification change only after the whole body has parsed. The decoded
        // text, not the raw body, is returned.
        this.unitPriorities = map
        this.liveData.postValue(Unit)
        return data
    }

    override fun onFailure(error: RequestError) {
        if (this.remoteListener != null) {
            this.remoteListener!!.onFailure(error)
        }
        // The fallback cache is built only once, and only when cachedData is non-empty. Later
        // failures reuse it. Its observer calls liveData.postValue(Unit), the same call parseData
        // makes after a load.
        if (!this.cachedData.isNullOrEmpty()) {
            val previousText = "new config request error: $error, start request old"
            var unitCache = this.priorityRequest
            if (unitCache == null) {
                unitCache = AdUnitCache()
                this.priorityRequest = unitCache
                unitCache.observe(object : Observer<Unit> {
                    override fun onChanged(value: Unit) {
                        liveData.postValue(Unit)
                    }
                })
                unitCache.fetchUnit(this.defaultRawId, this.cachedData)
                unitCache.setEnabled(false)
            }
            // Runs on every failure that has cachedData, reusing the cache built on the first one.
            unitCache.loadUnit()
        }
    }

    override fun onSuccess(value: Long) {
        if (this.remoteListener != null) {
            this.remoteListener!!.onSuccess(value)
        }
    }

    /**
     * In state 3 with no cache yet, this returns false. Otherwise it is true only when that unit's
     * list holds an item whose type matches.
     */
    override fun hasUnitWithType(unitId: String, type: Int): Boolean {
        val current = state
        return if (current == 3) {
            this.priorityRequest?.hasUnitWithType(unitId, type) ?: false
        } else {
            this.unitPriorities?.get(unitId)?.find { it.type == type } != null
        }
    }

    companion object {
        private val TAG = if (FeatureGate.isEnabled()) FeatureGate.TAG else AdPriorityConfig::class.java.name

        /**
         * Joined to host by MiscUtils.buildUrl to form the loader's request URL.
         */
        private const val PRIORITY_PATH = "/api/strategy/ad/priority"
    }
}
