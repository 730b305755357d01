/*
 * Serves a bitmap decoded from the asset named by text and caches it in thumbnailBitmap;
 * previewLayout and time are ignored.
 */
package unnamed

import android.graphics.Bitmap
import com.syneno.ui.view.camera.PreviewLayoutProvider
import com.syneno.utils.AssetUtils

class CameraBitmapSource : ThumbnailItem() {

    override fun getFrame(previewLayout: PreviewLayoutProvider?, time: Long): Bitmap? {
        var bitmap: Bitmap? = null
        if (thumbnailBitmap == null && text != null) {
            try {
                // A failed decode is swallowed, so null is returned and the decode is tried again
                // on the next call.
                thumbnailBitmap = AssetUtils.decodeAssetBitmap(text!!)
            } catch (ignored: Exception) {
            }
        }

        if (thumbnailBitmap != null) {
            bitmap = thumbnailBitmap
        }

        return bitmap
    }

    companion object
}
