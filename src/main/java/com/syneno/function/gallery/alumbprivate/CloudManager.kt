/*
 * Holds the signed-in account's synced storage config and drives uploads, downloads and deletes
 * against it. Every config read goes through getCurrentSetting, which yields null unless the saved
 * config belongs to the logged-in email, so callers get null or defaults when signed out. Uploads
 * are gated by canStartUpload and tracked in the shared path sets and counter. The storage service
 * answers with broadcasts that broadcastReceiver turns into updateRemoteState calls, which merge
 * local gallery entries into the config and push it with RemoteConfig.syncConfig. Listeners hear
 * onStart when an upload begins and onBroadcast after each received intent.
 */
package com.syneno.function.gallery.alumbprivate

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import com.android.absbase.utils.FileUtils
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ToastUtils
import com.android.account.AccountManager
import com.android.account.AccountUser
import com.android.storage.StorageManager
import com.android.storage.StorageSource
import com.android.storage.StorageTask
import com.android.storage.config.FileConfig
import com.android.storage.config.RemoteConfig
import com.android.storage.config.SyncConfig
import com.android.storage.service.StorageService
import com.google.firebase.auth.FirebaseAuth
import com.kooky.R
import com.syneno.bean.BitmapBean
import com.syneno.bean.PhotoInfoBean
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.utils.DownloadManager
import com.syneno.utils.CacheKeys
import unnamed.BitmapUtils
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

object CloudManager {

    /**
     * Quota snapshot taken by uploadBitmaps; canStartUpload compares usedSpace plus pendingBytes
     * against totalSpace, and pendingBytes grows by the length of each file it checks.
     */
    private var usedSpace: Long = 0L
    private var totalSpace: Long = 0L
    private var pendingBytes: Long = 0L
    /**
     * Paths with a started storage operation; the receiver reports this set as its actions, and
     * each handled broadcast removes its path again.
     */
    internal val taskPaths = HashSet<String>()
    /**
     * Paths of main files whose upload started; thumbnails are not added, and getSuccessCount
     * returns its size.
     */
    internal val successPaths = HashSet<String>()
    /**
     * Paths from upload start until their upload broadcast arrives; isPending reads it.
     */
    internal val pendingPaths = HashSet<String>()
    /**
     * Download tasks keyed by the path given to downloadFile; a non-null entry makes isDownloading
     * true.
     */
    internal val downStorageTaskMaps = HashMap<String, StorageTask?>()
    /**
     * Notified in registration order; addListener keeps entries unique.
     */
    internal val listeners = ArrayList<BroadcastListener>()
    /**
     * Raised once per upload that starts and lowered once per upload broadcast, so it counts
     * uploads still waiting for their result.
     */
    internal val uploadCounter = AtomicInteger(0)

    private fun isLoggedIn() = AccountManager.isAvailable()

    /**
     * True only when a current config exists and the login email equals its uid; a null email or
     * no config gives false.
     */
    private fun isAccountMatched() = StorageManager.getLoginEmail()?.equals(getCurrentSetting()?.storage?.uid) ?: false

    /**
     * Returns the saved config only when an account is available and the config's uid equals the
     * login email; a config left from another account yields null.
     */
    fun getCurrentSetting(): SyncConfig? {
        val settingBean = StorageManager.getConfigStore()
        if (isLoggedIn() && settingBean?.storage?.uid == StorageManager.getLoginEmail()) {
            return settingBean
        }
        return null
    }

    fun getCountry(): String? = getCurrentSetting()?.storage?.country

    fun getBackgroundUrl(): String? = getCurrentSetting()?.storage?.backgroundUrl

    fun getGender(): String? = getCurrentSetting()?.storage?.gender

    fun getBirthday(): String? = getCurrentSetting()?.storage?.birthday

    fun getBirthTime(): Long = getCurrentSetting()?.storage?.userTime ?: -2

    /**
     * Creates and attaches an ExtraFunConfig under "extrafun" on first use; with no current config
     * the fresh one is returned but not stored, so its value does not persist.
     */
    fun getPersonReportCode(): String? {
        var extra = getCurrentSetting()?.getExtra("extrafun") as ExtraFunConfig?
        if (extra == null) {
            extra = ExtraFunConfig.create()
            getCurrentSetting()?.putExtra("extrafun", extra)
        }
        return extra.usePersonalReport
    }

