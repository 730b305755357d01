package unnamed

import android.content.ContentUris
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Environment
import android.provider.MediaStore
import android.net.Uri
import android.provider.OpenableColumns
import com.syneno.bean.Album
import com.syneno.bean.BitmapBean
import com.syneno.bean.ThumbnailBean
import com.syneno.media.MediaTypeUtils
import com.syneno.media.ThumbnailCallback
import com.syneno.utils.MediaStoreHelper
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Bitmap helpers shared by the editors: decode, transform, time-stamped names and saving into the
 * media store.
 */
object BitmapUtils {

    /** Longest side a decoded or scaled image keeps. */
    @JvmField
    val maxBitmapSize: Int = 2048

    @JvmField
    val MAX_WIDTH: Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmField
    val screenHeight: Int = Resources.getSystem().displayMetrics.heightPixels

    @JvmStatic
    fun getMaxPixels(): Int = maxBitmapSize * maxBitmapSize

    /** Scale that fits w x h into maxBitmapSize, times factor, never above factor. */
    @JvmStatic
    fun computeScale(w: Int, h: Int, factor: Float): Float {
        val longest = Math.max(w, h)
        if (longest <= 0) return factor
        return Math.min(1.0f, maxBitmapSize.toFloat() / longest) * factor
    }

    /** Decodes a file, sampled down so that its longest side is at most maxBitmapSize. */
    @JvmStatic
    fun decodeFile(path: String?): Bitmap? {
        if (path == null || !File(path).exists()) return null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        while (Math.max(options.outWidth, options.outHeight) / sample > maxBitmapSize) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    /** A copy of the bitmap rotated by degrees and scaled to width x height. */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, degrees: Int, width: Int, height: Int, filter: Boolean): Bitmap {
        val matrix = Matrix()
        matrix.postScale(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        if (degrees != 0) matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, filter)
    }

    @JvmStatic
    fun copyBitmap(bitmap: Bitmap, degrees: Int, width: Int, height: Int, filter: Boolean) = scaleBitmap(bitmap, degrees, width, height, filter)

    @JvmStatic
    fun clipBitmap(bitmap: Bitmap, degrees: Int, width: Int, height: Int, filter: Boolean) = scaleBitmap(bitmap, degrees, width, height, filter)

    @JvmStatic
    fun cropBitmap(bitmap: Bitmap, degrees: Int, width: Int, height: Int, filter: Boolean) = scaleBitmap(bitmap, degrees, width, height, filter)

    @JvmStatic
    fun resizeBitmap(bitmap: Bitmap, degrees: Int, width: Int, height: Int, filter: Boolean) = scaleBitmap(bitmap, degrees, width, height, filter)

    @JvmStatic
    fun rotate(bitmap: Bitmap?, degrees: Int): Bitmap? {
        if (bitmap == null || degrees % 360 == 0) return bitmap
        return scaleBitmap(bitmap, degrees, bitmap.width, bitmap.height, true)
    }

    @JvmStatic
    fun recycle(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
    }

