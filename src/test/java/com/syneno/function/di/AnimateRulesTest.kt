package com.syneno.function.di

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.GridView
import com.kooky.R
import com.syneno.bean.VideoQuality
import com.syneno.function.di.model.Point
import com.syneno.function.di.openglutil.VideoEncoder
import com.syneno.utils.VideoQualityDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.RuntimeEnvironment
import unnamed.AppHelper
import unnamed.HistoryController
import unnamed.Result
import java.io.File
import java.util.Random

/** The rules the animate export rests on: the GIF the encoder writes, and the video quality gate. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class AnimateRulesTest {

    /** The number of images in a GIF, walking its blocks; fails on a malformed stream. */
    private fun gifImages(bytes: ByteArray): Int {
        var i = 13 + 3 * (2 shl (bytes[10].toInt() and 7))
        var images = 0
        fun skipBlocks() { while (bytes[i].toInt() != 0) i += (bytes[i].toInt() and 0xff) + 1; i++ }
        while (true) {
            when (bytes[i].toInt() and 0xff) {
                0x21 -> { i += 2; skipBlocks() }
                0x2C -> { i += 11; skipBlocks(); images++ }
                0x3B -> return images
                else -> throw AssertionError("bad block at $i")
            }
        }
    }

    @Test
    fun gifHoldsOneImagePerFrameAndItsCodesDecodeToThePixels() {
        // Colours of the 3-3-2 table come back exactly; 10000 random ones take the codes past 12 bits.
        val random = Random(7)
        val pixels = IntArray(100 * 100) {
            val c = random.nextInt(256)
            (0xff shl 24) or (((c shr 5) * 255 / 7) shl 16) or ((((c shr 2) and 7) * 255 / 7) shl 8) or ((c and 3) * 255 / 3)
        }
        val frame = Bitmap.createBitmap(pixels, 100, 100, Bitmap.Config.ARGB_8888)
        val file = File.createTempFile("animate", ".gif")
        VideoEncoder(file, 100, 100, 30, 0).apply {
            repeat(3) { addFrame(frame) }
            finish()
        }
        val bytes = file.readBytes()
        assertEquals("GIF89a", String(bytes, 0, 6))
        assertEquals(3, gifImages(bytes))
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val back = IntArray(100 * 100)
        decoded.getPixels(back, 0, 100, 0, 0, 100, 100)
        assertArrayEquals(pixels, back)
    }

    private fun chooseAndSave(locked: Boolean, quality: Int, format: Int): VideoQuality? {
        AppHelper.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var chosen: VideoQuality? = null
        VideoQualityDialog.show(activity, Result(locked, "quality need buy"), "animate_save") { chosen = it }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<GridView>(R.id.gv_quality).performItemClick(null, quality, quality.toLong())
        dialog.findViewById<GridView>(R.id.gv_format).performItemClick(null, format, format.toLong())
        dialog.findViewById<android.view.View>(R.id.tv_save).performClick()
        ShadowLooper.idleMainLooper()
        return chosen
    }

    @Test
    fun only480PIsFreeWhenLockedAndTheChoiceMapsToSizeAndFormat() {
        assertNull(chooseAndSave(locked = true, quality = 1, format = 0))
        val free = chooseAndSave(locked = true, quality = 0, format = 1)!!
        assertEquals(Triple(852, 480, 1), Triple(free.width, free.height, free.outFormat))
        val paid = chooseAndSave(locked = false, quality = 2, format = 0)!!
        assertEquals(Triple(1920, 1080, 0), Triple(paid.width, paid.height, paid.outFormat))
    }

    @Test
    fun aTouchFindsThePointOfALaterStroke() {
        // Each finished stroke advances the id twice, so three strokes are stored under keys 0, 2 and 4.
        AppHelper.init(RuntimeEnvironment.getApplication())
        val history = HistoryController.getInstance().apply { clear() }
        val strokes = (1L..3L).map { id -> Point(id * 10f, id * 10f, false).apply { pointId = id } }
        for (point in strokes) {
            history.recordStroke(0, listOf(point), true, null, true, null)
            history.finishAction()
        }
        assertSame(strokes[2], history.findItemsOf(strokes[2])?.singleOrNull()?.point)
    }
}
