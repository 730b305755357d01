/*
 * Keeps one SyncConfig per login in memory and in a JSON file under the app directory. The config
 * holds a private album, a personal space and storage usage. init must run first; it loads the
 * file named by buildConfigPath, or builds and saves a default config from defaultConfigJson. The
 * add and remove methods change the in-memory lists by srcPath and recompute usage, but they do
 * not write to disk, so callers must call saveConfig afterwards. The read properties merge
 * CloudManager's current setting with the local config; cloud entries win when two share a
 * srcPath. The fill methods copy an entry's fields onto PhotoInfoBean and ThumbnailBean for
 * display.
 */
package com.syneno.function.gallery.alumbprivate

import android.net.Uri

import com.android.absbase.utils.FileUtils
import com.android.storage.StorageManager
import com.android.storage.config.RemoteConfig
import com.android.storage.config.SyncConfig
import com.syneno.app.AppSettings
import com.syneno.bean.PhotoInfoBean
import com.syneno.bean.ThumbnailBean
import com.syneno.utils.CacheKeys

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStreamWriter

import org.json.JSONObject

import unnamed.AppHelper

/**
 * Responsible for handling all private gallery operations
 */
object PrivateGalleryManager {
    /**
     * The live config. Every getter and mutator goes through getConfig, and each returns null or
     * empty results until init has run.
     */
    private var config: SyncConfig? = null
    /**
     * Set only when loadConfigFile runs with keepCache true. It holds the file's version apart
     * from the live config.
     */
    private var cachedConfig: SyncConfig? = null
    private val baseDir: String = FileUtils.getAppDir(AppHelper.getContext(), true)
    private val localStorageName = "local"
    /**
     * Placed in front of the MD5 of the account name to build the config file name; see
     * buildConfigPath.
     */
    private val configFileSuffix = "f5ddaf0ca7929578b408c909429f68f2"
    private var remoteConfigHolder = StorageManager.getRemoteConfig()
    /**
     * Used only when no readable config file exists. init then overwrites uid, capacity and used,
     * and puts typed extras in place of the parsed "privatealumb" object.
     */
    private val defaultConfigJson = "{\n" +
            "  \"lmt\": 1000,\n" +
            "  \"storage\": {\n" +
            "    \"uid\": \"\",\n" +
            "    \"capacity\": 10000,\n" +
            "    \"used\": 0\n" +
            "  },\n" +
            "  \"files\": [],\n" +
            "  \"privatealumb\": {\n" +
            "    \"password\": \"0\",\n" +
            "    \"files\": []\n" +
            "  }\n" +
            "}"

    /**
     * Starts from the cloud list, then adds each local entry whose srcPath is not already present.
     * A srcPath found in both lists keeps the cloud entry. The check is a linear scan, so the
     * merge is quadratic in list size. The result is ordered by MediaFileInfo's natural order.
     */
    val privateFiles: List<MediaFileInfo>
        get() {
            val photoList = (CloudManager.getCurrentSetting()?.getExtra("privatealumb") as PrivateAlbum?)?.files ?: listOf()
            val normalList = (getConfig()?.getExtra("privatealumb") as PrivateAlbum?)?.files ?: listOf()
            val resultList = photoList.toMutableList()
            normalList.forEach {
                if (resultList.find { item ->
                        item.srcPath == it.srcPath
                    } == null) {
                    resultList.add(it)
                }
            }
            return resultList.sorted()
        }

    /**
     * Merges the same way as privateFiles. Entries are GalleryFileConfig, so sorted() puts the
     * newest date first: dates 5, 9 and 7 come out as 9, 7, 5.
     */
    val personalFiles: List<GalleryFileConfig>
        get() {
            val photoList = (CloudManager.getCurrentSetting()?.getExtra("personalspace") as PersonalSpaceConfig?)?.files ?: listOf()
            val normalList = (getConfig()?.getExtra("personalspace") as PersonalSpaceConfig?)?.files ?: listOf()
            val resultList = photoList.toMutableList()
            normalList.forEach {
                if (resultList.find { item ->
                        item.srcPath == it.srcPath
                    } == null) {
                    resultList.add(it)
                }
            }
            return resultList.sorted()
        }

