package com.syneno.function.gallery.alumbprivate

import com.android.storage.config.ConfigItem
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The "personalspace" extra of the synced config: the files posted to the personal space.
 */
class PersonalSpaceConfig : ConfigItem<PersonalSpaceConfig> {

    var files: CopyOnWriteArrayList<GalleryFileConfig> = CopyOnWriteArrayList<GalleryFileConfig>()

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("files", JSONArray(files.map { it.toJson() }))
        return json
    }

    override fun copy(): PersonalSpaceConfig {
        val u = PersonalSpaceConfig()
        u.files = CopyOnWriteArrayList(files.map { it.copy() })
        return u
    }

    fun fromJson(jsonObject: JSONObject?): PersonalSpaceConfig {
        files.clear()
        val jsonArray = jsonObject?.optJSONArray("files") ?: return this
        for (i in 0 until jsonArray.length()) {
            jsonArray.optJSONObject(i)?.let { files.add(GalleryFileConfig().fromJson(it)) }
        }
        return this
    }

    companion object {
        fun create(): PersonalSpaceConfig {
            return PersonalSpaceConfig()
        }

        /**
         * config loader: reads the nested "personalspace" object.
         */
        val parser = object : ConfigItem.Loader<PersonalSpaceConfig> {
            override fun load(jsonObject: JSONObject): PersonalSpaceConfig {
                return PersonalSpaceConfig().fromJson(jsonObject.optJSONObject("personalspace"))
            }
        }
    }
}
