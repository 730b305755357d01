package com.syneno.function.gallery.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.media.ThumbnailUtils
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import com.syneno.bean.PhotoInfoBean
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.gallery.alumbprivate.GalleryFileConfig
import com.syneno.function.gallery.alumbprivate.MediaFileInfo
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager
import unnamed.AppHelper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Moves files into and out of the secret vault. A vault file is the original encrypted with
 * AES/CTR under a random key kept in this install's private preferences (a 16-byte IV leads each
 * file), so a vault file is not readable as an image. Each encrypted file gets an encrypted
 * thumbnail and an entry in PrivateGalleryManager (the private album, or the personal space for
 * the PERSONAL_SPACE and EXTRA_SPACE prefixes). Work runs on one background thread; callbacks come
 * on the main thread.
 */
class DownloadManager private constructor() {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getStorageDir(): File = getVaultDir()

    /**
     * Fetches the cloud copy of a vault file (when it is not already here) and hands back a
     * readable copy: onRemove gets a bean whose description is the decrypted file.
     */
    fun download(path: String, callback: SelectionCallback?, prefix: String?) {
        CloudManager.downloadFile(path, object : CloudManager.TransferCallback {
            override fun onSuccess() {
                load(path, callback, prefix)
            }

            override fun onError(msg: String) {
                if (File(path).exists()) load(path, callback, prefix) else callback?.onSearch(msg)
            }

            override fun onProgress(bytesTransferred: Long, totalBytes: Long) {}

            override fun onCancel() {
                callback?.onClear()
            }

            override fun onStart() {}
        }, prefix)
    }

    /**
     * Encrypts each item into the vault (the personal space for a PERSONAL_SPACE or EXTRA_SPACE
     * dirName); the callback gets the items that went in and those that failed.
     */
    fun encryptFiles(items: List<PhotoInfoBean>, callback: PairListCallback?, dirName: String?) {
        val batch = ArrayList(items)
        callback?.onStart()
        executor.execute {
            val done = ArrayList<PhotoInfoBean>()
            val failed = ArrayList<PhotoInfoBean>()
            batch.forEach { if (encryptItem(it, dirName) == null) done.add(it) else failed.add(it) }
            PrivateGalleryManager.saveConfig()
            mainHandler.post { if (failed.isEmpty()) callback?.onPairLoaded(done, failed) else callback?.onDiffReady(done, failed) }
        }
    }

    /**
     * Deletes the vault files of each item and its entry (personal space for a non-empty key).
     */
    fun deleteFiles(items: List<PhotoInfoBean>, callback: LoadCallback?, key: String?) {
        runBatch(items, callback) { bean ->
            val srcPath = bean.originalPath
            val removed = if (key.isNullOrEmpty()) PrivateGalleryManager.removePrivateFile(srcPath)?.let { listOf(it.ePath, it.thumbPath) }
            else PrivateGalleryManager.removePersonalFile(srcPath)?.let { listOf(it.ePath, it.thumbPath) }
            removed?.forEach { p -> if (!p.isNullOrEmpty()) File(p).delete() }
            removed != null
        }
    }

    /**
     * Decrypts each item back to its original place (beside it when a file is already there),
     * makes it known to the media store and takes it out of the vault.
     */
    fun recoverFiles(items: List<PhotoInfoBean>, callback: LoadCallback?, key: String?) {
        runBatch(items, callback) { bean ->
            val ePath = bean.note
            val srcPath = bean.originalPath
            if (ePath.isEmpty() || srcPath.isEmpty() || !File(ePath).exists()) return@runBatch false
            var target = File(srcPath)
            if (target.exists()) target = File(target.parentFile, "vault_" + target.name)
            decryptFile(File(ePath), target)
            MediaScannerConnection.scanFile(context(), arrayOf(target.path), null, null)
            val removed = if (key.isNullOrEmpty()) PrivateGalleryManager.removePrivateFile(srcPath)?.thumbPath
            else PrivateGalleryManager.removePersonalFile(srcPath)?.thumbPath
            File(ePath).delete()
            if (!removed.isNullOrEmpty()) File(removed).delete()
            true
        }
    }

    private fun runBatch(items: List<PhotoInfoBean>, callback: LoadCallback?, work: (PhotoInfoBean) -> Boolean) {
        val batch = ArrayList(items)
        callback?.onStart()
        executor.execute {
            val failed = ArrayList<PhotoInfoBean>()
            batch.forEach {
                val ok = try {
                    work(it)
                } catch (e: Exception) {
                    false
                }
                if (!ok) failed.add(it)
            }
            PrivateGalleryManager.saveConfig()
            mainHandler.post { if (failed.isEmpty()) callback?.onSuccess() else callback?.onLoaded(failed) }
        }
    }

