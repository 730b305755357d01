package com.syneno.function.gallery.ui

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.kooky.DeviceStart
import com.kooky.Screens
import com.syneno.bean.CalendarDate
import com.syneno.bean.TextItem
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.common.GalleryCellItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The gallery's rules: photos are grouped under today, yesterday and older months; a GET_CONTENT
 * request from another app gets the picked photo back as its result.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class GalleryRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // One test a sandbox, so no state of another test is left in the app's singletons.
    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.sections"])
    fun sectionsGroupTodayYesterdayAndOlderMonths() {
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).get()
        val now = System.currentTimeMillis()
        val day = 86400000L
        val taken = listOf(now, now - 1000, now - 2000, now - 3000, now - 4000, now - day, now - 70 * day, now - 70 * day - 1000)
        val beans = taken.map { time -> ThumbnailBean().apply { dateTaken = time; path = "/p/$time.jpg" } }
        val sections = HashMap<String, Int>()
        val list = gallery.buildSectionList(ArrayList(beans), sections, CalendarDate(), 4, null)
        val headers = list.filterIsInstance<TextItem>().map { it.subtitle }
        assertEquals(listOf(GalleryActivity.sTodayLabel, GalleryActivity.sYesterdayLabel, CalendarDate(now - 70 * day).formatYearMonth()), headers)
        assertEquals(listOf(4, 1, 1, 2), list.filterIsInstance<List<*>>().map { it.size })
        assertEquals(5, sections[GalleryActivity.sTodayLabel])
        assertEquals(1, sections[GalleryActivity.sYesterdayLabel])
        assertEquals(2, sections[CalendarDate(now - 70 * day).formatYearMonth()])
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.getcontent"])
    fun getContentFromAnotherAppReturnsThePickedPhoto() {
        Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Test").apply { mkdirs() }
        val photo = File(dir, "picked.jpg")
        photo.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, photo.path)
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        })
        val request = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")
        val found = app.packageManager.queryIntentActivities(request, 0).single().activityInfo
        val gallery = Screens.open(request.setClassName(app, found.name))
        val asked = shadowOf(gallery).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        Screens.settle { cells(gallery).size == 1 }
        val cell = cells(gallery).single()
        Screens.tap(cell)
        assertTrue(gallery.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        assertEquals(cell.data.uri, shadowOf(gallery).resultIntent.data)
        assertEquals(photo.path, cell.data.path)
    }

    private fun cells(activity: Activity): List<GalleryCellItem> {
        val found = ArrayList<GalleryCellItem>()
        fun walk(view: View) {
            if (view is GalleryCellItem && view.isShown && view.data != null) found.add(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

}
