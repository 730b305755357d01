/*
 * Keeps a password and a list of media entries as one JSON config section, which the companion
 * loader reads from "privatealumb". fromJson refills this instance in place, toJson writes it
 * back, and copy deep-copies every entry into a new CopyOnWriteArrayList.
 */
package com.syneno.function.gallery.alumbprivate

import com.android.storage.config.ConfigItem
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class PrivateAlbum : ConfigItem<PrivateAlbum> {

    var password: String? = null
    var files: CopyOnWriteArrayList<MediaFileInfo> = CopyOnWriteArrayList<MediaFileInfo>()

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("password", password)
        // An empty list writes no "files" key at all, and fromJson then leaves the list empty.
        if(files.size > 0){
            val list = ArrayList<JSONObject>(files.size)
            files.forEach{
                list.add(it.toJson())
            }
            // This stores an ArrayList, not a JSONArray. If the object is read back without going
            // through text, optJSONArray returns null and the string fallback in fromJson handles
            // it.
            json.put("files",list)
        }
        return json
    }

    override fun copy(): PrivateAlbum {
        val u = PrivateAlbum()
        u.password = password
        u.files = CopyOnWriteArrayList(files.map { it.copy() })
        return u
    }

    fun fromJson(jsonObject: JSONObject): PrivateAlbum {
        password = jsonObject.optString("password", null)
        // Clearing first makes a repeated load replace the entries instead of appending to them.
        files.clear()
        val jsonArray = jsonObject.optJSONArray("files")
        jsonArray?.let {
            val len = it.length()
            for (i in 0 until len) {
                val json = it.optJSONObject(i)
                json?.let{
                    val mediaFileInfo = MediaFileInfo().fromJson(json)
                    files.add(mediaFileInfo)
                }
            }
        }
        if(jsonArray == null){//files 不是 JSONArray 时，按其字符串形式重新解析
            try{
                val childArray = jsonObject.opt("files")
                childArray?.let {
                    // An ArrayList of two JSONObjects prints as "[{...}, {...}]", which is valid
                    // array text. Text that fails to parse is caught below and leaves files empty.
                    val jsonArray = JSONArray(childArray.toString())
                    val len = jsonArray.length()
                    for (i in 0 until len) {
                        val json = jsonArray.optJSONObject(i)
                        json?.let {
                            val mediaFileInfo = MediaFileInfo().fromJson(json)
                            files.add(mediaFileInfo)
                        }
                    }
                }
            }catch (e: Exception){}
        }
        return this
    }

    companion object {
        fun create(password: String): PrivateAlbum{
            val u = PrivateAlbum()
            u.password = password
            return u
        }
        /**
         * config loader
         */
        val loader = object : ConfigItem.Loader<PrivateAlbum> {
            override fun load(jsonObject: JSONObject): PrivateAlbum {
                return PrivateAlbum().fromJson(jsonObject.optJSONObject("privatealumb"))
            }
        }
    }
}
