/*
 * Places accessory images over the edited picture as emoji items in a MediaContainerView.
 * drawAccessory reads the MainEditView's current bitmap matrix, picks anchor coordinates from the
 * offsets array by placement mode, scales them into view space and builds the target RectF. Single
 * mode instead removes the old item and passes two pieces to drawAccessoryPart, which repeats the
 * same geometry for one label each. Every item added is an ImageEffectBean of kind 3, grouped,
 * with level2 set to the config's current value.
 */
package com.syneno.function.beauty

import android.graphics.RectF
import com.syneno.bean.ResourceConfig
import com.syneno.function.beauty.ui.MainEditView
import com.syneno.function.edit.ui.MediaContainerView
import com.syneno.function.effect.ImageEffectBean
import kotlin.math.abs

class AccessoryDrawer {

    companion object {

        fun drawAccessory(
            accessoryBean: ResourceConfig,
            containerView: MediaContainerView,
            offsets: kotlin.IntArray?,
            mainEditView: MainEditView
        ) {
            val bitmapMatrix = mainEditView.currentBitmapMatrix
            val scaleX = bitmapMatrix.scaleX
            val scaleY = bitmapMatrix.scaleY
            val transitionX = bitmapMatrix.translateX
            val transitionY = bitmapMatrix.translateY

            // Only the first label's bitmap is decoded here, and only its size is used. If the
            // listener is missing or decoding yields null, nothing is removed or added. Single
            // mode also stops here, even though it decodes its own bitmaps later.
            val path = accessoryBean.listener?.decodeBitmap(accessoryBean.labels?.get(0))
                ?: return

            // start x, start y and end x of the anchor, picked from the offsets by placement mode
            val accessoryHead = when (accessoryBean.current) {
                // A null offsets array gives 0f for each coordinate. A non-null array shorter than
                // the highest index read throws.
                ResourceConfig.modeDouble -> Triple(offsets?.get(84)?.toFloat() ?: 0f, offsets?.get(85)?.toFloat() ?: 0f, offsets?.get(86)?.toFloat() ?: 0f)
                ResourceConfig.modeTriple -> Triple(offsets?.get(0)?.toFloat() ?: 0f, offsets?.get(37)?.toFloat() ?: 0f, offsets?.get(24)?.toFloat() ?: 0f)
                ResourceConfig.modeQuad -> Triple(offsets?.get(0)?.toFloat() ?: 0f, offsets?.get(33)?.toFloat() ?: 0f, offsets?.get(24)?.toFloat() ?: 0f)
                ResourceConfig.modeSingle -> {
                    // The old item is removed once, before both pieces, because drawAccessoryPart
                    // only adds.
                    containerView.removeEmojiById(accessoryBean.current)
                    val startX = (offsets?.get(4)?.toFloat() ?: 0f)
                    val endX = (offsets?.get(8)?.toFloat() ?: 0f)
                    val accessoryWidth = (endX - startX) * scaleX

                    val accessorySize = accessoryBean.size
                    // Both pieces share this one scale, taken from the raw values at offsets[4]
                    // and offsets[8], not from index pairs.
                    val offsetScale = accessorySize / accessoryWidth

                    // drawAccessoryPart reads points as x,y pairs. The first call starts at
                    // offsets[2],[3], ends at offsets[8] and uses label 1. The second starts at
                    // offsets[22],[23], ends at offsets[16] and uses label 0.
                    drawAccessoryPart(1, 4, 1, offsetScale, accessoryBean, mainEditView, offsets, containerView)
                    drawAccessoryPart(11, 8, 0, offsetScale, accessoryBean, mainEditView, offsets, containerView)
                    return
                }

                else -> Triple(0f, 0f, 0f)
            }

            val x = accessoryHead.first * scaleX
            val y = accessoryHead.second * scaleY
            val acBmWidth = accessoryHead.third * scaleX - x

            val size = accessoryBean.size
            // Example: start x 100, end x 200 and scaleX 2 give x 200 and acBmWidth 200. A size of
            // 100 then gives offsetScale 0.5, so each resource pixel becomes 2 screen pixels.
            val offsetScale = size / acBmWidth

            // previous and last are shifts in resource pixels, divided by offsetScale to become
            // screen pixels. With offsetScale 0.5, a previous of 20 moves the left edge 40 left,
            // from 200 to 160. barHeight moves the rectangle down below the bar.
            val startX = x - accessoryBean.previous / offsetScale
            val startY = y - accessoryBean.last / offsetScale + mainEditView.barHeight

            val acBitmapWidth = path.width / offsetScale
            val acBitmapHeight = path.height / offsetScale
            val tempRect = RectF(startX, startY, startX + acBitmapWidth, startY + acBitmapHeight)
            // The matrix translation is added after scaling, so the anchor lands where the bitmap
            // is currently drawn.
            tempRect.offset(transitionX, transitionY)

            val label = accessoryBean.labels?.get(0)
            val imageEffectBean = ImageEffectBean(mainEditView.resources, label, accessoryBean.text, 3, 0, 0, false, "", accessoryBean)
                .apply {
                    setKind(3)
                    setGrouped(true)
                    setLevel2(accessoryBean.current)
                }
            // Removing first makes a redraw replace the accessory rather than stack a second copy.
            containerView.removeEmojiById(accessoryBean.current)
            containerView.addEmojiBean(imageEffectBean, tempRect, 0f)
        }

        /**
         * Draws one piece of a two-part accessory. The start point is the pair at 2 × start index,
         * and only the x of the end point is read. offsetYIndex picks the label both to decode and
         * to show.
         */
        private fun drawAccessoryPart(
            acBmKindDrawStartIndex: Int,
            acBmKindDrawEndIndex: Int,
            offsetYIndex: Int,
            offsetScale: Float,
            accessoryBean: ResourceConfig,
            mainEditView: MainEditView,
            offsets: kotlin.IntArray?,
            containerView: MediaContainerView
        ) {
            val bitmapMatrix = mainEditView.currentBitmapMatrix
            val scaleX = bitmapMatrix.scaleX
            val scaleY = bitmapMatrix.scaleY
            val transitionX = bitmapMatrix.translateX
            val transitionY = bitmapMatrix.translateY

            val bitmap = accessoryBean.listener?.decodeBitmap(accessoryBean.labels?.getOrNull(offsetYIndex)) ?: return
            var startX = offsets?.get(2 * acBmKindDrawStartIndex)?.toFloat() ?: 0f
            var startY = offsets?.get(2 * acBmKindDrawStartIndex + 1)?.toFloat() ?: 0f

            val endX = (offsets?.get(2 * acBmKindDrawEndIndex)?.toFloat() ?: 0f) * scaleX
            startX *= scaleX
            startY *= scaleY
            // abs keeps the width positive whichever point lies further right.
            val acBmWidth = abs(endX - startX)

            // the part for label 1 is shifted left by the distance between the two points
            if (offsetYIndex == 1) {
                // Example: scaled start x 300 and end x 200 give width 100, so the piece's left
                // edge moves to 200.
                startX -= acBmWidth
            }

            val cutOffX = startX - accessoryBean.previous / offsetScale
            val cutOffY = startY - accessoryBean.last / offsetScale + mainEditView.barHeight

            // The bitmap is sized the same way as in drawAccessory, by dividing by the shared
            // scale.
            val w = bitmap.width / offsetScale
            val h = bitmap.height / offsetScale
            val tempRect = RectF(cutOffX, cutOffY, cutOffX + w, cutOffY + h)
            tempRect.offset(transitionX, transitionY)

            val label = accessoryBean.labels?.get(offsetYIndex)
            val imageEffectBean = ImageEffectBean(mainEditView.resources, label, accessoryBean.text, 3, 0, 0, false, "", accessoryBean)
                .apply {
                    setKind(3)
                    setGrouped(true)
                    setLevel2(accessoryBean.current)
                }
            // No removal happens here, so the two pieces added in one single-mode draw sit side by
            // side.
            containerView.addEmojiBean(imageEffectBean, tempRect, 0f)
        }
    }
}