    /**
     * Skips entries whose srcPath is null or empty, and entries for which fillPersonalBean
     * produced no thumbnail. The final order comes from ThumbnailBean's own comparison, not from
     * the order of personalFiles.
     */
    fun getThumbnailBeans(): ArrayList<ThumbnailBean>
        {
            val beanList = arrayListOf<ThumbnailBean>()
            val personalFiles = personalFiles
            personalFiles.forEach {
                val path = it.srcPath
                if (!path.isNullOrEmpty()) {
                    val photoInfoBean = PhotoInfoBean()
                    fillPersonalBean(photoInfoBean, it, path)
                    val bean = photoInfoBean.thumbnail
                    if (bean != null) {
                        beanList.add(bean)
                    }
                }
            }
            beanList.sort()
            return beanList
        }

    /**
     * Falls back to "0", the same value the default config and init give a new album.
     */
    val password: String
        get() = (getConfig()?.getExtra("privatealumb") as PrivateAlbum?)?.password ?: "0"

    /**
     * Sums fileSize plus thumbFileSize over private-album entries only; personal-space entries are
     * not counted. For example, entries (1000, 200) and (500, 50) give used = 1750. lastModified
     * is stamped even when storage or the album is missing.
     */
    @Synchronized
    private fun updateUsedCapacity() {
        val storageConfig = getConfig()?.storage
        val albumConfig = getConfig()?.getExtra("privatealumb") as PrivateAlbum?
        if (storageConfig != null && albumConfig != null) {
            var usedCapacity = 0L
            for (file in albumConfig.files.toMutableList()) {
                usedCapacity += file.fileSize + file.thumbFileSize
            }

            storageConfig.used = usedCapacity
        }
        getConfig()?.lastModified = System.currentTimeMillis()
    }

    /**
     * Also writes the account into storage.uid as a side effect. The file name is configFileSuffix
     * followed by md5(email), or md5("local") when no one is logged in, so each account reads and
     * writes its own file.
     */
    @Synchronized
    private fun buildConfigPath(): String {
        getConfig()?.storage?.uid = StorageManager.getLoginEmail() ?: localStorageName
        return baseDir + '/' + configFileSuffix + CacheKeys.md5(
            StorageManager.getLoginEmail() ?: localStorageName
        )
    }

    /**
     * Returns false when the file is absent or fails to read or parse, so the caller can fall
     * back to a fresh config.
     */
    private fun loadConfigFile(filepath: String, keepCache: Boolean): Boolean {
        val file = File(filepath)
        if (!file.exists()) {
            return false
        }
        var fileInputStream: FileInputStream? = null
        try {
            fileInputStream = FileInputStream(file)
            val configJsonString = fileInputStream.reader().readText()
            val jsonObject = JSONObject(configJsonString)
            val config = SyncConfig().fromJson(jsonObject)
            // With keepCache, the live config is replaced only when the file is newer. For
            // example, live lastModified 100 and file 200 swaps in a copy, while file 50 leaves
            // the live config alone. The copy keeps cachedConfig and config from sharing one
            // object.
            if (keepCache) {
                cachedConfig = config
                if ((getConfig()?.lastModified ?: 0L) < (config.lastModified)) {
                    this.config = config.copy()
                }
            } else {
                // Without keepCache, the file always wins, whatever the timestamps.
                this.config = config
            }
        } catch (e: Exception) {
            return false
        } finally {
            fileInputStream?.close()
        }
        return true
    }

    fun getConfig() = config

