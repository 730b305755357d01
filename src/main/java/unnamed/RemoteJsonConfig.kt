/*
 * Holds the last remote config value it was given and the JSONObject parsed from that value's
 * string, if any.
 */
package unnamed

import org.json.JSONObject

open class RemoteJsonConfig {
    private var response: BaseRemoteConfig.RemoteConfigValue? = null
    private var json: JSONObject? = null

    /**
     * The response is always replaced. json is only replaced on a successful parse, so a null,
     * blank or malformed string leaves any earlier JSONObject in place. Parse errors are printed,
     * not thrown.
     */
    open fun parseResponse(value: BaseRemoteConfig.RemoteConfigValue) {
        response = value
        val responseStr = value.asString()
        if (responseStr != null) {
            try {
                if (responseStr.trim().isNotEmpty()) {
                    json = JSONObject(responseStr)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getSource(): Int? {
        // Returns the source's getSource(), or null before any parseResponse.
        return response?.getSource();
    }

    fun getJson(): JSONObject? {
        return json
    }
}
