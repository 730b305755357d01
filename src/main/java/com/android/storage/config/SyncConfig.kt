/*
 * Holds one user's synced state: a lastModified stamp, FileConfig entries keyed by path, a
 * StorageConfig, and extra ConfigItems accepted only under registered keys. Each change through
 * upsertFileConfig, the remove methods or putExtra recomputes storage.used and stamps lastModified
 * with the current time. That stamp is what lets RemoteConfig.syncConfig see the local copy as
 * newer than the remote one. copy deep-copies the whole state.
 */
package com.android.storage.config

import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

class SyncConfig {

    companion object Registry {
        /**
         * Shared by all instances; a creator must be registered before putExtra accepts, or
         * fromJson rebuilds, an extra under its key.
         */
        private val registry = hashMapOf<String, ConfigItem.Creator<*>>()
        fun register(key: String, creator: ConfigItem.Creator<*>) {
            registry[key] = creator
        }
    }

    var lastModified: Long = 0

    private val files = CopyOnWriteArrayList<FileConfig>()
    var storage: StorageConfig = StorageConfig()
    private val extras = hashMapOf<String, ConfigItem<*>>()

    fun getExtra(key: String): ConfigItem<*>? {
        // A wrong type fails where the caller casts the value.
        return extras[key]
    }

    fun putExtra(key: String, config: ConfigItem<*>): Boolean {
        return if (Registry.registry.containsKey(key)) {
            extras[key] = config
            updateStorageUsed()
            true
        } else {
            false
        }
    }

    @Synchronized
    fun updateStorageUsed() {
        // Sums sizes over a snapshot of files and skips flagged entries. For example, sizes 100
        // and 300 plus a flagged 50 give used 400.
        storage.used = (ArrayList(files).fold(0L) { acc, fileConfig ->
            if (fileConfig.needCalculateSize) {
                acc
            } else {
                acc + fileConfig.fileSize
            }
        })
        lastModified = System.currentTimeMillis()
    }

    @Synchronized
    fun upsertFileConfig(config: FileConfig) {
        // When an entry with this path exists, it is overwritten in place so references to it stay
        // valid; otherwise the argument itself is appended.
        files.find { it.path == config.path }?.assignFrom(config)
            ?: files.add(config)
        updateStorageUsed()
    }

    @Synchronized
    fun removeFileConfig(config: FileConfig) {
        // Only the first entry with this path is removed; with no match, used and lastModified
        // stay unchanged.
        files.find {
            it.path == config.path
        }?.let {
            files.remove(it)
            updateStorageUsed()
        }
    }

    @Synchronized
    fun removeFileByPath(remotePath: String) {
        files.find { it.path == remotePath }
            ?.let {
                files.remove(it)
                updateStorageUsed()
            }
    }

    fun fromJson(jsonObj: JSONObject): SyncConfig {
        extras.clear()
        files.clear()
        with(jsonObj) {
            lastModified = optLong("lmt")
            val fileArray = optJSONArray("files")
            if (fileArray != null) {
                for (i in 0 until fileArray.length()) {
                    fileArray.optJSONObject(i)?.let { files.add(FileConfig().fromJson(it)) }
                }
            }
            // A "files" value that is not a JSON array is parsed from its string form; if that
            // fails, the list stays empty.
            if (fileArray == null) {
                // The list may have been stored in its string form
                try {
                    opt("files")?.let { fileObj ->
                        val parsedArray = JSONArray(fileObj.toString())
                        for (i in 0 until parsedArray.length()) {
                            parsedArray.optJSONObject(i)?.let { files.add(FileConfig().fromJson(it)) }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // With no "storage" object the previous StorageConfig is kept, unlike files and
            // extras, which are always cleared first.
            jsonObj.optJSONObject("storage")?.let { storageObj ->
                storage = StorageConfig().fromJson(storageObj)
            }
            keys().forEach key@{ key ->
                Registry.registry[key]?.let {
                    val value = opt(key)
                    extras[key] = it.create(JSONObject().apply {
                        put(key, value) // 需要传递当前的值而不是[jsonObj]本身
                    })
                }
            }
        }
        return this
    }

    fun toJson(): JSONObject {
        val lastModified = lastModified
        return JSONObject().also { config ->
            with(config) {
                put("lmt", lastModified)
                if (files.isNotEmpty()) {
                    put("files", files.map {
                        it.toJson()
                    })
                }
                put("storage", storage.toJson())
                // Extras are written at the top level under their own keys, next to "lmt", "files"
                // and "storage".
                extras.forEach { (key, value) ->
                    put(key, value.toJson())
                }
            }
        }
    }

    /**
     * Returns a read-only view that reflects later changes. Its mutating methods throw despite the
     * MutableList type, so edits must go through upsert or remove.
     */
    fun getFiles(): MutableList<FileConfig> = Collections.unmodifiableList(files)


    /**
     * lastModified is copied unchanged, and the copy is not stamped with the current time.
     */
    fun copy(): SyncConfig {
        return SyncConfig().also {
            it.lastModified = lastModified
            it.files.addAll(files.map {
                it.copy()
            })
            it.storage = storage.copy()
            extras.forEach { (key, value) -> it.extras[key] = value.copy() }
        }
    }
}