    @JvmStatic
    fun formatTime(time: Long): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date(time))

    @JvmStatic
    fun formatTimestamp(time: Long): String = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(Date(time))

    /**
     * Writes the bitmap to dir/name as a PNG (lossless, transparency kept: a cutout stays cut out
     * whatever the name's extension) and adds it to the media store; the callback gets the path
     * and uri. False when the file cannot be written.
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap?, dir: String, name: String, callback: MediaStoreHelper.MediaSaveCallback?): Boolean {
        val file = File(dir, name)
        if (!saveBitmap(context, bitmap, file.path)) return false
        MediaStoreHelper.scanAndNotify(context, file, true, false, 0, callback)
        return true
    }

    /** Writes the bitmap to path as a PNG. */
    @JvmStatic
    fun saveBitmap(context: Context?, bitmap: Bitmap?, path: String): Boolean {
        if (bitmap == null) return false
        val file = File(path)
        return try {
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            false
        }
    }

    // The gallery's queries: pictures and videos of the media store as ThumbnailBeans, grouped by
    // folder into Albums.

    private const val KIND_IMAGES = 1
    private const val KIND_VIDEOS = 2
    private const val KIND_ALL = 3

    /** Media of the given kinds, newest first, optionally only under folder (a path prefix). */
    private fun queryMedia(context: Context, kind: Int, folder: String? = null, limit: Int = 0): ArrayList<ThumbnailBean> {
        val result = ArrayList<ThumbnailBean>()
        val types = ArrayList<String>()
        if (kind and KIND_IMAGES != 0) types.add(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
        if (kind and KIND_VIDEOS != 0) types.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
        var selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" + types.joinToString(",") { "?" } + ")"
        val args = ArrayList(types)
        if (folder != null) {
            selection += " AND " + MediaStore.MediaColumns.DATA + " LIKE ?"
            args.add(File(folder).path + "/%")
        }
        val projection = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.DATE_ADDED, "duration", "orientation")
        val cursor = try {
            context.contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection,
                    args.toTypedArray(), MediaStore.MediaColumns.DATE_ADDED + " DESC")
        } catch (e: Exception) {
            null
        } ?: return result
        cursor.use {
            while (it.moveToNext()) {
                val path = it.getString(1) ?: continue
                val isVideo = it.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                val bean = ThumbnailBean()
                bean.setPath(path)
                bean.setName(File(path).name)
                bean.setDateTaken(it.getLong(3) * 1000L)
                bean.setDuration(if (isVideo) it.getLong(4) else 0L)
                if (isVideo) bean.setQuality(MediaTypeUtils.QUALITY_VIDEO)
                bean.setOrientation(it.getInt(5))
                val base = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                bean.setUri(ContentUris.withAppendedId(base, it.getLong(0)))
                result.add(bean)
                if (limit > 0 && result.size >= limit) break
            }
        }
        return result
    }

    /** The media grouped by folder, a folder's newest item as its cover, its item count as its position; folders in order of their newest item. */
    private fun groupAlbums(items: List<ThumbnailBean>, filter: (String) -> Boolean = { true }): ArrayList<Album> {
        val byFolder = LinkedHashMap<String, ArrayList<ThumbnailBean>>()
        for (item in items) {
            val folder = File(item.path).parent ?: continue
            if (!filter(folder)) continue
            byFolder.getOrPut(folder) { ArrayList() }.add(item)
        }
        val albums = ArrayList<Album>()
        for ((folder, list) in byFolder) {
            val album = Album()
            album.setPathAndName(folder)
            album.setTitle(File(folder).name)
            album.setCover(list[0])
            album.setThumbnails(list)
            album.setPosition(list.size)
            albums.add(album)
        }
        return albums
    }

    private fun isCamera(folder: String) = folder.contains("/" + Environment.DIRECTORY_DCIM, true)
    private fun isScreenshots(folder: String) = folder.contains("screenshot", true)

    /** The items of the folder named title (an album's title), of the given kinds. */
    private fun inFolder(context: Context, kind: Int, title: String?) =
            queryMedia(context, kind).filter { File(it.path).parentFile?.name == title }.toCollection(ArrayList())

    @JvmStatic fun loadAllImages(context: Context, title: String?) = inFolder(context, KIND_IMAGES, title)
    @JvmStatic fun loadAllVideos(context: Context, title: String?) = inFolder(context, KIND_VIDEOS, title)
    @JvmStatic fun loadAllMedia(context: Context, title: String?) = inFolder(context, KIND_ALL, title)
    @JvmStatic fun loadAlbumMedia(context: Context, title: String?, path: String?) = queryMedia(context, KIND_ALL, path)
    @JvmStatic fun loadAlbumByPath(context: Context, title: String?, videos: Boolean) =
            inFolder(context, if (videos) KIND_VIDEOS else KIND_IMAGES, title)

    @JvmStatic fun loadAlbumsAll(context: Context) = groupAlbums(queryMedia(context, KIND_ALL))
    @JvmStatic fun loadAlbumsImage(context: Context) = groupAlbums(queryMedia(context, KIND_IMAGES))
    @JvmStatic fun loadAlbumsVideo(context: Context) = groupAlbums(queryMedia(context, KIND_VIDEOS))
    /** Albums of pictures, or of pictures and videos when withVideos. */
    @JvmStatic fun loadAlbumsFiltered(context: Context, withVideos: Boolean) =
            groupAlbums(queryMedia(context, if (withVideos) KIND_ALL else KIND_IMAGES))

    @JvmStatic fun queryAll(context: Context, path: String?) = queryMedia(context, KIND_ALL, path?.takeIf { it.isNotEmpty() })
    @JvmStatic fun queryImages(context: Context, path: String?) = queryMedia(context, KIND_IMAGES, path?.takeIf { it.isNotEmpty() })
    @JvmStatic fun queryVideos(context: Context, path: String?) = queryMedia(context, KIND_VIDEOS, path?.takeIf { it.isNotEmpty() })
    /** The 100 newest items. */
    @JvmStatic fun queryRecent(context: Context, path: String?) = queryMedia(context, KIND_ALL, null, 100)
    @JvmStatic fun queryFolder(context: Context, path: String?) = queryMedia(context, KIND_ALL, path)

    @JvmStatic fun loadAllThumbnails(context: Context, title: String?) = queryMedia(context, KIND_IMAGES)
    @JvmStatic fun loadCameraThumbnails(context: Context, title: String?) =
            queryMedia(context, KIND_IMAGES).filter { isCamera(File(it.path).parent ?: "") }.toCollection(ArrayList())
    @JvmStatic fun loadScreenshotThumbnails(context: Context, title: String?) =
            queryMedia(context, KIND_IMAGES).filter { isScreenshots(File(it.path).parent ?: "") }.toCollection(ArrayList())
    @JvmStatic fun loadFolderThumbnails(context: Context, title: String?, path: String?) = queryMedia(context, KIND_IMAGES, path)
    @JvmStatic fun loadBucketThumbnails(context: Context, title: String?, withVideos: Boolean) =
            inFolder(context, if (withVideos) KIND_ALL else KIND_IMAGES, title)

    @JvmStatic fun loadAlbums(context: Context) = groupAlbums(queryMedia(context, KIND_IMAGES))
    @JvmStatic fun loadCameraAlbums(context: Context) = groupAlbums(queryMedia(context, KIND_IMAGES)) { isCamera(it) }
    @JvmStatic fun loadScreenshotAlbums(context: Context) = groupAlbums(queryMedia(context, KIND_IMAGES)) { isScreenshots(it) }
    @JvmStatic fun loadBucketAlbums(context: Context, withVideos: Boolean) =
            groupAlbums(queryMedia(context, if (withVideos) KIND_ALL else KIND_IMAGES))

    /**
     * Deletes each file (and its media store entry), telling the callback per file, then that all
     * are done; the flag is handed on to onLoadComplete.
     */
    @JvmStatic
    fun deleteFiles(context: Context, paths: List<String>?, callback: ThumbnailCallback<ThumbnailBean>?, complete: Boolean) {
        paths?.forEach { path ->
            val file = File(path)
            val ok = !file.exists() || file.delete()
            try {
                context.contentResolver.delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + " = ?", arrayOf(path))
            } catch (e: Exception) {
            }
            callback?.onThumbnailLoaded(ThumbnailBean().apply { setPath(path) }, ok)
        }
        callback?.onLoadComplete(complete)
    }

    /** Deletes every item of the album; the number deleted. */
    @JvmStatic
    fun deleteAlbum(context: Context, album: Album, callback: ThumbnailCallback<ThumbnailBean>?): Int {
        val paths = (album.thumbnails ?: queryMedia(context, KIND_ALL, album.path)).map { it.path }
        var deleted = 0
        deleteFiles(context, paths, object : ThumbnailCallback<ThumbnailBean> {
            override fun onThumbnailLoaded(item: ThumbnailBean, result: Boolean) {
                if (result) deleted++
                callback?.onThumbnailLoaded(item, result)
            }

            override fun onLoadComplete(finished: Boolean) {
                callback?.onLoadComplete(finished)
            }
        }, true)
        return deleted
    }

    /** The picture a gallery item stands for, as the editors receive it (its path in displayName). */
    @JvmStatic
    fun toBitmapBean(item: ThumbnailBean): BitmapBean {
        val bean = BitmapBean()
        bean.uri = item.uri
        bean.displayName = item.path
        bean.lastModified = item.dateTaken
        bean.orientation = item.orientation
        bean.fileSize = item.path?.let { File(it).length() } ?: 0L
        return bean
    }

    /** A picture picked through the system picker: its uri, name, size and dimensions. */
    @JvmStatic
    fun createBitmapBean(context: Context, uri: Uri): BitmapBean {
        val bean = BitmapBean()
        bean.uri = uri
        try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst()) {
                    bean.displayName = it.getString(0)
                    bean.fileSize = it.getLong(1)
                }
            }
            context.contentResolver.openInputStream(uri)?.use {
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeStream(it, null, options)
                bean.width = options.outWidth
                bean.height = options.outHeight
            }
        } catch (e: Exception) {
        }
        return bean
    }

    /** The item's picture, sampled down like decodeFile. */
    @JvmStatic
    fun loadBitmap(item: ThumbnailBean?): Bitmap? = decodeFile(item?.path)
}