    /**
     * Same lazy creation as getPersonReportCode, then overwrites usePersonalReport; nothing in
     * this method syncs the config.
     */
    fun addExtraFunItem(character: String) {
        var extra = getCurrentSetting()?.getExtra("extrafun") as ExtraFunConfig?
        if (extra == null) {
            extra = ExtraFunConfig.create()
            getCurrentSetting()?.putExtra("extrafun", extra)
        }
        extra.usePersonalReport = character
    }

    fun getCity(): String? = getCurrentSetting()?.storage?.city

    fun getAvatarUrl(): String? = getCurrentSetting()?.storage?.headUrl

    fun getUserName(): String? = getCurrentSetting()?.storage?.username

    fun getUsedSpace(): Long = getCurrentSetting()?.storage?.used ?: 0

    /** The profile (storage part) of the signed-in account's config; the config itself. */
    fun getUserConfig(): SyncConfig? = getCurrentSetting()

    /** Reloads the saved config of the signed-in account (no download, so no broadcast). */
    fun loadConfig() = StorageManager.refreshRemoteConfig()

    fun uploadConfig() = commitConfig()

    /**
     * A login avatar is a remote url and is stored as is; a local picture is uploaded as the head.
     */
    fun uploadAvatar(path: String, fromLogin: Boolean = false) {
        if (fromLogin) {
            getCurrentSetting()?.storage?.headUrl = path
            commitConfig()
        } else {
            enqueueUpload(path, isHead = true)
        }
    }

    fun getQuota(): Long = getCurrentSetting()?.storage?.capacity ?: 0

    /**
     * Does nothing when signed out or when the capacity already has the target value; otherwise it
     * recomputes used storage, syncs the config and, with remote set, sends every listener a null
     * intent.
     */
    fun setDefaultQuota(remote: Boolean = false) {
        val setting = getCurrentSetting() ?: return
        // 10 GB
        if (setting.storage.capacity == 10737418240L) {
            return
        }
        setting.storage.capacity = 10737418240L
        setting.updateStorageUsed()
        RemoteConfig.syncConfig(true)
        if (remote) {
            listeners.forEach {
                it.onBroadcast(null)
            }
        }
    }

    /**
     * Same flow as setDefaultQuota with RemoteConfig.SizeLimit().maxSize as target, so two calls
     * in a row with an unchanged limit sync at most once.
     */
    fun refreshQuota(remote: Boolean = false) {
        val setting = getCurrentSetting() ?: return
        val current = setting.storage.capacity
        val rs = RemoteConfig.SizeLimit().maxSize
        if (current == rs) {
            return
        }
        setting.storage.capacity = rs
        setting.updateStorageUsed()
        RemoteConfig.syncConfig(true)
        if (remote) {
            listeners.forEach {
                it.onBroadcast(null)
            }
        }
    }

    /**
     * Adds one UserInfo per provider entry of the current Firebase user to the config's storage;
     * with no current config or no provider list nothing changes.
     */
    fun syncRemoteFiles() {
        val remote = getCurrentSetting() ?: return
        val firebaseAuth = FirebaseAuth.getInstance()
        AccountUser.factory.fromFirebaseUser(firebaseAuth.currentUser)
                .providerInfos?.forEach {
                    remote.storage.addUserInfo(com.android.storage.config.UserInfo
                            .create(it.uid, it.providerId, it.displayName, it.photoUrl?.toString(),
                                    it.email, it.phoneNumber, it.emailVerified))
                }
    }

    /**
     * Used storage is recomputed before syncing so the pushed config carries the current total.
     */
    fun commitConfig() {
        getCurrentSetting()?.updateStorageUsed()
        RemoteConfig.syncConfig(true)
    }

    /**
     * Yields the private album password, or "0" when signed out or no album extra exists;
     * updateRemoteState treats "0" like an empty password.
     */
    fun getPrivateAlbumKey() = getCurrentSetting()
            ?.getExtra("privatealumb")?.let {
                (it as PrivateAlbum).password
            } ?: "0"

