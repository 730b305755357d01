/*
 * Releaser that leaves bitmaps untouched when their references close.
 */
package unnamed

import android.graphics.Bitmap
import com.facebook.common.references.ResourceReleaser

internal object NoOpBitmapReleaser : ResourceReleaser<Bitmap> {
  override fun release(bitmap: Bitmap) = Unit
}
