package com.syneno.function.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.camera.core.Preview
import androidx.core.content.ContextCompat

/**
 * Shows a CameraX [Preview] in a TextureView: hands the view's texture to the preview as its
 * surface and keeps the picture upright, centre-cropped and mirrored for the front lens.
 */
class AutoFitPreviewBuilder private constructor(private val viewFinder: View, val aspectRatio: Int) {

    private var bufferWidth = 0
    private var bufferHeight = 0
    private var mirrored = false

    /** The last frame, shown on the view while the camera is (re)bound. */
    var previewBitmap: Bitmap? = null
        private set

    fun setPreviewBitmap(bitmap: Bitmap) {
        previewBitmap = bitmap
    }

    fun applyFrontCamera() {
        mirrored = true
    }

    private fun provide(preview: Preview) {
        val textureView = viewFinder as? TextureView ?: return
        preview.setSurfaceProvider(ContextCompat.getMainExecutor(viewFinder.context)) { request ->
            val texture: SurfaceTexture = textureView.surfaceTexture ?: run {
                request.willNotProvideSurface()
                return@setSurfaceProvider
            }
            bufferWidth = request.resolution.width
            bufferHeight = request.resolution.height
            texture.setDefaultBufferSize(bufferWidth, bufferHeight)
            val surface = Surface(texture)
            request.provideSurface(surface, ContextCompat.getMainExecutor(viewFinder.context)) { surface.release() }
        }
    }

    /**
     * Scales the buffer to fill the view's width (screenWidth when the view is not laid out) and
     * mirrors it for any lens other than the back one (lensFacing 1).
     */
    fun updateTransform(lensFacing: Int, screenWidth: Int) {
        val textureView = viewFinder as? TextureView ?: return
        val viewWidth = if (textureView.width > 0) textureView.width else screenWidth
        val viewHeight = textureView.height
        if (viewWidth <= 0 || viewHeight <= 0 || bufferWidth <= 0 || bufferHeight <= 0) return
        val matrix = Matrix()
        val cx = viewWidth / 2f
        val cy = viewHeight / 2f
        // The sensor buffer is landscape: in a portrait view its sides swap.
        val portrait = viewHeight > viewWidth
        val bw = if (portrait) bufferHeight else bufferWidth
        val bh = if (portrait) bufferWidth else bufferHeight
        val scale = maxOf(viewWidth / bw.toFloat(), viewHeight / bh.toFloat())
        matrix.setScale(bw * scale / viewWidth, bh * scale / viewHeight, cx, cy)
        val rotation = when (viewFinder.display?.rotation) {
            Surface.ROTATION_90 -> 90f
            Surface.ROTATION_180 -> 180f
            Surface.ROTATION_270 -> 270f
            else -> 0f
        }
        matrix.postRotate(-rotation, cx, cy)
        if (mirrored || lensFacing != 1) {
            matrix.postScale(-1f, 1f, cx, cy)
        }
        textureView.setTransform(matrix)
    }

    companion object {
        private var instance: AutoFitPreviewBuilder? = null

        /**
         * Connects the preview to the view finder; lens 0 is the back one. The new builder becomes
         * [getInstance].
         */
        fun attach(preview: Preview, viewFinder: View, lens: Int, aspectRatio: Int): AutoFitPreviewBuilder {
            val builder = AutoFitPreviewBuilder(viewFinder, aspectRatio)
            builder.mirrored = lens != 0
            builder.provide(preview)
            instance = builder
            return builder
        }

        fun getInstance(): AutoFitPreviewBuilder? = instance
    }
}
