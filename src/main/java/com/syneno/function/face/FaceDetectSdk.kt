/*
 * Turns an image given as a bitmap, path, bytes or uri into a scaled bitmap and finds landmark
 * points on a grayscale copy with the shared detector from FaceDetectManager. When the config asks
 * for features, it also fills male and race from the attribute detector. Points are mapped back to
 * request coordinates and stored as FaceResult objects with a face width and a roll angle. detect
 * must run first, and results, firstResult and the callbacks reflect only the latest run, because
 * each run clears the list.
 */
package com.syneno.function.face

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.android.absbase.utils.AdaptiveRunnable
import kotlin.math.atan2
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

/**
 * 人脸检测功能
 */
class FaceDetectSdk {

    /**
     * Filled only by addResults, after clearResults in detectImpl; getResults hands out this same
     * list, so a later detect on this instance changes what earlier callers hold.
     */
    private val results = mutableListOf<FaceResult>()

    private val landmarkBuffer = IntArray(3 * 27 * 2)

    /**
     * Set in detectImpl to whether any returned point has a positive x or y; this decides between
     * onSuccess and onFailed.
     */
    private var hasLandmarks = false

    /**
     * 人脸检测的配置参数
     */
    var config: DetectConfig? = null

    /**
     * 人脸检测结果回调
     */
    interface DetectCallback {

        fun onSuccess(results: List<FaceResult>)

        fun onFailed()

    }

    data class PointXYZ(val x: Float, val y: Float, val z: Float)

    /**
     * 人脸信息
     * @param age 年龄
     * @param wearingHatOrNot 是不是戴帽子
     * @param wearingGlassOrNot 是不是戴眼镜
     * @param hasBeardOrNot 是不是留胡子
     * @param male 性别
     * @param leftEyeOpen 是不是睁开了左眼
     */
    data class FaceFeature(
        val age: Int = 0,
        val wearingHatOrNot: Boolean = false,
        val wearingGlassOrNot: Boolean = false,
        val hasBeardOrNot: Boolean = false,
        var male: Int = 0,
        val leftEyeOpen: Boolean = false,
        val rightEyeOpen: Boolean = false,
        var race: Int = 0
    )

    /**
     * 人脸的情绪
     * @param angry 愤怒
     * @param disgust 厌恶
     * @param fear 恐惧
     * @param neutral 中立
     * @param sad 悲伤
     * @param smiling 开心
     * @param surprise 惊讶
     */
    data class Emotion(
        val angry: Boolean = false,
        val disgust: Boolean = false,
        val fear: Boolean = false,
        val neutral: Boolean = false,
        val sad: Boolean = false,
        val smiling: Boolean = false,
        val surprise: Boolean = false
    )

    /**
     * 人脸检测结果
     * @param pointXYZs 图片里人脸的特征点的坐标
     * @param landmark 人脸的特征点坐标
     * @param faceFeature 人脸信息
     * @param emtion 人脸情绪
     * @param faceWidth 人脸的宽度
     * @param rollAngle 脸部摆动的角度
     */
    class FaceResult(
        val pointXYZs: List<PointXYZ>,
        val landmark: IntArray,
        val faceFeature: FaceFeature,
        val emtion: Emotion,
        val faceWidth: Int,
        val rollAngle: Float
    ) {

        /**
         * Copies landmark into a fixed 162-slot array; a shorter landmark leaves trailing zeros
         * and a longer one throws an index error.
         */
        fun getLandmarkFloats(): FloatArray {
            val floats = FloatArray(162)
            for ((index, i) in landmark.withIndex()) {
                floats[index] = i.toFloat()
            }
            return floats
        }
    }

    /**
     * Each parsed face becomes one FaceResult appended to the list; detectImpl clears the list
     * before calling this.
     */
    private fun addResults(list: List<FaceParse>, scaleX: Float, scaleY: Float) {
        val resultList = results
        list.forEach {
            resultList.add(it.toFaceResult(scaleX, scaleY))
        }
    }

    /**
     * Dividing maps points back to request coordinates: with scaleX 0.5, x 120 becomes 240; z
     * passes through unchanged.
     */
    private fun scalePoint(d: PointXYZ, scaleX: Float, scaleY: Float): PointXYZ {
        return PointXYZ(d.x / scaleX, d.y / scaleY, d.z)
    }

