/*
 * Shows a picked image in the fragment's gesture layout at a 9:16 ratio. It then works out the
 * path that the shutter controller and the fragment receive. When useOrigin is false, the loaded
 * bitmap is saved as a new full-quality JPEG, and its width ratio to the thumbnail becomes the
 * zoom level. Otherwise the image's own file path is used. The final steps run on the UI thread
 * through the activity.
 */
package com.syneno.ui.fragment

import com.android.absbase.utils.AdaptiveRunnable
import com.syneno.bean.ThumbnailBean
import com.syneno.media.BitmapSaver
import com.syneno.ui.view.camera.AspectRatio
import unnamed.FileNameUtil
import unnamed.ImageSource

class PickImageTask(private val fragment: CameraFragment,
                    private val thumbnailItem: ImageSource,
                    private val useOrigin: Boolean,
                    private val thumbnail: ThumbnailBean) : Runnable {
    override fun run() {

        fragment.setImage(thumbnailItem)

        fragment.gestureLayout.apply {
            setRatioType(0, AspectRatio.NINE_SIXTEEN)
            setRatio()
        }

        // If loadBitmap returns null, nothing else happens for this pick.
        thumbnailItem.loadBitmap(1L, fragment.gestureLayout)?.also { originalBitmap ->
            AdaptiveRunnable.launcher.post({
                var desPath: String? = null
                if (!useOrigin) {
                    val thumbBitmap = BitmapSaver.decodeBitmap(thumbnail.path, -1, -1)
                    thumbBitmap?.also { thmb ->
                        val multiTime = originalBitmap.width.toFloat() / thmb.width
                        if (multiTime != 1f) {
                            fragment.zoomLevel = multiTime
                        }
                    }
                    desPath = FileNameUtil.generatePath(suffix = ".jpg")
                    BitmapSaver.saveBitmap(originalBitmap, desPath, 100)
                    thumbBitmap?.recycle()
                    originalBitmap.recycle()
                }

                // If the fragment has no activity, the shutter paths are not set and the image is
                // not handled.
                fragment.activity?.runOnUiThread {
                    fragment.shutterController.setOriginalPath(thumbnailItem.getFilePath())
                    desPath?.let { path ->
                        fragment.shutterController.setSavedPath(path)
                        fragment.shutterController.setScale(fragment.scaleFactor)
                    }

                    (desPath ?: thumbnailItem.getFilePath())?.also { path ->
                        fragment.handlePickedImage(path)
                    }
                }
            }, 100L, 3)
        }
    }

}