    /**
     * Deletes the decrypted display copies once the gallery closes, so no readable vault file is
     * left behind; queued vault work still finishes.
     */
    fun release() {
        executor.execute { getCacheDir().listFiles()?.forEach { it.delete() } }
    }

    /**
     * Encrypts one item: bean.originalPath into thumbnail.name (or a name in the vault folder),
     * plus an encrypted thumbnail. On success note holds the vault path, description the readable
     * file, and null is returned; otherwise the failure message.
     */
    private fun encryptItem(bean: PhotoInfoBean, extra: String?): String? {
        return try {
            val src = File(bean.originalPath)
            if (!src.isFile) return "file not found"
            val thumbnail = bean.thumbnail
            val name = thumbnail?.name
            val ePath = if (!name.isNullOrEmpty()) name else File(getVaultDir(), key(src.path)).path
            val eFile = File(ePath)
            eFile.parentFile?.mkdirs()
            FileInputStream(src).use { encryptStream(it, eFile) }
            // A copy that its caller named into the thumbnail folder keeps its thumbnail beside it, not over it.
            val thumbFile = File(getThumbnailDir(), if (eFile.parentFile == getThumbnailDir()) eFile.name + "_thumb" else eFile.name)
            val thumbSize = writeThumbnail(src, thumbFile)
            val thumbPath = if (thumbSize > 0) thumbFile.path else ePath
            if (extra == "PERSONAL_SPACE" || extra == "EXTRA_SPACE") {
                val config = GalleryFileConfig.createFromFile(eFile.parent ?: "", src.path, ePath, thumbPath, ePath)
                config.thumbFileSize = thumbSize
                config.date = thumbnail?.dateTaken ?: src.lastModified()
                config.uri = thumbnail?.uri?.toString()
                config.type = thumbnail?.quality ?: 0
                config.degree = thumbnail?.orientation ?: 0
                PrivateGalleryManager.addPersonalFile(config)
            } else {
                val info = MediaFileInfo()
                info.dir = eFile.parent
                info.srcPath = src.path
                info.ePath = ePath
                info.thumbPath = thumbPath
                info.tPath = File(getCacheDir(), key(ePath)).path
                info.fileName = src.name
                info.fileSize = src.length()
                info.thumbFileSize = thumbSize
                info.createTime = src.lastModified()
                info.date = thumbnail?.dateTaken ?: src.lastModified()
                info.uri = thumbnail?.uri?.toString()
                info.type = thumbnail?.quality ?: 0
                info.degree = thumbnail?.orientation ?: 0
                info.duration = thumbnail?.duration ?: 0L
                PrivateGalleryManager.addPrivateFile(info)
            }
            bean.note = ePath
            bean.description = src.path
            null
        } catch (e: Exception) {
            e.message ?: "encrypt failed"
        }
    }

