/*
 * Binds preview, still capture and frame analysis to the fragment's view lifecycle, and stores
 * each created object on the fragment for later use. run calls get on the provider future, which
 * blocks until the provider is ready. While the fragment is busy and no face is found yet, the
 * analyzer turns each frame into an upright, possibly mirrored bitmap and passes it to the face
 * tracker. The result shows or hides faceHint and redraws effectContainer through the fragment's
 * handler. After binding, it reads the sensor rotation and, when a cameraId is set, the sensor
 * size and digital zoom limit, then refreshes the flash.
 */
package com.syneno.ui.fragment

import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import com.syneno.function.camera.AutoFitPreviewBuilder
import com.syneno.function.camera.FpsAnalyzer
import com.syneno.utils.ImageUtil
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter
import jp.co.cyberagent.android.gpuimage.util.Rotation
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import unnamed.AppHelper as App
import unnamed.CameraHelper
import androidx.camera.lifecycle.ProcessCameraProvider as LifecycleCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import unnamed.FaceStasmTracker

class CameraBindTask(private val fragment: CameraFragment, private val cameraFuture: ListenableFuture<LifecycleCameraProvider>,
                     private val rotation: Int, private val aspectRatio: Int,
                     private val selector: CameraSelector) : Runnable {
    override fun run() {
        val processCameraProvider = cameraFuture.get()
        fragment.processCameraProvider = processCameraProvider
        // Clears use cases bound by an earlier run, so only the ones built below are bound to the
        // provider.
        processCameraProvider.unbindAll()

        val preview = Preview.Builder().setTargetRotation(rotation).setTargetAspectRatio(aspectRatio).build()
        fragment.preview = preview

        // The lens value given to attach is inverted: lensFacing 1 gives 0, and any other value
        // gives 1.
        val prefLens = if (fragment.lensFacing == 1) 0 else 1

        val autoFit = AutoFitPreviewBuilder
        autoFit.attach(preview, fragment.viewFinder,
                prefLens, aspectRatio)


        // Both steps depend on getInstance; if it returns null, the preview bitmap and
        // front-camera handling are skipped.
        fragment.previewBitmap?.let {
            autoFit.getInstance()?.setPreviewBitmap(it)
        }
        if (fragment.isFrontCamera) {
            autoFit.getInstance()?.applyFrontCamera()
        }

        fragment.imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(aspectRatio)
                .setFlashMode(ImageCapture.FLASH_MODE_OFF).build()

        // Analysis uses the same aspect ratio and rotation as the preview, and its frames are
        // delivered on the fragment's analysisExecutor.
        this.fragment.imageAnalysis = androidx.camera.core.ImageAnalysis.Builder().run {
            setTargetAspectRatio(aspectRatio)
            setTargetRotation(rotation)
            build()
        }.apply {
            setAnalyzer(fragment.analysisExecutor, object : androidx.camera.core.ImageAnalysis.Analyzer {
                private var useFilter = false
                private var mtime = 0L
                private val analyzer = if (useFilter) FpsAnalyzer(false) { zoom ->
                    applyZoom(zoom)
                } else null

                private fun applyZoom(zoom: Double) {
                }

                override fun analyze(image: ImageProxy) {
                    analyzer?.analyze(image)
                    // Only a limited number of frames is checked while no face has been found
                    if (!this@CameraBindTask.fragment.faceFound.get() && this@CameraBindTask.fragment.isBusy
                            && this@CameraBindTask.fragment.searchedFrames < this@CameraBindTask.fragment.maxSearchFrames) {
                        // Counts the frames examined in this search; the else branch resets the
                        // count.
                        this@CameraBindTask.fragment.searchedFrames++
                        val current = System.currentTimeMillis()
                        mtime = current

                        var bitmap: Bitmap? = ImageUtil.imageToBitmap(image)

                        // If conversion gives null, this block is skipped and the trailing elvis
                        // closes the image. A frame must be closed before the analyzer receives
                        // the next one.
                        bitmap?.let { frame ->

                            val info = image.imageInfo

                            // Rotates the frame upright by rotationDegrees and recycles the
                            // unrotated bitmap. For example, a 640x480 frame at 90 degrees becomes
                            // 480x640.
                            info.rotationDegrees.let {
                                if (it != 0) {
                                    val matrix = Matrix()
                                    matrix.setRotate(it.toFloat())
                                    val rotated = Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, false)
                                    frame.recycle()
                                    bitmap = rotated
                                }
                            }

                            System.nanoTime().let {
                                val frameMat = Mat()
                                Utils.bitmapToMat(bitmap, frameMat)
                                // Flip code 1 mirrors the Mat around its vertical axis, so any
                                // lensFacing other than 1 gets a horizontally mirrored frame.
                                if (this@CameraBindTask.fragment.lensFacing != 1) {
                                    Core.flip(frameMat, frameMat, 1)
                                }

                                // The tracker receives the view finder's size and the fragment's
                                // zoomRatio along with the frame, and returns whether a face was
                                // found.
                                val faceDetected = FaceStasmTracker.detect(frameMat,
                                        this@CameraBindTask.fragment.viewFinder.width, this@CameraBindTask.fragment.viewFinder.height, this@CameraBindTask.fragment.zoomRatio)
                                // With no detection, faceHint is shown after 3000 ms, unless
                                // it or temporaryStorageView is already visible.
                                if (!faceDetected) {
                                    if (this@CameraBindTask.fragment.faceHint == null || this@CameraBindTask.fragment.faceHint!!.visibility != View.VISIBLE) {
                                        if (this@CameraBindTask.fragment.temporaryStorageView.visibility != View.VISIBLE) {
                                            // Each undetected frame that passes these checks
                                            // queues another delayed show, so several can be
                                            // pending at once. A later detection clears them.
                                            this@CameraBindTask.fragment.handler?.postDelayed({
                                                this@CameraBindTask.fragment.faceHint?.visibility = View.VISIBLE
                                            }, 3000)
                                        }
                                    }
                                } else {
                                    if (this@CameraBindTask.fragment.faceHint == null || this@CameraBindTask.fragment.faceHint!!.visibility != View.GONE) {
                                        // Clears every pending callback on this handler, including
                                        // queued hint shows, and then hides the hint.
                                        this@CameraBindTask.fragment.handler?.removeCallbacksAndMessages(null)
                                        this@CameraBindTask.fragment.handler?.postDelayed({
                                            this@CameraBindTask.fragment.faceHint?.visibility = View.GONE
                                        }, 0)
                                    }
                                }
                                // The picked mask is drawn again at the face found, or goes with it.
                                this@CameraBindTask.fragment.handler?.post { this@CameraBindTask.fragment.effectContainer.invalidate() }

                                // Frees the final bitmap (the rotated one, if a rotation was
                                // applied) and the Mat's native memory before the frame is closed.
                                bitmap?.recycle()
                                frameMat.release()
                                System.nanoTime()
                                mtime = current
                                image.close()
                            }


                        } ?: image.close()


                    } else {
                        // Any failed check resets the count. With maxSearchFrames 30, frames 1 to
                        // 30 are examined and the 31st resets the count to 0, so the next frame is
                        // examined again.
                        this@CameraBindTask.fragment.searchedFrames = 0
                        image.close()

                    }


                }
            })
        }
        fragment.gpuImageView.setFilter(GPUImage3x3TextureSamplingFilter().apply {
            setLineSize(0f)
        })
        // Binds with cameraControl first; if that throws, it binds again without it. If both fail,
        // camera and imageCapture are null, so the shutter falls back to the camera app.
        try {
            fragment.camera = processCameraProvider.bindToLifecycle(this@CameraBindTask.fragment.viewLifecycleOwner,
                    selector, preview, fragment.imageCapture, fragment.imageAnalysis)
        } catch (e: Exception) {
            // Retry without one of the use cases
            try {
                fragment.camera = processCameraProvider.bindToLifecycle(fragment.viewLifecycleOwner,
                        selector, preview, fragment.imageCapture)
            } catch (e: Exception) {
                e.printStackTrace()
                fragment.camera = null
                fragment.imageCapture = null
            }
        }

        // Falls back to ROTATION_270.asInt() when camera is null.
        this.fragment.sensorRotation = this.fragment.camera?.cameraInfo?.sensorRotationDegrees ?: Rotation.ROTATION_270.asInt()
        // Runs after binding and takes the current lens and screen width.
        AutoFitPreviewBuilder.getInstance()?.updateTransform(fragment.lensFacing, fragment.screenWidth)

        // Falls back to the application context when the fragment has no context.
        val context = this.fragment.context ?: App.getContext()
        fragment.cameraManager = CameraHelper.getInstance(context).getCameraManager()
        // With a null cameraId, pixelArraySize and zoomScale keep their old values.
        this.fragment.cameraId?.let {
            val cameraCharacteristics = this.fragment.cameraManager?.getCameraCharacteristics(it)
            this.fragment.pixelArraySize = cameraCharacteristics?.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
            // Uses 4.0f when the characteristics or the max zoom key are unavailable.
            this.fragment.zoomScale = cameraCharacteristics?.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
                    ?: 4.0f
        }

        // Runs last, after camera and imageCapture hold their final values, including null after a
        // failed bind.
        fragment.refreshFlash()
    }
}
