/*
 * Resolves a third-party name to a configured value and reloads config item 16 from
 * RemoteConfigManager whenever it changes; register subscribes and then loads the current item at
 * once.
 */
package unnamed

import org.json.JSONObject

object ThirdpartyNameResolver : RemoteConfigManager.ConfigListener {
    private var config: ConfigListParser.ConfigList? = null
    private var fallbackConfig: AdapterBidSet? = null

    override fun onConfigChanged() {
        config = RemoteConfigManager.getInstance().getConfigItem(
            16,
            ConfigListParser::class.java
        ) as ConfigListParser.ConfigList?
    }

    fun register() {
        RemoteConfigManager.getInstance().addListener(16, this)
        onConfigChanged()
    }

    fun resolveName(thirdpartyName: String, s: String? = null): String? {
        val config = config
        // A loaded remote config takes precedence even when it yields nothing; the AdapterBidSet
        // from applyConfig's "tci" array is used only while config is null, and every miss returns
        // s.
        return if (config != null) {
            val infos = config.result ?: return s
            infos.resolveValue(thirdpartyName, s) ?: return s
        } else {
            val fallback = this.fallbackConfig ?: return s
            fallback.getBidPayload(thirdpartyName, s) ?: return s
        }
    }

    fun applyConfig(jsonObject: JSONObject) {
        fallbackConfig = AdapterBidSet.parseBids(jsonObject.optJSONArray("tci"))
    }
}
