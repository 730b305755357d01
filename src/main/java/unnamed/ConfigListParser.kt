/*
 * Parses a JSON array of config entries into a ConfigList: parseRule passes the array to
 * ConfigList.fromJson, which runs mergeJson on a new instance. mergeJson groups matching entries
 * by name, keeps the merged entries in items and builds result from them through
 * ThirdPartyInfos.parse.
 */
package unnamed

import com.android.absbase.utils.MiscUtils
import org.json.JSONArray
import org.json.JSONObject

class ConfigListParser : JsonModel<ConfigListParser.ConfigList>() {
    override fun parseRule(jsonArray: JSONArray): ConfigList {
        return ConfigList.fromJson(jsonArray)
    }

    class ConfigList : JsonModel.JsonModelBase() {
        var result: ThirdPartyInfos? = null
            private set

        override fun mergeJson(jsonArray: JSONArray): JSONObject {
            // Entries sharing the same name are merged into the first one
            val mergedMap = mutableMapOf<String, JSONObject>()
            // Skips elements that are not objects, that isMatch rejects or that have no name.
            // Example: entries named a, b, a give two entries, a then b, since mutableMapOf keeps
            // insertion order.
            val length = jsonArray.length() - 1
            for (i in 0..length) {
                val json = jsonArray.optJSONObject(i) ?: continue
                if (!isMatch(json)) {
                    continue
                }

                val key = json.optString("name", null) ?: continue
                val existing = mergedMap[key]
                if (existing != null) {
                    MiscUtils.merge(existing, true, json)
                } else {
                    mergedMap[key] = json
                }
            }

            // With no usable entry, items and result are left untouched, so result stays null; the
            // method returns an empty JSONObject, not the merged data.
            if (mergedMap.isNotEmpty()) {
                val valuesList = ArrayList(mergedMap.values)
                items = valuesList

                result = ThirdPartyInfos.parse(JSONObject().apply {
                    val array = JSONArray()
                    for (json in mergedMap.values) {
                        array.put(json)
                    }
                    put("tis", array)
                })
            }

            return JSONObject()
        }

        companion object ConfigListFactory {
            fun fromJson(jsonObject: JSONArray): ConfigList {
                return ConfigList().apply {
                    mergeJson(jsonObject)
                }
            }
        }

    }
}
