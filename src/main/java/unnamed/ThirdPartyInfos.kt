package unnamed

import org.json.JSONArray
import org.json.JSONObject

/**
 * The third-party entries of the ad config: each {"name": network, "value": its key} of a "tis"
 * array, looked up by network name.
 */
class ThirdPartyInfos private constructor(private val values: Map<String, String>) {

    /** The value given for the network, or fallback when the config names none. */
    fun resolveValue(thirdpartyName: String, fallback: String?): String? =
        values[thirdpartyName] ?: fallback

    companion object {
        /** Null when the object has no "tis" array. */
        fun parse(json: JSONObject): ThirdPartyInfos? {
            val array = json.optJSONArray("tis") ?: return null
            val values = HashMap<String, String>()
            for (i in 0 until array.length()) {
                val entry = array.optJSONObject(i) ?: continue
                val name = entry.optString("name", null) ?: continue
                val value = entry.optString("value", null) ?: continue
                values[name] = value
            }
            return ThirdPartyInfos(values)
        }

        /** One ThirdPartyInfos for each object of the array that parses; null when none does. */
        fun parseList(array: JSONArray): ArrayList<ThirdPartyInfos>? {
            val list = ArrayList<ThirdPartyInfos>()
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.let { parse(it) }?.let { list.add(it) }
            }
            return list.takeIf { it.isNotEmpty() }
        }
    }
}