    /**
     * Writes the encrypted small JPEG of an image or video; 0 when none could be made.
     */
    private fun writeThumbnail(src: File, dest: File): Long {
        val bitmap: Bitmap = decodeSampled(src.path)
            ?: ThumbnailUtils.createVideoThumbnail(src.path, MediaStore.Images.Thumbnails.MINI_KIND)
            ?: return 0L
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes)
        bitmap.recycle()
        dest.parentFile?.mkdirs()
        encryptStream(ByteArrayInputStream(bytes.toByteArray()), dest)
        return dest.length()
    }

    private fun decodeSampled(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= THUMB_SIZE && bounds.outHeight / (sample * 2) >= THUMB_SIZE) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    private fun runItem(bean: PhotoInfoBean, callback: ItemCallback?, extra: String?) {
        executor.execute {
            val error = encryptItem(bean, extra)
            PrivateGalleryManager.saveConfig()
            mainHandler.post {
                if (error == null) callback?.onItemRemoved(bean) else callback?.onItemUpdated(error, bean)
            }
        }
    }

    companion object {
        private const val THUMB_SIZE = 256
        private const val PREFS_NAME = "vault_key"
        private val random = SecureRandom()

        @JvmField
        val INSTANCE = DownloadManager()

        @JvmField
        val shared = INSTANCE

        @JvmField
        val instance = INSTANCE

        private fun context(): Context = AppHelper.getContext()

        private fun dir(parent: File, name: String): File = File(parent, name).apply { mkdirs() }

        /** Encrypted originals. */
        fun getVaultDir(): File = dir(context().filesDir, "vault")

        /** Encrypted thumbnails of the vault files. */
        fun getThumbnailDir(): File = dir(context().filesDir, "vault_thumb")

        fun thumbnailDir(): File = getThumbnailDir()

        val thumbDir: File get() = getThumbnailDir()

        /** Decrypted copies made for display; safe to clear. */
        fun getCacheDir(): File = dir(context().cacheDir, "vault_cache")

        /** Personal-space covers. */
        val downloadDir: File get() = dir(context().filesDir, "personal")

        /**
         * Puts one file into the vault (the private album, or the personal space for the
         * PERSONAL_SPACE and EXTRA_SPACE prefixes given as extra).
         */
        fun enqueue(bean: PhotoInfoBean, callback: ItemCallback?, toVault: Boolean = true, extra: String? = null) {
            INSTANCE.runItem(bean, callback, if (toVault) extra else null)
        }

        fun encrypt(bean: PhotoInfoBean, callback: ItemCallback?, toVault: Boolean = true, extra: String? = null) =
            enqueue(bean, callback, toVault, extra)

        fun encryptFile(bean: PhotoInfoBean, callback: ItemCallback?) = enqueue(bean, callback)

        fun encryptToVault(bean: PhotoInfoBean, callback: ItemCallback?, toVault: Boolean, extra: String?) =
            enqueue(bean, callback, toVault, extra)

        fun addDownloadTask(bean: PhotoInfoBean, callback: ItemCallback?, toVault: Boolean = true, extra: String? = null) =
            enqueue(bean, callback, toVault, extra)

        /**
         * The same with start/success/failure reporting.
         */
        fun encrypt(bean: PhotoInfoBean, callback: EncryptListener?, listener: ItemCallback? = null) {
            callback?.onStart()
            enqueue(bean, object : ItemCallback {
                override fun onCancel() {
                    listener?.onCancel()
                }

                override fun onItemUpdated(msg: String, head: PhotoInfoBean) {
                    callback?.onFailed(msg, head)
                    listener?.onItemUpdated(msg, head)
                }

                override fun onItemRemoved(head: PhotoInfoBean) {
                    callback?.onSuccess(head)
                    listener?.onItemRemoved(head)
                }
            })
        }

        /**
         * Decrypts a vault file into the display cache; onRemove gets a bean whose description is
         * the readable copy.
         */
        fun load(encodePath: String, callback: SelectionCallback?, prefix: String?) {
            INSTANCE.executor.execute {
                val out = File(getCacheDir(), key(encodePath))
                val error = try {
                    decryptFile(File(encodePath), out)
                    null
                } catch (e: Exception) {
                    e.message ?: "decrypt failed"
                }
                INSTANCE.mainHandler.post {
                    if (error == null) {
                        callback?.onRemove(PhotoInfoBean().apply {
                            originalPath = encodePath
                            note = encodePath
                            description = out.path
                        })
                    } else {
                        callback?.onSearch(error)
                    }
                }
            }
        }

        /** Makes the readable copy (tPath) of a vault file that is here, for an editor to open. */
        fun decryptCopy(tPath: String) {
            PrivateGalleryManager.findPrivateFile(tPath)?.ePath?.let { File(it) }?.takeIf { it.isFile }?.let { decryptFile(it, File(tPath)) }
        }

        /** Decrypts a vault file (original or thumbnail) into memory. */
        fun decryptBytes(file: File): ByteArray {
            val out = ByteArrayOutputStream()
            openDecrypted(file).use { it.copyTo(out) }
            return out.toByteArray()
        }

        fun decryptFile(src: File, dest: File) {
            dest.parentFile?.mkdirs()
            openDecrypted(src).use { input -> FileOutputStream(dest).use { input.copyTo(it) } }
        }

        private fun openDecrypted(file: File): InputStream {
            val input = FileInputStream(file)
            val iv = ByteArray(16)
            if (input.read(iv) != iv.size) {
                input.close()
                throw IllegalStateException("not a vault file")
            }
            return CipherInputStream(input, cipher(Cipher.DECRYPT_MODE, iv))
        }

        private fun encryptStream(input: InputStream, dest: File) {
            val iv = ByteArray(16).also { random.nextBytes(it) }
            FileOutputStream(dest).use { out ->
                out.write(iv)
                CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv)).use { input.copyTo(it) }
            }
        }

        private fun cipher(mode: Int, iv: ByteArray): Cipher =
            Cipher.getInstance("AES/CTR/NoPadding").apply { init(mode, SecretKeySpec(secretKey(), "AES"), IvParameterSpec(iv)) }

        @Synchronized
        private fun secretKey(): ByteArray {
            val prefs = context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.getString("key", null)?.let { return Base64.decode(it, Base64.NO_WRAP) }
            val key = ByteArray(16).also { random.nextBytes(it) }
            prefs.edit().putString("key", Base64.encodeToString(key, Base64.NO_WRAP)).commit()
            return key
        }

        private fun key(path: String): String =
            MessageDigest.getInstance("MD5").digest(path.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
