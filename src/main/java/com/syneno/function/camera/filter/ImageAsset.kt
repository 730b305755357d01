/*
 * Holds one decoded image together with the adjustment values (rotation, zoom, opacity,
 * brightness, saturation, contrast, levels) that other code reads and sets on it. The Factory's
 * load is the only place in this class that fills the bitmap and size: it asks the StickerManager
 * effect named by assetName to decode the file at path.
 */
package com.syneno.function.camera.filter

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import unnamed.StickerManager

class ImageAsset {

    private val defaultScale = 1
    private val defaultOffset = -300
    private val defaultOpacity = 100

    /**
     * 图片宽
     */
    var width = 0
    /**
     * 图片高
     */
    var height = 0

    /**
     * 图片X旋转偏移
     */
    val offsetX = 0

    /**
     * 图片Y旋转偏移
     */
    val offsetY = 0

    /**
     * 图片旋转
     */
    var rotation = 0

    /**
     * 图片宽高比
     */
    var ratio = 0F

    /**
     * 图片叠加层数
     */
    var layer = 0

    /**
     * 图片放大倍数
     */
    var zoom = 1f

    /**
     * 图片宽高最大值
     */
    var maxSize = 720

    /**
     * 图片缩放值
     */
    var scale = 0

    /**
     * 图片透明度
     */
    var opacity = 0

    /**
     * 设置对应像素位值
     */
    var levels = IntArray(0)

    /**
     * 图片亮度
     */
    var brightness = 0F

    /**
     * 图片饱和度
     */
    var saturation = 1F

    /**
     * 对比度
     */
    var contrast = 1F

    /**
     * Stays null when load finds no effect or the decode returns nothing; width and height are
     * copied from it once in load and do not follow later reassignment.
     */
    var bitmap: Bitmap? = null

    var colorMode = 0

    companion object Factory {

        private val decodeOptions = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ALPHA_8
            inDither = false
            inMutable = true
            inPremultiplied = false
        }

        /**
         * Always returns a non-null asset in this code; on failure the asset has a null bitmap and
         * a width and height of 0, so callers must check the bitmap rather than the return value.
         */
        fun load(resources: Resources, path: String, assetName: String?): ImageAsset? {
            val asset = ImageAsset()
            asset.bitmap =
                StickerManager.getInstance().getEffect(assetName)?.decodeBitmap(path)
            asset.width = asset.bitmap?.width ?: 0
            asset.height = asset.bitmap?.height ?: 0
            return asset
        }
    }
}
