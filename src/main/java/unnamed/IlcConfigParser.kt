/*
 * Parses a JSON array into an IlcConfig whose ilcValues come from the comma-separated "ilc" field
 * of the object built by the base mergeJson.
 */
package unnamed

import com.android.absbase.utils.MiscUtils
import org.json.JSONArray
import org.json.JSONObject

class IlcConfigParser : JsonModel<IlcConfigParser.IlcConfig>() {

    override fun parseRule(jsonArray: JSONArray): IlcConfig {
        return IlcConfig.fromJson(jsonArray)
    }

    class IlcConfig : JsonModel.JsonModelBase() {
        var ilcValues: Array<String>? = null
            private set

        override fun mergeJson(jsonArray: JSONArray): JSONObject {
            val mergedJson = super.mergeJson(jsonArray)
            // optString returns an empty string when "ilc" is absent, which leaves ilcValues null
            // rather than an empty array.
            val ilc = mergedJson.optString("ilc")
            if (!ilc.isNullOrEmpty()) {
                ilcValues = MiscUtils.splitCommaList(ilc)
            }
            return mergedJson
        }

        companion object IlcConfigFactory {
            fun fromJson(jsonObject: JSONArray): IlcConfig {
                return IlcConfig().apply {
                    mergeJson(jsonObject)
                }
            }
        }
    }
}