    /**
     * An item matches when the path equals its source, encoded or thumbnail path; the first match
     * wins.
     */
    fun findPrivateAlbumItem(path: String): MediaFileInfo? =
            (getCurrentSetting()
                    ?.getExtra("privatealumb")?.let {
                        (it as PrivateAlbum)
                    } ?: null)?.files
                    ?.firstOrNull { it.srcPath == path || it.ePath == path || it.thumbPath == path }

    fun getPrivateAlbumSize(): Int = (getCurrentSetting()
            ?.getExtra("privatealumb")?.let {
                (it as PrivateAlbum)
            } ?: null)?.files
            ?.size
            ?: 0

    /**
     * Counts entries of the local private album whose ePath has no counterpart in the synced
     * album. For local ePaths a, b, c and remote b the result is 2; local entries without ePath
     * are skipped and equal ePaths count once.
     */
    fun countLocalOnlyFiles(): Int {
        val remote = getCurrentSetting()
                ?.getExtra("privatealumb")?.let {
                    (it as PrivateAlbum)
                } ?: null
        val local = PrivateGalleryManager.getConfig()?.getExtra("privatealumb")?.let {
            (it as PrivateAlbum)
        } ?: null
        val localMap = HashMap<String, MediaFileInfo>()
        local?.files?.forEach {
            val name = it.ePath
            if (name != null) {
                localMap[name] = it
            }
        }
        remote?.files?.forEach {
            val path = it.ePath
            if (path != null && localMap.containsKey(path)) {
                localMap.remove(path)
            }
        }
        return localMap.values.size
    }

    /**
     * Matches by source or thumbnail path only, not by encoded path, removes just the first match
     * and does not sync.
     */
    fun removePrivateAlbumItem(path: String) {
        val remote = getCurrentSetting()
        val privateAlbum = (remote
                ?.getExtra("privatealumb")?.let {
                    (it as PrivateAlbum)
                } ?: null)

        privateAlbum?.let {
            val info = it.files.firstOrNull { it.srcPath == path || it.thumbPath == path }
            info?.let { infoInner ->
                it.files.remove(infoInner)
            }
        }
    }

    fun findPersonalSpaceItem(path: String): GalleryFileConfig? =
            (getCurrentSetting()
                    ?.getExtra("personalspace")?.let {
                        (it as PersonalSpaceConfig)
                    } ?: null)?.files
                    ?.firstOrNull { it.srcPath == path || it.ePath == path || it.thumbPath == path }

    /**
     * Same matching and removal as removePrivateAlbumItem, applied to the personal space extra.
     */
    fun removePersonalSpaceItem(path: String) {
        val remote = getCurrentSetting()
        val personalSpace = (remote
                ?.getExtra("personalspace")?.let {
                    (it as PersonalSpaceConfig)
                } ?: null)

        personalSpace?.let {
            val info = it.files.firstOrNull { it.srcPath == path || it.thumbPath == path }
            info?.let { infoInner ->
                it.files.remove(infoInner)
            }
        }
    }

    /**
     * True only when the file exists and its length equals the fileSize recorded for that srcPath;
     * a 2048-byte file against a record of 2048 passes, while a missing record compares against
     * null and fails.
     */
    fun isFileSynced(path: String): Boolean {
        val srcFile = File(path)
        return if (srcFile.exists()) {
            val length = srcFile.length()
            val bean = findStoredFile(path)
            length == bean?.fileSize
        } else {
            false
        }
    }

    fun findStoredFile(path: String): FileConfig? = getCurrentSetting()?.getFiles()
            ?.firstOrNull { it.srcPath == path }

    /**
     * Checks run in order: logged in, file present, not already in the config's file list, then
     * quota. A prefix whose setting has notNeedCalculateSize skips the quota check and leaves
     * pendingBytes unchanged.
     */
    internal fun canStartUpload(srcPath: String, prefix: String?): Boolean {
        if (!isLoggedIn()) {
            return false
        }

        if (!FileUtils.exists(srcPath)) {
            return false
        }

        val remote = getCurrentSetting()

        remote?.getFiles()?.firstOrNull { it.srcPath == srcPath }?.let {
            return false
        }

        if (StorageManager.getSetting(prefix)?.notNeedCalculateSize == true) {
            return true
        }

        val file = File(srcPath)
        // The length stays in pendingBytes whatever the result, so checks in one batch share the
        // remaining quota: with 9 GB used of 10 GB, a 600 MB file passes at 9.6 GB and a second
        // 600 MB file fails at 10.2 GB.
        pendingBytes += file.length()
        return usedSpace + pendingBytes < totalSpace
    }

