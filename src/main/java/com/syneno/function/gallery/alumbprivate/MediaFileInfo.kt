/*
 * Describes one media file with several related paths, its sizes, timestamps, rotation, type and
 * duration, and round-trips all of it through JSON. Factory.create builds an entry from a source
 * file on disk. toJson and fromJson map each field to a lowercase key. copy and copyFrom duplicate
 * every field into a new or an existing instance. Instances sort by date, largest first.
 */
package com.syneno.function.gallery.alumbprivate

import com.android.storage.config.ConfigItem
import org.json.JSONObject
import java.io.File

class MediaFileInfo : ConfigItem<MediaFileInfo>, Comparable<MediaFileInfo> {

    var dir: String? = null

    var srcPath: String? = null
    var ePath: String? = null
    var thumbPath: String? = null
    var tPath: String? = null
    var tempThumbPath: String? = null
    var fileName: String? = null
    /**
     * fileSize, thumbFileSize and createTime use -1 for unknown, and fromJson restores -1 when
     * their key is absent.
     */
    var fileSize: Long = -1//源文件大小
    var thumbFileSize: Long = -1L//缩略图大小
    var createTime: Long = -1
    var date: Long = 0L
    var checked: Boolean = false
    var uri: String? = null

    var degree = 0


    var type: Int = 0
    var duration: Long = 0
    /**
     * A new instance starts at 1, while fromJson reads a missing "sourcetype" as 0.
     */
    var sourceType = 1

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("dir", dir)
        json.put("srcpath", srcPath)
        json.put("epath", ePath)
        json.put("thumbpath", thumbPath)
        json.put("tpath", tPath)
        json.put("tempthumbpath",tempThumbPath)
        json.put("filename", fileName)
        json.put("filesize", fileSize)
        json.put("createtime", createTime)
        json.put("thumbfilesize", thumbFileSize)
        json.put("date", date)
        json.put("ischecked", checked)
        json.put("uri", uri)
        json.put("degree", degree)
        json.put("type", type)
        json.put("duration", duration)
        json.put("sourcetype", sourceType)
        return json
    }

    /**
     * Returns a new instance with every field carried over, so changing the copy leaves this one
     * untouched.
     */
    override fun copy(): MediaFileInfo {
        val u = MediaFileInfo()
        u.dir = dir
        u.srcPath = srcPath
        u.ePath = ePath
        u.thumbPath = thumbPath
        u.tPath = tPath
        u.tempThumbPath = tempThumbPath
        u.fileName = fileName
        u.fileSize = fileSize
        u.thumbFileSize = thumbFileSize
        u.createTime = createTime
        u.date = date
        u.uri = uri
        u.sourceType = sourceType
        u.type = type
        u.degree = degree
        u.duration = duration
        u.checked = checked
        return u
    }

    /**
     * Overwrites every field with t's values, the same set that copy carries, so existing
     * references to this object see the new values.
     */
    fun copyFrom(t: MediaFileInfo){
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
    }

    /**
     * Fills this instance in place and returns it. String fields absent from the JSON become null
     * rather than an empty string, and the numeric fields fall back to the sentinels given here.
     */
    fun fromJson(jsonObject: JSONObject): MediaFileInfo {
        dir = jsonObject.optString("dir", null)
        srcPath = jsonObject.optString("srcpath", null)
        ePath = jsonObject.optString("epath", null)
        thumbPath = jsonObject.optString("thumbpath", null)
        tPath = jsonObject.optString("tpath", null)
        tempThumbPath = jsonObject.optString("tempthumbpath", null)
        fileName = jsonObject.optString("filename", null)
        fileSize = jsonObject.optLong("filesize", -1)
        createTime = jsonObject.optLong("createtime", -1)
        thumbFileSize = jsonObject.optLong("thumbfilesize", -1)
        date = jsonObject.optLong("date", 0)
        checked = jsonObject.optBoolean("ischecked", false)
        degree = jsonObject.optInt("degree",0)
        type = jsonObject.optInt("type", 0)
        sourceType = jsonObject.optInt("sourcetype", 0)
        duration = jsonObject.optLong("duration", 0)
        uri = jsonObject.optString("uri", null)
        return this
    }

    companion object Factory {
        /**
         *
         * @param srcPath 源文件地址
         * @param fileSize 源文件大小，传null可以自己获取文件大小
         */
        fun create(dir: String, srcPath: String, ePath: String, nPath: String, tPath: String, fileSize: Long? = null): MediaFileInfo {
            val info = MediaFileInfo()
            info.dir = dir
            info.srcPath = srcPath
            info.ePath = ePath
            info.thumbPath = nPath
            info.tPath = tPath
            val file = File(srcPath)
            info.fileName = file.name
            // When fileSize is null the size comes from File.length(), which gives 0 for a missing
            // file. A call such as create(..., fileSize = 2048) keeps 2048 whatever is on disk.
            info.fileSize = fileSize ?: file.length()
            // Last-modified time in epoch milliseconds, or 0 if the file does not exist. date is
            // not set here and stays 0.
            info.createTime = file.lastModified()
            return info
        }
    }

    /**
     * Newest first, by the date taken, like ThumbnailBean.
     */
    override fun compareTo(other: MediaFileInfo): Int = other.date.compareTo(date)
}