    fun saveConfig(configFile: String? = null) {
        synchronized(this) {
            getConfig()?.let {
                val jsonString = it.toJson().toString()
                try {
                    val fileOutputStream = FileOutputStream(File(configFile ?: buildConfigPath()))
                    val streamWriter = OutputStreamWriter(fileOutputStream, Charsets.UTF_8)
                    streamWriter.use { writer -> writer.write(jsonString) }
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Runs only once unless force is true. force reloads from disk and replaces any in-memory
     * changes that were not saved.
     */
    fun init(force: Boolean = false) {
        if (getConfig() == null || force) {
            val configFile = buildConfigPath()
            // load config file if it exists
            if (!loadConfigFile(configFile, false)) {
                // create default config
                val defaultJsonObject = JSONObject(defaultConfigJson)
                val defaultConfig = SyncConfig().fromJson(defaultJsonObject)
                config = defaultConfig
                getConfig()?.let {
                    // Zero makes any later file loaded with keepCache count as newer, so it
                    // replaces this default.
                    it.lastModified = 0L
                    it.storage.uid = StorageManager.getLoginEmail() ?: localStorageName
                    it.storage.capacity = remoteConfigHolder.maxSize
                    it.storage.used = 0L
                    it.putExtra("privatealumb", PrivateAlbum.create("0"))
                    it.putExtra("personalspace", PersonalSpaceConfig.create())
                    it.putExtra(
                        "extrafun",
                        ExtraFunConfig.create()
                    )
                }
                // Saves to the path just computed, so the next init finds this file.
                saveConfig(configFile)
            }
        }
    }

    /**
     * Updates in place by srcPath: a matching entry takes the new values through copyFrom, and
     * otherwise the entry is appended. If the config has no private album, nothing is stored, but
     * usage is still recomputed.
     */
    @Synchronized
    fun addPrivateFile(fileConfig: MediaFileInfo) {
        var mediaFileInfo: MediaFileInfo? = null
        val privateAlbumConfig = getConfig()?.getExtra("privatealumb") as PrivateAlbum?
        mediaFileInfo = privateAlbumConfig?.files?.firstOrNull {
            it.srcPath == fileConfig.srcPath
        }
        if (mediaFileInfo == null) {
            privateAlbumConfig?.files?.add(fileConfig)
        } else {
            mediaFileInfo.copyFrom(fileConfig)
        }
        updateUsedCapacity()
    }

    /**
     * Returns the removed entry, or null when no entry has that srcPath. Usage is recomputed only
     * when an entry is removed.
     */
    @Synchronized
    fun removePrivateFile(path: String): MediaFileInfo? {
        var mediaFileInfo: MediaFileInfo? = null
        val privateAlbumConfig = getConfig()?.getExtra("privatealumb") as PrivateAlbum?
        mediaFileInfo = privateAlbumConfig?.files?.firstOrNull {
            it.srcPath == path
        }
        if (mediaFileInfo != null) {
            privateAlbumConfig?.files?.remove(mediaFileInfo)
            updateUsedCapacity()
        }
        return mediaFileInfo
    }

    /**
     * Unlike addPrivateFile, this creates the personal-space extra when it is missing. The usage
     * recompute that follows does not include personal files.
     */
    @Synchronized
    fun addPersonalFile(fileConfig: GalleryFileConfig) {
        var personalSpaceConfig = getConfig()?.getExtra("personalspace") as PersonalSpaceConfig?
        if (personalSpaceConfig == null) {
            personalSpaceConfig = PersonalSpaceConfig.create()
            getConfig()?.putExtra(
                "personalspace", personalSpaceConfig
            )
        }
        var injectGalleryFileConfig: GalleryFileConfig? = null
        injectGalleryFileConfig = personalSpaceConfig.files.firstOrNull {
            it.srcPath == fileConfig.srcPath
        }
        if (injectGalleryFileConfig == null) {
            personalSpaceConfig.files.add(fileConfig)
        } else {
            injectGalleryFileConfig.copyFrom(fileConfig)
        }
        updateUsedCapacity()
    }

    @Synchronized
    fun removePersonalFile(path: String): GalleryFileConfig? {
        var injectGalleryFileConfig: GalleryFileConfig? = null
        val personalSpaceConfig = getConfig()?.getExtra("personalspace") as PersonalSpaceConfig?
        injectGalleryFileConfig = personalSpaceConfig?.files?.firstOrNull {
            it.srcPath == path
        }
        if (injectGalleryFileConfig != null) {
            personalSpaceConfig?.files?.remove(injectGalleryFileConfig)
            updateUsedCapacity()
        }
        return injectGalleryFileConfig
    }

    /**
     * Saves the local copy first. The cloud setting is changed and synced only when it already has
     * a private album; otherwise only the local file is updated.
     */
    fun syncPassword() {
        (getConfig()?.getExtra("privatealumb") as PrivateAlbum?)?.password = AppSettings.vaultPasscode
        saveConfig()

        val currentSetting = CloudManager.getCurrentSetting()
        val albumConfig = currentSetting?.getExtra("privatealumb") as PrivateAlbum?
        if (albumConfig != null) {
            albumConfig.password = AppSettings.vaultPasscode
            currentSetting?.updateStorageUsed()
            RemoteConfig.syncConfig(true)
        }
    }

    /**
     * Matches the argument against any of the four stored paths, so a caller may pass srcPath,
     * ePath, tPath or thumbPath. The search covers the merged list, so cloud entries are checked
     * first.
     */
    fun findPrivateFile(srcPath: String): MediaFileInfo? {
        privateFiles.forEach {
            if (it.srcPath == srcPath || it.ePath == srcPath || it.tPath == srcPath || it.thumbPath == srcPath) {
                return it
            }
        }
        return null
    }

    fun findPersonalFile(srcPath: String): GalleryFileConfig? {
        personalFiles.forEach {
            if (it.srcPath == srcPath || it.ePath == srcPath || it.tPath == srcPath || it.thumbPath == srcPath) {
                return it
            }
        }
        return null
    }

    /**
     * An explicit fileInfo skips the lookup. When neither it nor the lookup yields an entry, the
     * bean is left unchanged. Fields go to differently named bean properties; for example,
     * fileSize goes into timestamp and duration into lastAccess.
     */
    fun fillBean(
        bean: PhotoInfoBean,
        fileInfo: MediaFileInfo?,
        srcPath: String
    ) {
        val selectedFileInfo = fileInfo ?: findPrivateFile(srcPath)
        if (selectedFileInfo != null) {
            bean.note = selectedFileInfo.ePath ?: ""
            bean.originalPath = selectedFileInfo.srcPath ?: ""
            bean.timestamp = selectedFileInfo.fileSize
            bean.description = selectedFileInfo.tPath ?: ""
            bean.album = selectedFileInfo.dir ?: ""

            bean.thumbnail = ThumbnailBean().apply {
                isHidden = selectedFileInfo.checked
                dateTaken = selectedFileInfo.date
                uri = selectedFileInfo.uri?.let { Uri.parse(it) }
                lastAccess = selectedFileInfo.duration
                quality = selectedFileInfo.type
                frameCount = selectedFileInfo.sourceType
                orientation = selectedFileInfo.degree
                path = selectedFileInfo.srcPath
                name = selectedFileInfo.tPath
                description = selectedFileInfo.thumbPath
                tag = selectedFileInfo.tempThumbPath
            }
        }
    }

    /**
     * Same mapping as fillBean, with the personal-space lookup, and it also copies width into
     * totalCount and height into position.
     */
    fun fillPersonalBean(
        bean: PhotoInfoBean,
        fileInfo: GalleryFileConfig?,
        srcPath: String
    ) {
        val selectedFileInfo = fileInfo ?: findPersonalFile(srcPath)
        if (selectedFileInfo != null) {
            bean.note = selectedFileInfo.ePath ?: ""
            bean.originalPath = selectedFileInfo.srcPath ?: ""
            bean.timestamp = selectedFileInfo.fileSize
            bean.description = selectedFileInfo.tPath ?: ""
            bean.album = selectedFileInfo.dir ?: ""

            bean.thumbnail = ThumbnailBean().apply {
                isHidden = selectedFileInfo.checked
                dateTaken = selectedFileInfo.date
                uri = selectedFileInfo.uri?.let { Uri.parse(it) }
                lastAccess = selectedFileInfo.duration
                quality = selectedFileInfo.type
                frameCount = selectedFileInfo.sourceType
                orientation = selectedFileInfo.degree
                path = selectedFileInfo.srcPath
                name = selectedFileInfo.tPath
                description = selectedFileInfo.thumbPath
                tag = selectedFileInfo.tempThumbPath
                totalCount = selectedFileInfo.width
                position = selectedFileInfo.height
            }
        }
    }
}
