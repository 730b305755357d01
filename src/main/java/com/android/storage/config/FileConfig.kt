/*
 * Describes one stored file: a remote path, the local source path it came from, its name, size and
 * timestamp, and a flag that makes SyncConfig.updateStorageUsed leave the file out of the used
 * total. Instances go to and from JSON through toJson and fromJson. copy makes a separate
 * instance, while assignFrom overwrites one in place, which is how SyncConfig.upsertFileConfig
 * keeps an existing entry.
 */
package com.android.storage.config

import org.json.JSONObject
import java.io.File

class FileConfig : ConfigItem<FileConfig> {

    var path: String? = null
    var fileName: String? = null
    /**
     * A value of -1 marks a size or time that was never set, and fromJson falls back to the same
     * value.
     */
    var fileSize = -1L
    var createTime = -1L
    var needCalculateSize = false
    var srcPath: String? = null

    /**
     * The keys here must match toJson exactly, including "srcpath" and "needcalculateSize". A new
     * field must also be added to copy and assignFrom.
     */
    fun fromJson(jsonObj: JSONObject): FileConfig {
        with(jsonObj) {
            path = optString("path", null)
            srcPath = optString("srcpath", null)
            fileName = optString("filename", null)
            fileSize = optLong("filesize", -1L)
            createTime = optLong("createtime", -1L)
            needCalculateSize = optBoolean("needcalculateSize", false)
        }
        return this
    }

    override fun toJson(): JSONObject {
        return JSONObject().also { config ->
            with(config) {
                // org.json removes a key whose value is null, so unset strings are left out and
                // read back as null through the fromJson fallbacks.
                put("path", path)
                put("srcpath", srcPath)
                put("filename", fileName)
                put("filesize", fileSize)
                put("createtime", createTime)
                put("needcalculateSize", needCalculateSize)
            }
        }
    }

    override fun copy(): FileConfig {
        return FileConfig().also {
            it.path = path
            it.srcPath = srcPath
            it.fileName = fileName
            it.fileSize = fileSize
            it.createTime = createTime
            it.needCalculateSize = needCalculateSize
        }
    }

    fun assignFrom(config: FileConfig) {
        path = config.path
        srcPath = config.srcPath
        fileName = config.fileName
        fileSize = config.fileSize
        createTime = config.createTime
        needCalculateSize = config.needCalculateSize
    }








    companion object {
        fun create(
            path: String,
            srcPath: String,
            fileSize: Long? = null,
            needCalculateSize: Boolean = false
        ): FileConfig {
            val fileConfig = FileConfig()
            fileConfig.path = path
            fileConfig.srcPath = srcPath
            val file = File(srcPath)
            fileConfig.fileName = file.name
            // File.length and File.lastModified return 0 when srcPath names no file, so a missing
            // source gives size 0 unless fileSize is passed.
            fileConfig.fileSize = fileSize ?: file.length()
            fileConfig.createTime = file.lastModified()
            fileConfig.needCalculateSize = needCalculateSize
            return fileConfig
        }
    }
}
