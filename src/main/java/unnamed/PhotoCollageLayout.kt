/*
 * Places bitmaps on a MediaContainerView using a collage template chosen by the number of images.
 * Each slot gives a centre as a fraction of the view's content bounds, a target width and a
 * rotation, which are turned into a rectangle and scale per bitmap.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.RectF
import com.syneno.bean.BitmapBean
import com.syneno.function.edit.ui.MediaContainerView
import com.syneno.utils.ViewUtils

/**
 * 使用模板进行抠取图片布局
 */
object PhotoCollageLayout {
    fun hasLayout(bitmaps: List<Bitmap>?): Boolean {
        return bitmaps != null && CollageTemplates.getSlots(bitmaps.size) != null
    }

    fun layoutPhotos(view: MediaContainerView, imageBitmaps: List<Bitmap>?, imageBeans: List<BitmapBean>?) {
        view.clearBeans()
        // The view is cleared first, so bad input leaves it empty; there must be at least as many
        // beans as bitmaps.
        if (imageBitmaps == null || imageBeans == null
            || imageBitmaps.size > imageBeans.size
        ) {
            return
        }
        val layouts = CollageTemplates.getSlots(imageBitmaps.size)
        // With no template for this count the view also stays empty.
        if (layouts != null) {
            val bitmapBound = ViewUtils.getContentBounds(view)
            val boardWidth = bitmapBound.width()
            val boardHeight = bitmapBound.height()
            for (i in 0 until imageBitmaps.size) {
                val slot = layouts[i]
                val bitmap = imageBitmaps[i]
                if (bitmap != null) {
                    val width = bitmap.width
                    val height = bitmap.height
                    val imageSize = slot.size

                    // 计算位置
                    val x = slot.centerX * boardWidth + bitmapBound.left
                    val y = slot.centerY * boardHeight + bitmapBound.top

                    // 宽度取模板尺寸，高度按图片比例
                    val halfWidth = imageSize / 2
                    val halfHeight = height * imageSize / width / 2
                    val bounds = RectF(x - halfWidth, y - halfHeight,
                            x + halfWidth, y + halfHeight)
                    val scale = imageSize / width
                    val type: Int = if (imageBeans[i].mediaType == 4) {
                        7
                    } else {
                        6
                    }
                    view.addImageBean(bitmap, bounds, slot.rotation, scale, type)
                }
            }
            view.clearSelection()
        }
    }
}