    private fun FaceParse.toFaceResult(scaleX: Float, scaleY: Float): FaceResult {
        val points = mutableListOf<PointXYZ>()
        // Two slots per point (x then y, truncated to Int), so 162 slots fit 81 points and an 82nd
        // point would throw.
        val landmark = IntArray(162)
        var i = 0
        landmark.apply {
            for (d in this@toFaceResult.pointXYZs) {
                val scalePoint = scalePoint(d, scaleX, scaleY)
                this[i++] = scalePoint.x.toInt()
                this[i++] = scalePoint.y.toInt()
                points.add(scalePoint)
            }
        }
        val point12 = points.getOrNull(12)
        val point0 = points.getOrNull(0)
        // Horizontal distance from point 0 to point 12, truncated; it is 0 when fewer than 13
        // points exist and negative if point 12 lies left of point 0.
        val faceWidth = if (point12 != null && point0 != null) {
            (point12.x - point0.x).toInt()
        } else {
            0
        }
        val point43 = points.getOrNull(43)
        val point42 = points.getOrNull(42)
        // Angle of the line from point 42 to point 43 in degrees, within -180..180; for example dx
        // 10 and dy 10 give 45. It is 0 when fewer than 44 points exist.
        val roll = if (point43 != null && point42 != null) {
            (atan2(
                (point43.y - point42.y).toDouble(),
                (point43.x - point42.x).toDouble()
            ) * 180.0 / Math.PI).toFloat()
        } else {
            0f
        }
        return FaceResult(points, landmark, faceFeature, emtion, faceWidth, roll)
    }

    private fun Bitmap.toMat(): Mat {
        val mat = Mat()
        Utils.bitmapToMat(this, mat)
        return mat
    }

    private fun clearResults() {
        results.clear()
    }

    private fun detectImpl(bitmap: Bitmap, callback: DetectCallback?, scaleX: Float, scaleY: Float) {
        val gray = Mat()
        val mat = bitmap.toMat()
        // The landmark search runs on a single-channel copy; the color mat is kept for the
        // attribute call.
        Imgproc.cvtColor(mat, gray, Imgproc.COLOR_RGB2GRAY)
        val dstPoints = FaceDetectManager.stasm.detectPoints(
            gray.nativeObjAddr,
            FaceDetectManager.cascadeDir.absolutePath
        )
        // gray is freed right after the landmark call because nothing later uses it.
        gray.release()
        val pointXYZs = FloatArray(dstPoints.size)
        hasLandmarks = false
        val featureList = mutableListOf<PointXYZ>()
        // The returned ints are read as x,y pairs, so an odd count would read past the end; z is
        // always 0.
        for (i in dstPoints.indices step 2) {
            if (dstPoints[i] > 0 || dstPoints[i + 1] > 0) {
                hasLandmarks = true
            }
            pointXYZs[i] = dstPoints[i].toFloat()
            pointXYZs[i + 1] = dstPoints[i + 1].toFloat()
            featureList.add(PointXYZ(pointXYZs[i], pointXYZs[i + 1], 0f))
        }
        // Earlier results are dropped here, after the landmark call, so a run that finds no
        // landmarks also leaves the list empty.
        clearResults()

        val faceParse = FaceParse(featureList)

        if (hasLandmarks) {
            // A null config skips attributes, so male and race stay 0.
            if (config != null && config!!.detectFeature == true) {
                val intArray =
                    FaceDetectManager.ageFace.detectAttributes(mat.nativeObjAddr, pointXYZs)
                faceParse.faceFeature.also {
                    // Slot 0 of the attribute array fills male and slot 1 fills race, changing
                    // faceParse's default FaceFeature in place.
                    it.male = intArray[0]
                    it.race = intArray[1]
                }
            }
            addResults(listOf(faceParse), scaleX, scaleY)
            // Callbacks are posted rather than called directly; in the synchronous path the
            // results are stored before detect returns.
            AdaptiveRunnable.post({
                callback?.onSuccess(getResults())
            }, 0L, 1)
        } else {
            AdaptiveRunnable.post({
                callback?.onFailed()
            }, 0L, 1)
        }
        // mat is released once the callback is posted, not after the callback runs; the callback
        // receives only result lists.
        mat.release()
    }

