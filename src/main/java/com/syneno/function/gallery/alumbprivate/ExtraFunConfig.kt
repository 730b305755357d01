/*
 * Holds one string setting from the "extrafun" section of a JSON config and writes it back under
 * the same key. The loader passes that section to fromJson, which fills the instance in place and
 * returns it, while copy gives an independent instance.
 */
package com.syneno.function.gallery.alumbprivate

import com.android.storage.config.ConfigItem
import org.json.JSONObject

class ExtraFunConfig : ConfigItem<ExtraFunConfig> {
    var usePersonalReport = ""

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("usepersonalreport", usePersonalReport)
        return json
    }

    override fun copy(): ExtraFunConfig {
        val u = ExtraFunConfig()
        u.usePersonalReport = usePersonalReport
        return u
    }

    fun fromJson(jsonObject: JSONObject): ExtraFunConfig {
        usePersonalReport = jsonObject.optString("usepersonalreport", "")
        return this
    }

    companion object {
        fun create(): ExtraFunConfig{
            return ExtraFunConfig()
        }
        /**
         * config loader
         */
        val loader = object : ConfigItem.Loader<ExtraFunConfig> {
            override fun load(jsonObject: JSONObject): ExtraFunConfig {
                // A missing "extrafun" section is parsed as an empty object, so the field takes
                // its optString fallback instead of the load failing.
                return ExtraFunConfig().fromJson(jsonObject.optJSONObject("extrafun") ?: JSONObject())
            }
        }
    }
}
