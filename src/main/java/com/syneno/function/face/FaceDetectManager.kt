/*
 * Holds the landmark detector, the attribute detector and the directory path that all
 * FaceDetectSdk instances share, and offers a blocking entry point that runs one detection on a
 * fresh FaceDetectSdk and returns its first face.
 */
package com.syneno.function.face

import android.content.Context
import com.syneno.function.face.FaceDetectSdk.DetectCallback
import com.syneno.function.face.FaceDetectSdk.DetectConfig
import com.syneno.function.face.FaceDetectSdk.DetectRequest
import com.syneno.function.face.FaceDetectSdk.FaceResult
import open.cv.ageface.AgeFaceDetector
import open.face.stasm.StasmDetector
import unnamed.AppHelper

/**
 * 人脸检测的入口
 */
object FaceDetectManager {

    /**
     * Private app directory whose absolute path is passed with each landmark call in
     * FaceDetectSdk.
     */
    val cascadeDir = AppHelper.getContext().getDir("stasm", Context.MODE_PRIVATE)

    val stasm = StasmDetector.create()

    val ageFace = AgeFaceDetector.create()

    @JvmStatic
    fun detectFaceWithCallback(
        req: DetectRequest,
        config: DetectConfig? = null,
        callback: DetectCallback? = null,
        context: Context? = null
    ): FaceResult? {
        // A new instance per call keeps results apart; detection runs synchronously, so
        // firstResult is read after the run and is null when it failed.
        val self = FaceDetectSdk().also { self ->
            self.config = config
            self.detect(req, false, callback, context)
        }
        return self.firstResult
    }

    /**
     * 进行人脸检测
     * @param request 检测使用到的参数
     * @param config 配置参数
     * @return 人脸检测结果
     */
    @JvmStatic
    fun detectFace(
        request: DetectRequest,
        config: DetectConfig?
    ): FaceResult? {
        return detectFaceWithCallback(request, config, null, null)
    }

}
