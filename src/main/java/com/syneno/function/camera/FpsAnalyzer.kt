/*
 * Measures the mean brightness of each camera frame's first plane and passes it to listeners. It
 * also keeps a frame-rate estimate, built from recent arrival times. analyze records the
 * wall-clock time, updates the rolling window and fps, then reads plane 0 and calls every listener
 * with the byte average. With no listeners it returns at once and closes the image only when
 * closeImageAfterAnalysis is set.
 */
package com.syneno.function.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer
import java.util.ArrayDeque

class FpsAnalyzer(
    private var closeImageAfterAnalysis: Boolean,
    callback: ((Double) -> Unit)?
) : ImageAnalysis.Analyzer {

    private var lastFrameTimestamp = 0L

    private val maxFrameCount = 8

    private val frameTimestamps = ArrayDeque<Long>(5)

    private val listeners = arrayListOf<(Double) -> Unit>().also {
        if (callback != null) it.add(callback)
    }

    private var fps = -1.0

    private fun ByteBuffer.toByteArray(): ByteArray {
        rewind()
        return ByteArray(remaining()).also {
            get(it)
        }
    }

    override fun analyze(image: ImageProxy) {
        if (listeners.isEmpty()) {
            if (closeImageAfterAnalysis) image.close()
            return
        }
        val currentTs = System.currentTimeMillis()
        frameTimestamps.push(currentTs)

        // push adds at the front, so removing from the back drops the oldest stamps. At most 7
        // remain.
        while (frameTimestamps.size >= maxFrameCount) frameTimestamps.removeLast()

        val timestampWindow =
            frameTimestamps.size.coerceAtLeast(1).toDouble()
        val durationWindow =
            (frameTimestamps.peekFirst() ?: currentTs) -
                    (frameTimestamps.peekLast() ?: currentTs)
        // The rate is the stamp count over the newest-to-oldest span. For example, 7 stamps
        // spanning 600 ms give 1 / (600 / 7) * 1000 ≈ 11.7.
        val durationAverage =
            1.0 / (durationWindow.toDouble() / timestampWindow) * 1_000.0

        fps = durationAverage
        lastFrameTimestamp = frameTimestamps.first()

        // Average luminance of the first plane
        val bytes = image.planes[0].buffer.toByteArray()
            .map { (it.toInt() and 0xFF) }
        val average = bytes.average()
        listeners.forEach { it.invoke(average) }
        if (closeImageAfterAnalysis) {
            image.close()
        }
    }
}
