/*
 * Lets a user put makeup effects on a face photo, one at a time or as a whole theme, and shows the
 * result. onReset loads the alpha-mask textures and finds the face landmarks once. Each
 * onStateChanged call stores the colors and strength under mCurrentId in colorMap and amountMap,
 * then renders that one effect. reapplyAll replays every stored effect except the current one into
 * baseBitmap, so the current effect can be redrawn on top of the others. applyTheme first calls
 * reapplyAll, then chains the theme's layers through mMakeupDetector, running detectLandmarks
 * before each step.
 */
package com.syneno.function.beauty.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.text.TextUtils
import android.util.AttributeSet
import com.kooky.R
import com.syneno.bean.StickerPack
import com.syneno.function.cutout.CutoutEditView
import java.util.ArrayList
import open.cv.makeup.BlushShape
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import unnamed.KeyedListMap
import unnamed.EditTabConfig

class MakeupView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseView(context, attrs, defStyle) {

    /**
     * Keyed by effect id: the color strings for each effect the user has set; amountMap holds the
     * strength under the same id, and the two are always put and removed together.
     */
    private val colorMap = KeyedListMap<Int, Array<String>>()
    private val amountMap = KeyedListMap<Int, Float>()
    /**
     * Scratch Mat shared by detection and the lipstick and eyebrow paths; grayMat is overwritten
     * in place each time.
     */
    private var sourceMat: Mat? = null
    private val grayMat = Mat()
    /**
     * Landmarks as flat x,y pairs: landmark k has x at index 2k and y at 2k+1, so landmark 42 is
     * read from indices 84 and 85.
     */
    private var facePoints: FloatArray? = null
    private var themeBean: StickerPack? = null
    private var baseBitmap: Bitmap? = null
    private var themeBitmap: Bitmap? = null
    private var eyeShadowBitmaps: Array<Bitmap>? = null
    private var eyeLashBitmap: Bitmap? = null
    private val defaultAmountMap = EditTabConfig.instance.alphaDefaults()
    /**
     * Colors and amount last given to reapplyAll; restoreColor writes them back, or clears the id
     * when they are null.
     */
    private var pendingColors: Array<String>? = null
    private var pendingAmount: Float? = null
    /**
     * Brush path lists kept from the last reapplyAll call and also handed to setPathLists.
     */
    private var brushPathsFirst: ArrayList<PathBean>? = null
    private var brushPathsSecond: ArrayList<PathBean>? = null

    private val makeupTypeIds = intArrayOf(107, 108, 109, 15)

    override fun onReset() {
        super.onReset()
        // Decoded as ALPHA_8 masks; the eye-shadow array is passed whole to applyEyeShadow.
        eyeShadowBitmaps = arrayOf<Bitmap>(
                BitmapFactory.decodeResource(resources, R.drawable.eye_shadow_011, OPTION_A8),
                BitmapFactory.decodeResource(resources, R.drawable.eye_shadow_012, OPTION_A8),
                BitmapFactory.decodeResource(resources, R.drawable.eye_shadow_013, OPTION_A8))
        // 加载眼睫毛贴图
        eyeLashBitmap = BitmapFactory.decodeResource(resources, R.drawable.eye_lash_04, OPTION_A8)
        // 提前检测好人的标记点
        mOriginBitmap?.let {
            // Detection runs on a grayscale copy of the original, reusing the shared grayMat.
            sourceMat = it.bitmapToMat()
            Imgproc.cvtColor(sourceMat, grayMat, Imgproc.COLOR_RGB2GRAY)
            val points = mStasmDetector.findFacePoints(grayMat.nativeObjAddr, cascadeDir.absolutePath)
            // Landmarks are stored only if some coordinate is positive; if the result is null or
            // has no positive value, any earlier facePoints stay as they were.
            if (points?.any { it > 0 } == true) {
                facePoints = FloatArray(points.size)
                facePoints?.let { facePoints ->
                    for (i in points.indices) {
                        facePoints[i] = points[i].toFloat()
                    }
                }
            }
        }
    }

