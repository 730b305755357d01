package com.syneno.media

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import unnamed.AppHelper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class BitmapSaverTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun red(width: Int, height: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    @Test
    fun savedFilesTakeTheirFormatFromTheNameAndMissingOrUnknownFilesDecodeToNothing() {
        val png = File(tmp.root, "out/a.png")
        val jpg = File(tmp.root, "out/a.jpg")
        assertTrue(BitmapSaver.save(red(40, 20), png.path, 90))
        assertTrue(BitmapSaver.save(red(40, 20), jpg.path, 90))
        assertEquals(0x89.toByte(), png.readBytes()[0])
        assertEquals(0xFF.toByte(), jpg.readBytes()[0])
        val decoded = BitmapFactory.decodeByteArray(png.readBytes(), 0, png.readBytes().size)
        assertEquals(Color.RED, decoded.getPixel(5, 5))
        // Nothing to save, or a recycled bitmap, writes nothing.
        assertFalse(BitmapSaver.save(null, File(tmp.root, "b.png").path, 90))
        assertFalse(BitmapSaver.save(red(4, 4).apply { recycle() }, File(tmp.root, "c.png").path, 90))
        assertFalse(File(tmp.root, "c.png").exists())
        assertNull(BitmapSaver.decodeBitmap(File(tmp.root, "missing.png").path, 100, 100))
        assertNull(MediaBitmapLoader.decodeFile(File(tmp.root, "missing.png").path))
        // The loader decodes pictures by their extension: other names give nothing.
        AppHelper.init(RuntimeEnvironment.getApplication())
        val webp = File(tmp.root, "a.webp").apply { writeBytes(png.readBytes()) }
        assertNull(MediaBitmapLoader.decodeFile(webp.path))
    }

    @Test
    fun fittingKeepsTheRatioAndRoundingClearsTheCorners() {
        val source = red(200, 100)
        val fitted = BitmapSaver.fitBitmap(source, 50, 50)!!
        assertEquals(50, fitted.width)
        assertEquals(25, fitted.height)
        assertSame(source, BitmapSaver.fitBitmap(source, 200, 100))
        val round = BitmapSaver.roundCorners(source, 30)!!
        assertEquals(0, Color.alpha(round.getPixel(0, 0)))
        assertEquals(Color.RED, round.getPixel(100, 50))
        val cover = BitmapSaver.resizeBitmap(source, 60, 60, 0f)!!
        assertEquals(Color.RED, cover.getPixel(0, 0))
    }
}
