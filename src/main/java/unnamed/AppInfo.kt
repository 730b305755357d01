/*
 * Parses JSON app entries into name and app-key pairs, with parseList running parse over an array
 * element by element.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

class AppInfo {
    private var name: String? = null
    private var appKey: String? = null

    private fun setAppKey(s: String) {
        appKey = s
    }

    private fun setName(s: String) {
        name = s
    }

    fun getName(): String? {
        return name
    }

    fun getAppKey(): String? {
        return appKey
    }

    companion object {

        fun parseList(array: JSONArray?): java.util.ArrayList<AppInfo>? {
            // Null or empty input gives null rather than an empty list. A non-empty array can
            // still give an empty list, because optJSONObject yields null for non-object elements
            // and parse drops those.
            if (array != null && array.length() > 0) {
                val infos = ArrayList<AppInfo>()
                for (i in 0 until array.length()) {
                    parse(array.optJSONObject(i))?.let { infos.add(it) }
                }
                return infos
            }
            return null
        }

        fun parse(jsonObject: JSONObject?): AppInfo? {
            if (jsonObject != null) {
                val ui = AppInfo()
                // optString returns an empty string for a missing key, and the trim strips control
                // characters as well as spaces. Name and key are therefore never null after parse.
                ui.setName(jsonObject.optString("name").trim { it <= ' ' })
                ui.setAppKey(jsonObject.optString("ak").trim { it <= ' ' })
                return ui
            }
            return null
        }
    }
}
