/*
 * Describes one file in the personal space and persists it as JSON. createFromFile builds an entry
 * from a path on disk, and toJson and fromJson write and read the same 19 lowercase keys. copy and
 * copyFrom move every field, either into a new object or into an existing one. compareTo orders
 * entries for the merged, sorted lists that PrivateGalleryManager builds.
 */
package com.syneno.function.gallery.alumbprivate

import java.io.File

import com.android.storage.config.ConfigItem

import org.json.JSONObject

/**
 * Personal file info
 */
class GalleryFileConfig : ConfigItem<GalleryFileConfig>, Comparable<GalleryFileConfig> {

    /** directory of origin file*/
    var dir: String? = null

    /** path of origin file, use to identify this file*/
    var srcPath: String? = null

    /** path of encrypted file*/
    var ePath: String? = null

    /** path of thumb file*/
    var thumbPath: String? = null

    /**
     * Written to JSON under "tpath" and copied by copy and copyFrom like the other path fields.
     */
    var tPath: String? = null

    /** temporary path*/
    var tempThumbPath: String? = null

    var fileName: String? = null

    /** size of origin file*/
    var fileSize: Long = -1L

    /** last modified time of origin file*/
    var createTime: Long = -1L

    /** size of thumb file*/
    var thumbFileSize: Long = -1L

    /**
     * Sort key for compareTo. It defaults to 0, so undated entries sort after every entry with a
     * positive date.
     */
    var date: Long = 0L

    var uri: String? = null

    var sourceType: Int = 1

    var type: Int = 0

    var degree: Int = 0

    var duration: Long = 0

    var checked = false

    var width = 0

    var height = 0

    /**
     * The values for "ischecked", "width" and the other metadata are not set here; they keep their
     * defaults until a caller or fromJson fills them.
     */
    companion object {
        /**
         * nPath is stored as thumbPath. If fileSize is null, the size is read from srcPath;
         * java.io.File.length() and lastModified() both return 0 when the file does not exist. So
         * a missing source gives fileSize 0 and createTime 0, not the -1 defaults.
         */
        fun createFromFile(
            dir: String,
            srcPath: String,
            ePath: String,
            nPath: String,
            tPath: String,
            fileSize: Long? = null
        ): GalleryFileConfig {
            val injectGalleryFileConfig = GalleryFileConfig()
            injectGalleryFileConfig.dir = dir
            injectGalleryFileConfig.srcPath = srcPath
            injectGalleryFileConfig.ePath = ePath
            injectGalleryFileConfig.thumbPath = nPath
            injectGalleryFileConfig.tPath = tPath
            val file = File(srcPath)
            injectGalleryFileConfig.fileName = file.name
            injectGalleryFileConfig.fileSize = fileSize ?: file.length()
            injectGalleryFileConfig.createTime = file.lastModified()
            return injectGalleryFileConfig
        }
    }

    /**
     * Android's JSONObject.put drops the key when the value is null, so null paths are left out of
     * the output; fromJson's null fallbacks turn them back into null.
     */
    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("dir", dir)
        jsonObject.put("srcpath", srcPath)
        jsonObject.put("epath", ePath)
        jsonObject.put("thumbpath", thumbPath)
        jsonObject.put("tpath", tPath)
        jsonObject.put("tempthumbpath", tempThumbPath)
        jsonObject.put("filename", fileName)
        jsonObject.put("filesize", fileSize)
        jsonObject.put("createtime", createTime)
        jsonObject.put("thumbfilesize", thumbFileSize)
        jsonObject.put("date", date)
        jsonObject.put("ischecked", checked)
        jsonObject.put("uri", uri)
        jsonObject.put("degree", degree)
        jsonObject.put("type", type)
        jsonObject.put("duration", duration)
        jsonObject.put("sourcetype", sourceType)
        jsonObject.put("width", width)
        jsonObject.put("height", height)
        return jsonObject
    }

    /**
     * Fills this instance in place and returns it, so it can be chained after a constructor. Any
     * key that is absent takes the fallback given. For "sourcetype" the fallback is 0, while a new
     * object starts at 1, so an entry without that key reads back as 0.
     */
    fun fromJson(jsonObject: JSONObject): GalleryFileConfig {
        dir = jsonObject.optString("dir", null)
        srcPath = jsonObject.optString("srcpath", null)
        ePath = jsonObject.optString("epath", null)
        thumbPath = jsonObject.optString("thumbpath", null)
        tPath = jsonObject.optString("tpath", null)
        tempThumbPath = jsonObject.optString("tempthumbpath", null)
        fileName = jsonObject.optString("filename", null)
        fileSize = jsonObject.optLong("filesize", -1L)
        thumbFileSize = jsonObject.optLong("thumbfilesize", -1L)
        createTime = jsonObject.optLong("createtime", -1L)
        date = jsonObject.optLong("date", 0L)
        checked = jsonObject.optBoolean("ischecked", false)
        degree = jsonObject.optInt("degree", 0)
        type = jsonObject.optInt("type", 0)
        sourceType = jsonObject.optInt("sourcetype", 0)
        duration = jsonObject.optLong("duration", 0L)
        uri = jsonObject.optString("uri", null)
        width = jsonObject.optInt("width", 0)
        height = jsonObject.optInt("height", 0)
        return this
    }

    /**
     * Overwrites all 19 fields but keeps this object's identity. The add methods in
     * PrivateGalleryManager depend on that to update an entry already in a list without replacing
     * it.
     */
    fun copyFrom(t: GalleryFileConfig) {
        dir = t.dir
        srcPath = t.srcPath
        ePath = t.ePath
        thumbPath = t.thumbPath
        tPath = t.tPath
        tempThumbPath = t.tempThumbPath
        fileName = t.fileName
        fileSize = t.fileSize
        createTime = t.createTime
        thumbFileSize = t.thumbFileSize
        date = t.date
        uri = t.uri
        sourceType = t.sourceType
        type = t.type
        degree = t.degree
        duration = t.duration
        checked = t.checked
        width = t.width
        height = t.height
    }

    /**
     * Shallow: the fields are Strings and primitives, so the new object shares no mutable state
     * with this one.
     */
    override fun copy(): GalleryFileConfig {
        val injectGalleryFileConfig = GalleryFileConfig()
        injectGalleryFileConfig.dir = dir
        injectGalleryFileConfig.srcPath = srcPath
        injectGalleryFileConfig.ePath = ePath
        injectGalleryFileConfig.tPath = tPath
        injectGalleryFileConfig.thumbPath = thumbPath
        injectGalleryFileConfig.tempThumbPath = tempThumbPath
        injectGalleryFileConfig.fileName = fileName
        injectGalleryFileConfig.fileSize = fileSize
        injectGalleryFileConfig.createTime = createTime
        injectGalleryFileConfig.thumbFileSize = thumbFileSize
        injectGalleryFileConfig.date = date
        injectGalleryFileConfig.uri = uri
        injectGalleryFileConfig.sourceType = sourceType
        injectGalleryFileConfig.type = type
        injectGalleryFileConfig.degree = degree
        injectGalleryFileConfig.duration = duration
        injectGalleryFileConfig.checked = checked
        injectGalleryFileConfig.width = width
        injectGalleryFileConfig.height = height
        return injectGalleryFileConfig
    }

    /**
     * Newest first, by the date taken, like ThumbnailBean.
     */
    override fun compareTo(other: GalleryFileConfig): Int = other.date.compareTo(date)
}