    /**
     * Applies one effect for mCurrentId and shows it; nothing happens when colors is null. An
     * invalid color string makes Color.parseColor throw.
     */
    override fun onStateChanged(finish: Boolean, colors: Array<String>?, progress: Float) {
        if (colors != null) {
            var depth = progress
            // This check runs before the put below. If the id already has a stored effect,
            // rendering starts from baseBitmap, which reapplyAll built from the other effects, so
            // the old result for this id is not stacked twice; otherwise it starts from
            // mCurrentBitmap.
            var template = if (colorMap[mCurrentId] != null) baseBitmap else mCurrentBitmap
            // 类型15的progress需要取反
            depth = if (mCurrentId == 15) 0.2f - depth else depth
            colorMap.put(mCurrentId, colors)
            amountMap.put(mCurrentId, depth)

            template?.let {

                // Landmarks are found on the base image before the detector applies any effect.
                detectLandmarks(it)
                when (mCurrentId) {
                    15 -> mMakeupDetector.applyFaceColor(Color.parseColor(colors[0]), depth)
                    107 -> mMakeupDetector.applyBlush(BlushShape.DEFAULT, Color.parseColor(colors[0]), depth)
                    // Ids 106 and 18 mix a brushed mask from getPathBitmap into the frame through
                    // native Mat addresses; the finish flag is passed on.
                    106 -> {
                        sourceMat = it.bitmapToMat()
                        Imgproc.cvtColor(sourceMat, grayMat, Imgproc.COLOR_RGB2GRAY)
                        getPathBitmap(106)?.let { pathBitmap ->
                            val alption = pathBitmap.bitmapToMat()
                            Imgproc.cvtColor(alption, alption, Imgproc.COLOR_RGB2GRAY)
                            val dstMat = Mat()
                            mMakeupDetector.applyLipstick(sourceMat?.nativeObjAddr ?: 0L, facePoints, alption.nativeObjAddr, dstMat.nativeObjAddr, Color.parseColor(colors[0]), finish)
                            super.applyBitmap(dstMat.matToBitmap(it.config), false)
                            // Returns early so the detector's resultBitmap below does not replace
                            // the masked output. If getPathBitmap gives null, control falls
                            // through to that step instead.
                            return
                        }
                    }
                    18 -> {
                        sourceMat = it.bitmapToMat()
                        Imgproc.cvtColor(sourceMat, grayMat, Imgproc.COLOR_RGB2GRAY)
                        getPathBitmap(18)?.let { pathBitmap ->
                            val alption = pathBitmap.bitmapToMat()
                            Imgproc.cvtColor(alption, alption, Imgproc.COLOR_RGB2GRAY)
                            val dstMat = Mat()
                            mMakeupDetector.applyEyebrow(sourceMat?.nativeObjAddr ?: 0L, facePoints, alption.nativeObjAddr, dstMat.nativeObjAddr, Color.parseColor(colors[0]), finish)
                            super.applyBitmap(dstMat.matToBitmap(it.config), false)
                            return
                        }
                    }
                    // Every string in colors becomes one int color, in order, for the eye-shadow
                    // masks.
                    108 -> {
                        val colorsInt = IntArray(colors.size)
                        var i = 0
                        colors.forEach {
                            colorsInt[i++] = Color.parseColor(it)
                        }
                        mMakeupDetector.applyEyeShadow(eyeShadowBitmaps, colorsInt, depth)
                    }
                    109 -> {
                        eyeLashBitmap?.let { eyelash ->
                            mMakeupDetector.applyEyeLash(eyelash, Color.parseColor(colors[0]), depth)
                        }
                    }
                }
                // The detector's latest result is shown whether or not the id matched a branch.
                template = mMakeupDetector.resultBitmap
                template?.let {
                    super.applyBitmap(it, false)
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let { canvas ->
            if (isCompare) {
                mOriginBitmap?.let { origin ->
                    canvas.drawBitmap(origin, 0f, 0f, null)
                }
            } else {
                mBitmap?.let { temp ->
                    canvas.drawBitmap(temp, 0f, 0f, null)
                }
            }

            // 绘制笔刷轮廓
            if (showCircle) {
                mMatrix.getValues(values)
                // Converts the touch point, or the view center when not moving, from view space
                // into bitmap space: with mNowX 300, MTRANS_X 100, scaleX 1 and MSCALE_X 2, x =
                // (300 - 100) * 1 / 2 = 100.
                val x = if (isMoving) (mNowX - values[Matrix.MTRANS_X]) * scaleX / values[Matrix.MSCALE_X] else (width / 2.0f - values[Matrix.MTRANS_X]) * scaleX / values[Matrix.MSCALE_X]
                val y = if (isMoving) (mNowY - values[Matrix.MTRANS_Y]) * scaleY / values[Matrix.MSCALE_Y] else (height / 2.0f - values[Matrix.MTRANS_Y]) * scaleY / values[Matrix.MSCALE_Y]
                // The brush progress times the maximum width is a diameter, halved to a radius and
                // divided by the canvas scale so the outline matches the brush size on screen.
                canvas.drawCircle(x, y, mPaintWidthProgress * CutoutEditView.maxPaintWidth() / 2 / mCurrentCanvasTotalScale, mMovePaint)
            }
        }
    }

    /**
     * 记录当前的主题效果图
     */
    fun captureThemeBitmap(themeBean: StickerPack) {
        // Takes whatever the detector produced last; reapplyAll then uses it as the base unless
        // mCurrentId is 14.
        themeBitmap = mMakeupDetector.resultBitmap
    }

    // 应用主题妆容
    fun applyTheme(theme: StickerPack?, firstPathList: ArrayList<PathBean>?, secondPathList: ArrayList<PathBean>?, res: Resources?) {
        // 重新应用已保存的效果
        reapplyAll(null, null, firstPathList, secondPathList)
        // 如果theme为空，则直接显示底图
        if (theme == null) {
            // A null theme shows the base rebuilt by reapplyAll. Because reapplyAll got null
            // colors, pendingColors is also cleared.
            baseBitmap?.let { bitmap ->
                super.applyBitmap(bitmap, false)
            }
            return
        }

        // template always holds the newest stage, and each layer runs detectLandmarks on it first,
        // so layers stack in the order below.
        var template = baseBitmap
        detectLandmarks(template)

        // Each theme field that is filled is parsed as a color, and only the layers with a value
        // are applied; a malformed string throws.
        if (!TextUtils.isEmpty(theme.description)) {
            mMakeupDetector.applyFaceColor(Color.parseColor(theme.description), 0.0f)
            template = mMakeupDetector.resultBitmap
            detectLandmarks(template)
        }

        if (!TextUtils.isEmpty(theme.source)) {
            mMakeupDetector.applyBlush(BlushShape.DEFAULT, Color.parseColor(theme.source), 0.5f)
            template = mMakeupDetector.resultBitmap
        }

        if (!TextUtils.isEmpty(theme.names?.getOrNull(0) ?: "")) {
            // 开始染色
            theme.names?.let {
                val colorsInt = IntArray(it.size)
                var i = 0
                detectLandmarks(template)
                it.forEach {
                    colorsInt[i++] = Color.parseColor(it)
                }
                mMakeupDetector.applyEyeShadow(eyeShadowBitmaps, colorsInt, 0.5f)
                template = mMakeupDetector.resultBitmap
            }
        }

        // The eyelash result is not saved to template, but the later steps read resultBitmap
        // straight from the detector.
        if (!TextUtils.isEmpty(theme.code)) {
            detectLandmarks(template)
            eyeLashBitmap?.let {
                mMakeupDetector.applyEyeLash(it, Color.parseColor(theme.code), 0.5f)
            }
        }

        // 如果人脸的关键点不存在则直接显示
        facePoints?.let { facePoints ->

            theme.categories?.takeIf(List<StickerPack.Category>::isNotEmpty)?.let {
                // Every category sticker is anchored to landmarks. Those steps run only when
                // facePoints exists; otherwise the theme stops after the color layers.
                for (category in it) {
                    theme.emojiPanel?.decodeBitmap(category.name)?.let { bitmap ->
                        val firstIndex = category.sizes?.getOrNull(0) ?: 42
                        val secondIndex = category.sizes?.getOrNull(1)
                        val firstX = facePoints[firstIndex * 2]
                        val firstY = facePoints[firstIndex * 2 + 1]
                        val center = if (secondIndex != null) {
                            val secondX = facePoints[secondIndex * 2]
                            val secondY = facePoints[secondIndex * 2 + 1]
                            PointF((firstX + secondX) / 2, (firstY + secondY) / 2)
                        } else {
                            PointF(firstX, firstY)
                        }
                        // The width argument is the x gap between landmarks 43 and 42, truncated
                        // to Int; for example, 212.7 - 180.2 gives 32.
                        mMakeupDetector.applySticker(bitmap, 1f, category.id, (facePoints[86] - facePoints[84]).toInt(), category.count, category.rowCount, center.x, center.y)
                        detectLandmarks(mMakeupDetector.resultBitmap)
                    }
                }
            }

            // The cover texture is tinted with theme.label at full strength.
            theme.emojiPanel?.decodeBitmap(theme.coverPath, OPTION_A8)?.let { cover ->
                mMakeupDetector.applyTexture(cover, Color.parseColor(theme.label), 1.0f)
                detectLandmarks(mMakeupDetector.resultBitmap)
            }

            // Each recent sticker is placed at landmark 42 (indices 84 and 85) and sized by the
            // same landmark-43-to-42 x gap.
            theme.recentStickers?.let {
                for (item in it) {
                    theme.emojiPanel?.decodeBitmap(item.imagePath, OPTION_A8)?.let { recent ->
                        mMakeupDetector.applyColoredSticker(recent, Color.parseColor(item.text), 1.0f, item.width, (facePoints[86] - facePoints[84]).toInt(), item.order, item.height, facePoints[84], facePoints[85])
                        detectLandmarks(mMakeupDetector.resultBitmap)
                    }
                }
            }

            theme.stickers?.let {
                for (item in it) {
                    // These stickers use a width from indices 138 and 126, and a center that is
                    // the midpoint of landmarks 60 and 66.
                    theme.emojiPanel?.decodeBitmap(item.imagePath, OPTION_A8)?.let { recent ->
                        mMakeupDetector.applyColoredSticker(recent, Color.parseColor(item.text), 1.0f,
                                item.width,
                                (facePoints[136 + 2] - facePoints[126 + 0]).toInt(),
                                item.order,
                                item.height,
                                (facePoints[120 + 0] + facePoints[132 + 0]) / 2,
                                (facePoints[120 + 1] + facePoints[132 + 1]) / 2)

                        detectLandmarks(mMakeupDetector.resultBitmap)
                    }
                }
            }

            // The masked color step works on a fresh Mat made from the current result; the local
            // sourceMat here shadows the field.
            if (!TextUtils.isEmpty(theme.url)) {
                val makeupDst = Mat()
                val maskDst = Mat()

                mMakeupDetector.resultBitmap?.let {
                    val sourceMat = it.bitmapToMat()

                    mMakeupDetector.applyMaskedColor(sourceMat.nativeObjAddr, facePoints, makeupDst.nativeObjAddr, maskDst.nativeObjAddr, Color.parseColor(theme.url), true, true)
                    detectLandmarks(makeupDst.matToBitmap(it.config))
                }
            }
        }

        // The final step shows the detector's current result.
        mMakeupDetector.resultBitmap?.let { bitmap ->
            super.applyBitmap(bitmap, false)
        }
    }

    // 清除colors的内容
    fun removeColor(id: Int) {
        // Removes the effect only from the stored maps; the image changes on the next reapplyAll
        // or onStateChanged.
        colorMap.remove(id)
        amountMap.remove(id)
    }

    // 恢复暂存的颜色，没有则清除
    fun restoreColor(id: Int) {
        // pendingColors and pendingAmount are cleared by any reapplyAll call with null, including
        // the one inside applyTheme.
        if (pendingColors == null) {
            colorMap.remove(id)
            amountMap.remove(id)
        } else {
            colorMap.put(id, pendingColors)
            amountMap.put(id, pendingAmount)
        }
    }

    // 清除已选取的主题
    fun clearTheme() {
        // After this, reapplyAll builds its base from mOriginBitmap again.
        themeBean = null
        themeBitmap = null
    }

    // 重新应用已保存的效果
    fun reapplyAll(firstColors: Array<String>?, firstAmount: Float?, firstPathList: ArrayList<PathBean>?, secondPathList: ArrayList<PathBean>?) {
        // Saves the arguments first, so that restoreColor and the brush state match this call even
        // when no effect is stored.
        pendingColors = firstColors
        pendingAmount = firstAmount
        brushPathsFirst = firstPathList
        brushPathsSecond = secondPathList

        // 设置画笔
        setPathLists(firstPathList, secondPathList)

        // The base is the captured theme result if there is one and mCurrentId isn't 14; otherwise
        // it is the untouched original.
        baseBitmap = if (themeBitmap != null && mCurrentId != 14) themeBitmap else mOriginBitmap

        // Each stored effect is applied to the base built so far, running detectLandmarks before
        // each one. Effects build on each other, so the output depends on the order of the map.
        for (i in 0 until colorMap.size()) {
            detectLandmarks(baseBitmap)
            val colors = colorMap.valueAt(i)
            val id = colorMap.keyAt(i)
            // 仅对非当前类型的效果进行缓存操作，当前效果由当前设置的笔刷进行覆盖，缓存失效
            if (id != mCurrentId) {
                // Strengths come from amountMap at the same index, so both maps must keep entries
                // for the same ids in the same order.
                when (id) {
                    15 -> mMakeupDetector.applyFaceColor(Color.parseColor(colors[0]), amountMap.valueAt(i))
                    107 -> mMakeupDetector.applyBlush(BlushShape.DEFAULT, Color.parseColor(colors[0]), amountMap.valueAt(i))
                    106 -> {
                        baseBitmap?.let {
                            sourceMat = it.bitmapToMat()
                            Imgproc.cvtColor(sourceMat, grayMat, Imgproc.COLOR_RGB2GRAY)
                            getPathBitmap(106)?.let { pathBitmap ->
                                val alption = pathBitmap.bitmapToMat()
                                Imgproc.cvtColor(alption, alption, Imgproc.COLOR_RGB2GRAY)
                                val dstMat = Mat()
                                mMakeupDetector.applyLipstick(sourceMat?.nativeObjAddr ?: 0L, facePoints, alption.nativeObjAddr, dstMat.nativeObjAddr, Color.parseColor(colors[0]), false)
                                baseBitmap = dstMat.matToBitmap(it.config)
                            }
                        }
                        // The masked result is already in baseBitmap; continue skips the
                        // resultBitmap assignment at the end of the loop, which would overwrite
                        // it.
                        continue
                    }
                    18 -> {
                        baseBitmap?.let {
                            sourceMat = it.bitmapToMat()
                            Imgproc.cvtColor(sourceMat, grayMat, Imgproc.COLOR_RGB2GRAY)
                            getPathBitmap(18)?.let { pathBitmap ->
                                val alption = pathBitmap.bitmapToMat()
                                Imgproc.cvtColor(alption, alption, Imgproc.COLOR_RGB2GRAY)
                                val dstMat = Mat()
                                mMakeupDetector.applyEyebrow(sourceMat?.nativeObjAddr ?: 0L, facePoints, alption.nativeObjAddr, dstMat.nativeObjAddr, Color.parseColor(colors[0]), false)
                                baseBitmap = dstMat.matToBitmap(it.config)
                            }
                        }
                        continue
                    }
                    108 -> {
                        val colorsInt = IntArray(colors.size)
                        var colorIndex = 0
                        colors.forEach {
                            colorsInt[colorIndex++] = Color.parseColor(it)
                        }
                        mMakeupDetector.applyEyeShadow(eyeShadowBitmaps, colorsInt, amountMap.valueAt(i))
                    }
                    109 -> {
                        eyeLashBitmap?.let { eyelash ->
                            mMakeupDetector.applyEyeLash(eyelash, Color.parseColor(colors[0]), amountMap.valueAt(i))
                        }
                    }
                }
                // Only reached for ids that aren't current; for the current id, baseBitmap stays
                // unchanged.
                baseBitmap = mMakeupDetector.resultBitmap
            }
        }
    }
}

/** Decode options for the makeup textures, which are alpha masks. */
private val OPTION_A8 = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ALPHA_8 }

/**
 * Copies the bitmap's pixels into a new Mat through the OpenCV Android Utils converter.
 */
private fun Bitmap.bitmapToMat(): Mat = Mat().also { Utils.bitmapToMat(this, it) }

/**
 * The new bitmap takes the Mat's column and row counts as its width and height, with the caller's
 * config, and is then filled from the Mat.
 */
private fun Mat.matToBitmap(config: Bitmap.Config): Bitmap =
        Bitmap.createBitmap(cols(), rows(), config).also { Utils.matToBitmap(this, it) }
