package unnamed

import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.syneno.function.gallery.common.GalleryCellItem
import com.syneno.function.gallery.ui.DeviceMediaStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job 35 from the program's start: the gallery's native slot asks for its ad, the request fails
 * and the grid shows the photos without it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class GalleryAdJobTest {

    @Test
    fun theGallerysNativeSlotRequestsItsAdAndTheGridGoesOnWhenItFails() {
        Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        val app = RuntimeEnvironment.getApplication()
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Test").apply { mkdirs() }
        for (i in 0 until 2) {
            val file = File(dir, "photo$i.jpg")
            file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, file.path)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                put(MediaStore.MediaColumns.SIZE, file.length())
                put(MediaStore.MediaColumns.WIDTH, 64)
                put(MediaStore.MediaColumns.HEIGHT, 48)
            })
        }
        val home = Screens.home(ArrayList())
        val events = AnalyticsProbe.probe().events
        Screens.tap(home, R.id.btn_fun_edit)
        val gallery = Screens.next(home)!!
        val asked = shadowOf(gallery).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))

        // The flow slot of placement "3" asked unit ad4 for an ad; no source answered, and the
        // failure came back through the placement's callback.
        val where = mapOf("where" to "galleryflow")
        assertTrue(events.toString(), events.contains("gallery_flow_request" to where))
        assertTrue(events.toString(), events.contains("gallery_flow_load_failed" to where))
        assertTrue(events.any { it.first == "ad" && it.second["entrance"] == "ad4_request" })
        assertFalse(AdRequestCache.getInstance().hasValidAd("galleryflow_ad4_-1_0"))

        // The grid lists both photos.
        for (i in 0 until 1200) {
            Screens.idle()
            if (cells(gallery.window.decorView).size == 2) break
            Thread.sleep(100)
        }
        assertEquals(2, cells(gallery.window.decorView).size)
    }

    private fun cells(view: View): List<GalleryCellItem> = when {
        view is GalleryCellItem -> if (view.isShown && view.data != null) listOf(view) else emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }
}
