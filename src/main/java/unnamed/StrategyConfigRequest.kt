/*
 * Loads per-app strategy JSON from the host's strategy config path, sending the product data and
 * the requested app ids. parseData stores each app's strategy as text in a SparseArray keyed by
 * integer app id. deliverTo later answers callers with the entries for the ids they ask for. The
 * object registers itself as the loader's listener and passes onSuccess and onFailure on to one
 * delegate. When a request fails and oldStrategyKey is set, it falls back to a RemoteConfigCache
 * built from the default raw resource.
 */
package unnamed

import android.util.SparseArray
import com.android.absbase.utils.MiscUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StrategyConfigRequest(private val host: String, private val productType: String,
                            private val productPlatform: String,
                            private val defaultRawId: Int,
                            private val oldStrategyKey: String?,
                            vararg ids: Int) :
        RemoteConfigLoader("rsxxx", MiscUtils.buildUrl(host, CONFIG_URL)),
        RemoteConfigLoader.RemoteListener, Expirable {

    /**
     * Duplicate ids collapse. Ids from the constructor and from prefetch are all sent as the "key"
     * parameter.
     */
    private val appIds = HashSet<Int>()
    /**
     * Replaced as a whole only after a parse succeeds, so a failed parse keeps the previous
     * strategies.
     */
    private var strategyByAppId = SparseArray<String?>()
    private var delegateListener: RemoteListener? = null
    /**
     * Created on the first failure and reused on later ones.
     */
    private var fallbackRequest: RemoteConfigCache? = null

    init {
        super.setRemoteListener(this)
        appIds.addAll(ids.toList())
    }

    override fun buildParams(): Map<String, Any?> {
        // Ids 5 and 7 become the strings "5" and "7", in HashSet iteration order.
        val keys = appIds.map { it.toString() }.toTypedArray()
        val sourceKey = BuyUserManager.getInstance().sourceKey
        var versionCode = AppHelper.getVersionCode()
        val installDay = InstallTracker.INSTANCE.getInstallDay()
        val installDate = InstallTracker.INSTANCE.getInstallDateMillis()
        var countryCode = CountryProvider.CountryHolder.getCountryCode()
        // A missing country code is sent as an empty string instead of null.
        if (countryCode == null)
            countryCode = ""

        if (FeatureGate.isEnabled()) {
            // The FeatureGate override applies only when it is an Int; any other value keeps the
            // real version code.
            versionCode = (FeatureGate.getValue("appVersionCode") as? Int) ?: versionCode
        }

        return mapOf(
                "productType" to productType,
                "productNo" to AppHelper.packageName,
                "productPlatform" to productPlatform,
                "sourceKey" to sourceKey,
                "version" to versionCode,
                "sdkVersion" to 1,
                "installDay" to installDay,
                "installDate" to installDate,
                "countryCode" to countryCode,
                "key" to keys
        )
    }

    override fun prefetch(vararg ids: Int) {
        ids.forEach { appIds.add(it) }
    }

    override fun parseData(data: String, fromServer: Boolean): String? {
        var dataStr = data
        val tempStrategies = SparseArray<String?>()
        try {
            // A body not starting with "{" loses two characters at each end and the rest is
            // Base64-decoded. A 10-char body keeps indices 2 to 7. Bodies shorter than 4 chars make
            // substring throw, and parse as nothing.
            if (!dataStr.trim().startsWith("{")) {
                val serverData = dataStr.substring(2, dataStr.length - 2)
                dataStr = Base64Util.decodeBase64(serverData)
            }

            val jsonObject = JSONObject(dataStr)
            val keyIt = jsonObject.keys()
            while (keyIt.hasNext()) {
                val key = keyIt.next()
                val dKey = key.trim()
                // Keys that are not integers after trimming, such as "abc", are skipped.
                val appId = dKey.toIntOrNull() ?: continue
                val appInfo = jsonObject.opt(dKey)
                if (appInfo != null) {
                    var strategy: Any
                    when (appInfo) {
                        is JSONArray -> {
                            val jbt = JSONObject()
                            val jba = JSONArray()
                            jba.put(appInfo)
                            jbt.put("rules", jba)
                            jsonObject.put(dKey, jbt)
                            strategy = jbt
                        }
                        is JSONObject -> strategy = appInfo
                        else -> strategy = appInfo
                    }
                    // Objects and any other values, such as numbers, are all stored as their
                    // toString text.
                    tempStrategies.put(appId, strategy.toString())
                }
            }
            dataStr = jsonObject.toString()
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
        strategyByAppId = tempStrategies
        return dataStr
    }

    override fun onFailure(error: RemoteConfigLoader.RequestError) {
        delegateListener?.onFailure(error)
        // The delegate hears of the failure first. The fallback cache is refreshed only when an
        // old strategy key exists, and it is created disabled.
        if (!oldStrategyKey.isNullOrEmpty()) {
            val request = fallbackRequest ?: RemoteConfigCache(defaultRawId, oldStrategyKey).also {
                it.setEnabled(false)
                fallbackRequest = it
            }
            request.refresh()
        }
    }

    override fun onSuccess(appVersion: Long) {
        delegateListener?.onSuccess(appVersion)
    }

    override fun getDefaultData(): String? {
        // A FeatureGate "strategy" value takes priority over the raw resource. A failed read of
        // the resource gives null.
        if (FeatureGate.isEnabled()) {
            val strategies = FeatureGate.getValue("strategy")?.toString()
            if (strategies != null) {
                return strategies
            }
        }
        return try {
            val context = AppHelper.getContext()
            context.resources.openRawResource(defaultRawId)
                .use { it.readBytes() }.toString(Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    override fun setRemoteListener(remoteListener: RemoteConfigLoader.RemoteListener) {
        // Only this object itself reaches the parent loader. Any other listener becomes the
        // delegate, so this object always stays between the loader and the caller.
        if (remoteListener == this) {
            super.setRemoteListener(remoteListener)
        } else {
            delegateListener = remoteListener
        }
    }

    /**
     * Reports stale when the last update is later than the given time.
     */
    override fun isStale(time: Long): Boolean = updateTime > time

    override fun deliverTo(cfg: RemoteConfigCache.RequestBuilder) {
        val funIds = cfg.funIds
        val listener = cfg.listener
        // Null or empty ids fail with invalidParams before any update is requested.
        if (funIds == null || funIds.isEmpty()) {
            listener.onError(RemoteConfigCache.ErrorCode2.invalidParams())
            return
        }

        requestUpdate(cfg.isForceRefresh)
        // When state is 3, the request goes to fallbackRequest; if no fallback has been created
        // yet, the listener gets no callback.
        if (state == 3) {
            fallbackRequest?.deliverTo(cfg)
            return
        }

        val requestAppsSize = strategyByAppId.size()
        // An empty strategy map gives noData, whatever ids were asked for.
        if (requestAppsSize == 0) {
            listener.onError(RemoteConfigCache.ErrorCode2.noData())
            return
        } else {
            val result = JSONObject()
            // Ids with no stored strategy or with bad JSON are left out, so the result may be {}
            // and still count as a success. Asking for ids 5 and 9 when only 5 is stored gives
            // {"5": {...}}.
            funIds.forEach { id ->
                val appStrategy = strategyByAppId.get(id)
                if (!appStrategy.isNullOrEmpty()) {
                    try {
                        val appRule = JSONObject(appStrategy)
                        result.put(id.toString(), appRule)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            listener.onSuccess(data = result, time = updateTime)
            return
        }
    }

    companion object {
        private val LOG_TAG = if (FeatureGate.isEnabled())
            FeatureGate.TAG else StrategyConfigRequest::class.java.name
        private val CONFIG_URL = "/api/strategy/config"
    }
}