    /**
     * @param context 读取uri时使用
     * @param req 检测使用到的参数
     * @return Image 缩放后的图片
     */
    private fun createImage(context: Context?, req: DetectRequest): BitmapScaler? {
        val resizeSetting = req.resizeSetting
        val bitmap = req.bitmap
        // Sources are tried in order: bitmap, then path, then imageBytes (only when options is
        // null), then uri; the first source that yields a scaler wins.
        val image = (if (bitmap != null) {
            BitmapScaler(bitmap, resizeSetting)
        } else {
            req.path?.let { BitmapScaler(it, resizeSetting) }
        }) ?: req.imageBytes.let {
            if (it != null && req.options == null) {
                BitmapScaler(it, resizeSetting)
            } else {
                null
            }
        }
        if (image != null) {
            return image
        }
        val uri = req.uri ?: return null
        // Only the uri branch is guarded: a parse or read failure yields null, as do an empty uri
        // and a missing context.
        return try {
            if (uri.isNotEmpty() && context != null) {
                BitmapScaler(context, Uri.parse(uri), resizeSetting)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getResults(): List<FaceResult> {
        return results
    }

    /**
     * null if detect has not run or the last run found no landmarks.
     */
    val firstResult: FaceResult?
        get() {
            return results.getOrNull(0)
        }

    /**
     * 进行人脸检测
     * @param req 检测使用到的参数
     * @param callback 人脸检测结果回调
     * @param async 是否异步检测
     * @param context 读取uri时使用
     */
    fun detect(
        req: DetectRequest,
        async: Boolean,
        callback: DetectCallback?,
        context: Context?
    ) {
        val bitmapScaler =
            createImage(context, req)
        val bitmap = bitmapScaler?.bitmap
        // A missing or recycled image fails at once, and onFailed is called directly instead of
        // being posted.
        if (bitmapScaler == null || bitmap == null || bitmap.isRecycled) {
            callback?.onFailed()
            return
        }
        val scaleX = bitmapScaler.scaleX
        val scaleY = bitmapScaler.scaleY
        // The target size falls back from width to defaultWidth to the original bitmap width, and
        // the height follows the same order.
        val defaultWidth = req.width ?: req.defaultWidth ?: bitmapScaler.originalWidth
        val defaultHeight = req.height ?: req.defaultHeight ?: bitmapScaler.originalHeight
        // This combined factor later divides each point. Example: original width 1000,
        // defaultWidth 1000, width 500 and scaleX 0.5 give 1000/500*0.5 = 1.0, so x 300 stays 300.
        // With no widths set the ratio is 1, and realScaleX equals scaleX.
        val realScaleX = (req.defaultWidth
            ?: bitmapScaler.originalWidth) * 1f / defaultWidth * scaleX
        val realScaleY =
            scaleY * ((req.defaultHeight
                ?: bitmapScaler.originalHeight) * 1f / defaultHeight)
        // In async mode detectImpl itself is posted, so detect returns before any points exist and
        // the results fill later.
        if (async) {
            AdaptiveRunnable.post({
                detectImpl(
                    bitmap,
                    callback,
                    realScaleX,
                    realScaleY
                )
            }, 0L, 3)
        } else {
            detectImpl(bitmap, callback, realScaleX, realScaleY)
        }
    }

    companion object

    /**
     * It has no members; a non-null instance only blocks the imageBytes source in createImage.
     */
    class DetectOptions {
    }

    /**
     * 人脸检测参数
     * @param width 最终使用的宽度
     * @param height 最终使用的高度
     * @param defaultWidth 设计稿的宽度
     * @param defaultHeight 设计稿的高度
     * @param path 图片所在的路径
     * @param uri 图片所在的路径
     * @param bitmap 图片
     * @param imageBytes 图片的字节
     * @param options 配置参数
     * @param resizeSetting 图片缩放设置
     */
    class DetectRequest(
        var width: Int? = null,
        var height: Int? = null,
        var defaultWidth: Int? = null,
        var defaultHeight: Int? = null,
        var path: String? = null,
        var uri: String? = null,
        var bitmap: Bitmap? = null,
        var imageBytes: ByteArray? = null,
        var options: DetectOptions? = null,
        var resizeSetting: BitmapScaler.ScaleConfig = BitmapScaler.ScaleConfig.MEDIUM
    )

    /**
     * 配置人脸检测的功能
     */
    class DetectConfig private constructor() {
        /**
         * Of these flags, detectImpl reads only detectFeature.
         */
        var detectLandmarks = true
        var detectEmotion = true
        var detectFeature = true
        var detectGlasses = false
        var detectHat = false
        var detectPose = true
        var scaleFactor = 0.1f

        /**
         * The Builder has a setter only for detectFeature; build copies every field, so the other
         * flags always keep these defaults.
         */
        class Builder() {
            private var detectLandmarks = true
            private var detectEmotion = true
            private var detectFeature = true
            private var detectGlasses = false
            private var detectHat = false
            private var detectPose = true
            private var scaleFactor = 0.1f

            fun setDetectFeature(detectFeature: Boolean): Builder {
                this.detectFeature = detectFeature
                return this
            }

            fun build(): DetectConfig {
                // The private constructor leaves build as the only way to get an instance.
                return DetectConfig().also {
                    it.detectLandmarks = detectLandmarks
                    it.detectEmotion = detectEmotion
                    it.detectFeature = detectFeature
                    it.detectGlasses = detectGlasses
                    it.detectHat = detectHat
                    it.detectPose = detectPose
                    it.scaleFactor = scaleFactor
                }
            }
        }
    }

    /**
     * Holds a face before scaling, in raw detector coordinates; detectImpl fills its FaceFeature's
     * male and race in place.
     */
    private data class FaceParse(
        val pointXYZs: List<PointXYZ>,
        val faceFeature: FaceFeature = FaceFeature(),
        val emtion: Emotion = Emotion()
    )

}
