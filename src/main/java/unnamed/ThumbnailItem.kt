/*
 * Supplies a thumbnail frame, loading the bitmap from the path in text on first use or after it
 * was recycled and caching it. createFromBean fills an item from a ThumbnailBean and sizes its
 * bounds to that bitmap.
 */
package unnamed

import android.graphics.Bitmap
import com.syneno.bean.ThumbnailBean
import com.syneno.media.BitmapSaver
import com.syneno.ui.view.camera.PreviewLayoutProvider

open class ThumbnailItem : EffectBitmapRenderer() {

    var thumbnailBitmap: Bitmap? = null

    override fun getFrame(provider: PreviewLayoutProvider?, timePoint: Long): Bitmap? {
        if (text != null) {
            val bitmap = thumbnailBitmap
            // A failed load returns null and leaves the cached field as it was.
            if (bitmap == null || bitmap.isRecycled) {
                try {
                    thumbnailBitmap = BitmapSaver.loadBitmap(text, 1080, 1080)
                } catch (e: Exception) {
                    return null
                }
            }
        }
        return thumbnailBitmap
    }

    companion object {
        fun createDefault(obj: Any, effect: Boolean): ThumbnailItem {
            return createFromBean(obj, 0L, effect)
        }

        fun createFromBean(obj: Any, indexMills: Long, effect: Boolean): ThumbnailItem {
            val clip = ThumbnailItem()
            if (obj is ThumbnailBean) {
                val bean = obj
                clip.uri = bean.uri
                clip.text = bean.path
                // Called to load the bitmap now so the bounds below can use its size; with no
                // bitmap they fall back to 300 by 300.
                clip.getFrame(null, 0L)
                val dBounds = clip.bounds
                dBounds.set(0f, 0f, clip.thumbnailBitmap?.width?.toFloat() ?: 300f,
                        clip.thumbnailBitmap?.height?.toFloat() ?: 300f)
                clip.quality = bean.quality
                clip.isPrepared = true
            }
            // Applied to any obj; one that is not a ThumbnailBean comes back without uri, path or
            // bounds set.
            clip.isSelectable = effect
            return clip
        }
    }
}