    fun addListener(listener: BroadcastListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: BroadcastListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Drops every task that reports isCancellable; they are collected first so the map is not
     * changed while its values are being iterated.
     */
    fun removeFinishedTasks() {
        val finished = arrayListOf<StorageTask>()
        downStorageTaskMaps.values.forEach {
            if (it != null && it.isCancellable()) {
                finished += (it)
            }
        }
        finished.forEach {
            downStorageTaskMaps.values.remove(it)
        }
    }

    /**
     * onStart fires first, then either one onError for the first failed check (account, stored
     * record, remote path, srcPath, already synced) or the task starts and is stored under path.
     */
    fun downloadFile(path: String, callback: TransferCallback?, prefix: String?) {
        callback?.onStart()
        if (!isAccountMatched()) {
            callback?.onError("need login")
            return
        }
        val firstOrNull = findStoredFile(path) ?: kotlin.run {
            callback?.onError("path not found")
            return
        }
        val remotePath: String = firstOrNull.path ?: kotlin.run {
            callback?.onError("remote path null")
            return
        }

        val encodePath: String = firstOrNull.srcPath ?: kotlin.run {
            callback?.onError("encde path null")
            return
        }

        // A local copy whose length matches the record counts as already downloaded.
        if (FileUtils.exists(encodePath) && isFileSynced(encodePath)) {
            callback?.onError("file existed")
            return
        }
        createFile(path)
        val task: StorageTask? = StorageSource.fromPath(remotePath, prefix).download(File(encodePath), DownloadTaskCallback(encodePath, path, callback, prefix))
        downStorageTaskMaps[path] = task
    }

    /**
     * Ensures the parent directories exist and replaces any existing file with an empty one; a
     * bare name such as "a.jpg" has no parent and raises RuntimeException.
     */
    private fun createFile(filePath: String) {
        val dir = File(filePath).parent ?: throw  RuntimeException("createFile parent is null")
        val dirPath = File(dir)
        if (!dirPath.exists()) {
            dirPath.mkdirs()
        }
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
    }

    /**
     * A null key or a key whose task was removed by DownloadTaskCallback gives false.
     */
    fun isDownloading(encodePath: String?): Boolean {
        return downStorageTaskMaps[encodePath] != null
    }

    /**
     * The cache file is named by the md5 of encodePath inside the download cache directory; if it
     * exists the bitmap is decoded at once, otherwise a download runs and BitmapLoader is run on
     * success or error.
     */
    fun loadBitmap(encodePath: String, callback: BitmapCallback?) {
        val localPath = File(DownloadManager.getCacheDir(), CacheKeys.md5(encodePath))
        if (FileUtils.exists(localPath.absolutePath)) {
            val bitmap = BitmapUtils.decodeFile(localPath.absolutePath)
            callback?.onBitmapLoaded(bitmap)
            return
        }
        downloadFile(encodePath, RunnableCallback(BitmapLoader(encodePath, localPath.absolutePath, callback)), "EXTRA_SPACE")
    }

    /**
     * Unlike startUpload this skips the quota and duplicate checks and touches neither
     * pendingPaths nor the counter.
     */
    fun uploadFile(path: String, prefix: String?) {
        if (!isLoggedIn()) {
            return
        }
        taskPaths.add(path)
        StorageManager.uploadFile(path, false, prefix)
    }

    fun unregisterReceiver(context: Context) {
        StorageService.unregister(context, broadcastReceiver)
    }

    fun registerReceiver(context: Context) {
        StorageService.register(context, broadcastReceiver)
    }

    /**
     * Reports taskPaths as its actions, so what it lists changes as tasks are added and removed.
     */
    private val broadcastReceiver: StorageService.StorageBroadcastReceiver = object
        : StorageService.StorageBroadcastReceiver() {
        override fun onMatchedReceive(context: Context, intent: Intent) {
            val message = "onReceive:$intent"
            val fileName = intent.getStringExtra("extra_input_file_path")
            when (intent.action) {
                "action_upload" -> {
                    // The counter drops for every upload broadcast, success or failure, and the
                    // path leaves all three sets after the result is applied.
                    uploadCounter.decrementAndGet()
                    handleUploadResult(intent)
                    taskPaths.remove(fileName)
                    pendingPaths.remove(fileName)
                    successPaths.remove(fileName)
                }
                "action_download" -> {
                    if (intent.getBooleanExtra("extra_is_success", false)) {
                        intent.getLongExtra("extra_bytes_downloaded", 0)
                    }
                    taskPaths.remove(fileName)
                }
                "action_delete" -> {
                    handleDeleteResult(intent)
                    taskPaths.remove(fileName)
                }
            }
            // Listeners get every received intent, including actions not handled above.
            listeners.forEach { it.onBroadcast(intent) }
        }

        override val actions: Array<String>
            get() = taskPaths.toTypedArray()

        override fun acceptsAllActions(): Boolean = false
    }

    /**
     * Branches on the setting's prefix: EXTRA_SPACE only sets or clears head and background urls,
     * while PERSONAL_SPACE and every other prefix, a null setting included, merge entries from
     * PrivateGalleryManager's local config into the synced extra. Once a config exists, every path
     * ends by re-measuring and syncing it, even action_download, which changes nothing.
     */
    fun updateRemoteState(path: String, type: String, settingBean: StorageManager.SettingBean?) {
        val remoteConfig: SyncConfig = getCurrentSetting() ?: return

        when (settingBean?.prefix) {
            "EXTRA_SPACE" -> {
                when (type) {
                    "action_upload" -> {
                        if (settingBean?.head == true) {
                            getCurrentSetting()?.storage?.headUrl = path
                        }
                        if (settingBean?.background == true) {
                            getCurrentSetting()?.storage?.backgroundUrl = path
                        }
                    }
                    "action_delete" -> {
                        if (settingBean?.head == true) {
                            getCurrentSetting()?.storage?.headUrl = null
                        }
                        if (settingBean?.background == true) {
                            getCurrentSetting()?.storage?.backgroundUrl = null
                        }
                    }
                }
            }
            "PERSONAL_SPACE" -> {
                val remoteConfigInner = PrivateGalleryManager.getConfig()?.getExtra("personalspace")?.let {
                    (it as PersonalSpaceConfig)
                } ?: null

                // The synced personal space extra is created and attached when missing, so an
                // upload can add its first entry.
                val remoteConfigNew = remoteConfig.getExtra("personalspace")?.let {
                    (it as PersonalSpaceConfig)
                } ?: run {
                    val space = PersonalSpaceConfig.create()
                    remoteConfig.putExtra("personalspace", space)
                    space
                }

                // newConfig comes from the local gallery config, localConfig from the synced file
                // list and oldConfig from the synced personal space; upload copies newConfig over
                // oldConfig or adds it, delete removes oldConfig and localConfig.
                val newConfig = remoteConfigInner?.files?.firstOrNull { it.ePath == path || it.thumbPath == path || it.srcPath == path }

                val localConfig = remoteConfig.getFiles().firstOrNull { it.srcPath == path }

                val oldConfig = remoteConfigNew?.files?.firstOrNull { it.ePath == path || it.thumbPath == path || it.srcPath == path }
                when (type) {
                    "action_upload" -> {
                        if (newConfig != null) {
                            if (oldConfig != null) {
                                oldConfig.copyFrom(newConfig)
                            } else {
                                remoteConfigNew?.files?.add(newConfig)
                            }
                            // Only the main encoded file shows the toast, so its thumbnail upload
                            // stays silent.
                            if (newConfig.ePath == path) {
                                ToastUtils.showToast(ResourceUtils.getString(R.string.personal_space_post_success))
                            }
                        }
                    }
                    "action_delete" -> {
                        oldConfig?.let {
                            remoteConfigNew?.files?.remove(it)
                        }
                        localConfig?.let {
                            remoteConfig.removeFileConfig(it)
                        }
                    }
                    "action_download" -> {
                    }
                }
            }
            else -> {
                val remoteConfigInner = PrivateGalleryManager.getConfig()?.getExtra("privatealumb")?.let {
                    (it as PrivateAlbum)
                } ?: null

                val remoteConfigNew = remoteConfig.getExtra("privatealumb")?.let {
                    (it as PrivateAlbum)
                } ?: run {
                    val space = PrivateAlbum.create(PrivateGalleryManager.password)
                    remoteConfig.putExtra("privatealumb", space)
                    space
                }

                // An empty or "0" password, the default from getPrivateAlbumKey, is replaced by
                // PrivateGalleryManager.password.
                if (remoteConfigNew?.password.isNullOrEmpty() || remoteConfigNew?.password == "0") {
                    remoteConfigNew?.let {
                        it.password = PrivateGalleryManager.password
                    }
                }

                val newConfig = remoteConfigInner?.files?.firstOrNull { it.ePath == path || it.thumbPath == path || it.srcPath == path }

                val localConfig = remoteConfig.getFiles().firstOrNull { it.srcPath == path }

                val oldConfig = remoteConfigNew?.files?.firstOrNull { it.ePath == path || it.thumbPath == path || it.srcPath == path }
                when (type) {
                    "action_upload" -> {
                        newConfig?.let {
                            if (oldConfig != null) {
                                oldConfig.copyFrom(it)
                            } else {
                                remoteConfigNew?.files?.add(it)
                            }
                        }
                    }
                    "action_delete" -> {
                        oldConfig?.let {
                            remoteConfigNew?.files?.remove(it)
                        }
                        localConfig?.let {
                            remoteConfig.removeFileConfig(it)
                        }
                    }
                    "action_download" -> {
                    }
                }
            }
        }

        remoteConfig.updateStorageUsed()
        RemoteConfig.syncConfig(true)
    }

    /**
     * Only a successful result with an input path reaches updateRemoteState; failures stop here
     * but still reach listeners through the receiver.
     */
    private fun handleDeleteResult(intent: Intent) {
        val error = intent.getStringExtra("extra_error_info")
        when (intent.getBooleanExtra("extra_is_success", false)) {
            true -> {
                val remotePath = intent.getStringExtra("extra_out_service_path")
                val srcPath = intent.getStringExtra("extra_input_file_path")
                val encodePath = intent.getStringExtra("extra_dest_path")
                val settingBean = intent.getParcelableExtra<Parcelable>("extra_setting") as? StorageManager.SettingBean
                updateRemoteState(srcPath ?: return, "action_delete", settingBean)
            }
            false -> {}
        }
    }

    /**
     * Mirrors handleDeleteResult for upload results.
     */
    private fun handleUploadResult(intent: Intent) {
        when (intent.getBooleanExtra("extra_is_success", false)) {
            true -> {
                val remotePath = intent.getStringExtra("extra_out_service_path")
                val srcPath = intent.getStringExtra("extra_input_file_path")
                val encodePath = intent.getStringExtra("extra_dest_path")
                val settingBean = intent.getParcelableExtra<Parcelable>("extra_setting") as? StorageManager.SettingBean
                updateRemoteState(srcPath ?: return, "action_upload", settingBean)
            }
            false -> {}
        }
    }

    /**
     * Resets the quota snapshot from the config once per batch, then for each bean uploads the
     * encoded file with extra set and the thumbnail without it. Two photos with thumbnails can
     * start four uploads, raising uploadCounter by four and adding two paths to successPaths.
     */
    fun uploadBitmaps(bitmapBeans: ArrayList<BitmapBean>, isHead: Boolean, prefix: String?) {
        val setting = getCurrentSetting() ?: return
        pendingBytes = 0L
        usedSpace = setting.storage.used
        totalSpace = setting.storage.capacity
        bitmapBeans.forEach {
            when (prefix) {
                "PERSONAL_SPACE" -> {
                    // Beans are looked up by displayName; a name with no match is skipped.
                    val bean = PrivateGalleryManager.findPersonalFile(it.displayName)
                    bean?.let { bInner ->
                        val b = bInner
                        val ePath = b.ePath
                        if (ePath != null) {
                            CloudManager.startUpload(ePath, isHead, true, prefix)
                        }
                        b.thumbPath?.let { thumb ->
                            CloudManager.startUpload(thumb, isHead, false, prefix)
                        }
                    }
                }
                else -> {
                    val bean = PrivateGalleryManager.findPrivateFile(it.displayName)
                    bean?.let { bInner ->
                        val b: MediaFileInfo = bInner
                        b.ePath?.let { ePathInner ->
                            CloudManager.startUpload(ePathInner, isHead, true, prefix)
                        }
                        b.thumbPath?.let { thumb ->
                            CloudManager.startUpload(thumb, isHead, false, prefix)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a single-frame ThumbnailBean named by the md5 of path in the thumbnail directory and
     * queues it through DownloadManager under EXTRA_SPACE; the upload itself starts in
     * PersonalSpaceUploadCallback.onItemRemoved.
     */
    fun enqueueUpload(path: String, deleteLocal: Boolean = false, isHead: Boolean = false, isBackground: Boolean = false) {
        val encodePath = CacheKeys.md5(path)
        val frame = ThumbnailBean()
        frame.frameCount = 1
        if (!encodePath.isNullOrEmpty()) {
            frame.name = File(DownloadManager.getThumbnailDir(), encodePath).path
        }
        frame.path = path
        frame.dateTaken = System.currentTimeMillis()
        frame.quality = 0
        val size = File(path).length()
        val filter = PhotoInfoBean(size, System.currentTimeMillis(), path, "", frame)
        val extra = "EXTRA_SPACE"
        val callback = PersonalSpaceUploadCallback(isHead, extra, isBackground, deleteLocal)
        DownloadManager.enqueue(filter, callback, true, extra)
    }

    /**
     * Paths are added to taskPaths and pendingPaths before StorageManager.uploadFile so the
     * receiver already lists them, and are removed again when uploadFile returns false.
     */
    fun startUpload(path: String, isHead: Boolean, extra: Boolean, prefix: String?) {
        if (canStartUpload(path, prefix)) {
            listeners.forEach { it.onStart() }
            val message = "uploadFromUri:src: $path"
            taskPaths.add(path)
            pendingPaths.add(path)
            if (StorageManager.uploadFile(path, isHead, prefix)) {
                if (extra) {
                    successPaths.add(path)
                }
                uploadCounter.addAndGet(1)
            } else {
                taskPaths.remove(path)
                pendingPaths.remove(path)
            }
        }
    }

    /**
     * Uploads started minus upload broadcasts received.
     */
    fun getUploadedCount(): Int {
        return uploadCounter.get()
    }

    fun getSuccessCount(): Int {
        return successPaths.size
    }

    fun isPending(srcPath: String?): Boolean {
        return pendingPaths.contains(srcPath)
    }

    /**
     * taskPaths and uploadCounter are left as they are.
     */
    fun clearTasks() {
        successPaths.clear()
        pendingPaths.clear()
        downStorageTaskMaps.clear()
    }

    interface TransferCallback {
        fun onSuccess()
        fun onError(msg: String)
        fun onProgress(bytesTransferred: Long, totalBytes: Long)
        fun onCancel()
        fun onStart()
    }

    interface BroadcastListener {
        fun onBroadcast(intent: Intent?)
        fun onStart()
    }

    interface BitmapCallback {
        fun onBitmapLoaded(bitmap: Bitmap?)
    }

    /**
     * Value equality over all six fields; hashCode combines the same fields with multiplier 31, so
     * equal objects hash alike.
     */
    class UserInfo(val username: String, val male: Boolean, val userBirthday: String, val userTime: Long, val userCountry: String, val userCity: String) {
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else other is UserInfo && username == other.username && male == other.male && userBirthday == other.userBirthday && userTime == other.userTime && userCountry == other.userCountry && userCity == other.userCity
        }

        override fun hashCode(): Int {
            var result = username.hashCode()
            result = 31 * result + (if (male) 1 else 0)
            result = 31 * result + userBirthday.hashCode()
            result = 31 * result + userTime.hashCode()
            result = 31 * result + userCountry.hashCode()
            result = 31 * result + userCity.hashCode()
            return result
        }

        override fun toString(): String {
            return "UserInfo(username=$username, male=$male, userBirthday=$userBirthday, userTime=$userTime, userCountry=$userCountry, userCity=$userCity)"
        }
    }
}
