package com.syneno.function.collage.ui

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.syneno.function.gallery.common.GalleryCellItem
import com.syneno.function.share.ui.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import kotlin.math.abs

/**
 * Jobs 4 to 8 from the program's start: the home button, the gallery listing real photos of the
 * media store, the editor, Save, and the saved JPEG that the share screen is opened with.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class CollageJobsTest {

    /** The device's media store: a row per file put in it; a row's uri opens its file. */
    class MediaProvider : ContentProvider() {
        private val rows = ArrayList<ContentValues>()

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val row = ContentValues(values)
            row.put(MediaStore.MediaColumns._ID, rows.size + 1L)
            rows.add(row)
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size.toLong())
        }

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
            val cursor = MatrixCursor(columns)
            val id = uri.lastPathSegment?.toLongOrNull()
            for (row in rows.reversed()) {
                if (id == null || row.getAsLong(MediaStore.MediaColumns._ID) == id) {
                    cursor.addRow(columns.map { row.get(it) ?: 0 })
                }
            }
            return cursor
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(rows[ContentUris.parseId(uri).toInt() - 1].getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.MODE_READ_ONLY)

        override fun getType(uri: Uri) = "image/jpeg"
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    // The application starts once per sandbox (a second start finds WorkManager set up), so each
    // test has a sandbox of its own: another instrumented package name, of no class.

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.editor.edit"])
    fun editAddsTextSavesJpegAndOpensShare() {
        photo("edit.jpg", 400, 300, Color.rgb(30, 90, 200))
        val editor = openEditor(R.id.btn_fun_edit, 1, next = false)
        Screens.tap(editor, R.id.collage_tab_text)
        val popup = windowViews(editor).first { it.findViewById<View>(R.id.edit_text) != null }
        popup.findViewById<EditText>(R.id.edit_text).setText("Hi")
        Screens.tap(popup.findViewById(R.id.confirm))
        val saved = save(editor)
        assertEquals(400f / 300f, saved.width.toFloat() / saved.height, 0.02f)
        val changed = count(saved) { !near(it, Color.rgb(30, 90, 200)) }
        assertTrue("pixels the text changed: $changed", changed > 20 && changed < saved.width * saved.height / 4)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.editor.collage"])
    fun collageOfThreeOnATemplateHoldsEachPhotoInACell() {
        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE)
        colors.forEachIndexed { i, c -> photo("cell$i.jpg", 300, 300, c) }
        val editor = openEditor(R.id.btn_fun_grid, 3)
        Screens.tap(editor, R.id.collage_tab_template)
        val list = editor.findViewById<AdapterView<*>>(R.id.template_listview)
        list.performItemClick(list.getChildAt(1), 1, 1)
        Screens.idle()
        val saved = save(editor)
        assertEquals(saved.width, saved.height)
        for (c in colors) {
            assertTrue(count(saved) { near(it, c) } > saved.width * saved.height / 20)
        }
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.editor.freestyle"])
    fun freestyleLaysOutFourPhotos() {
        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
        colors.forEachIndexed { i, c -> photo("free$i.jpg", 200, 300, c) }
        val saved = save(openEditor(R.id.btn_fun_freestyle, 4))
        for (c in colors) {
            assertTrue(count(saved) { near(it, c) } > saved.width * saved.height / 50)
        }
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.editor.stitch"])
    fun stitchOfTwoMakesOneLongImage() {
        photo("top.jpg", 400, 300, Color.RED)
        photo("bottom.jpg", 400, 300, Color.BLUE)
        val saved = save(openEditor(R.id.btn_fun_stitch, 2))
        assertEquals(400, saved.width)
        assertTrue("height ${saved.height}", abs(saved.height - 600) <= 12)
        assertTrue(near(saved.getPixel(200, 100), Color.RED) && near(saved.getPixel(200, 500), Color.RED).not())
        assertTrue(near(saved.getPixel(200, 500), Color.BLUE))
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.editor.format"])
    fun formatPutsThePhotoOnACanvasOfTheChosenRatio() {
        photo("format.jpg", 400, 300, Color.BLUE)
        val editor = openEditor(R.id.btn_fun_crop, 1)
        Screens.tap(editor, R.id.collage_tab_ratio)
        Screens.tap((editor.findViewById<View>(R.id.collage_ratio_stub) as ViewGroup).getChildAt(3)) // 9:16
        Screens.tap(editor, R.id.collage_tab_background)
        Screens.tap((editor.findViewById<View>(R.id.collage_background_stub) as ViewGroup).getChildAt(2)) // red
        val saved = save(editor)
        assertEquals(9f / 16f, saved.width.toFloat() / saved.height, 0.01f)
        assertTrue(near(saved.getPixel(saved.width / 2, saved.height / 2), Color.BLUE))
        assertTrue(near(saved.getPixel(saved.width / 2, 5), Color.parseColor("#F44336")))
    }

    /** Home -> the button -> the gallery -> the first [count] photos (then Next) -> the editor, loaded. */
    private fun openEditor(button: Int, count: Int, next: Boolean = true): CollageActivity {
        val home = Screens.home(ArrayList())
        Screens.tap(home, button)
        val gallery = Screens.next(home)!!
        // The gallery asks for storage; the user allows it.
        val asked = shadowOf(gallery).lastRequestedPermission ?: throw AssertionError("no permission asked")
        shadowOf(gallery.application).grantPermissions(*asked.requestedPermissions)
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val cells = waitFor { cells(gallery).takeIf { it.size >= count } }
        for (cell in cells.take(count)) Screens.tap(cell)
        if (next) Screens.tap(gallery, R.id.select_next)
        val editor = waitFor { Screens.next(gallery) } as CollageActivity
        waitFor { editor.takeIf { editor.findViewById<View>(R.id.progress_bar_layout).visibility == View.GONE } }
        Screens.show(editor)
        return editor
    }

    /** Taps Save; the share screen must open with the saved file, which is returned decoded. */
    private fun save(editor: CollageActivity): Bitmap {
        Screens.tap(editor, R.id.top_save)
        val share: Intent = waitFor { shadowOf(editor).peekNextStartedActivity() }
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        val path = share.getStringExtra("share_absolute_path")!!
        File("target/screens").mkdirs()
        File(path).copyTo(File("target/screens/saved-${editor.javaClass.simpleName}-${System.nanoTime()}.jpg"))
        return BitmapFactory.decodeFile(path)!!
    }

    private fun photo(name: String, width: Int, height: Int, color: Int): File {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val file = File(dir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.MediaColumns.WIDTH, width)
            put(MediaStore.MediaColumns.HEIGHT, height)
        })!!
        // Opened as the media store opens it: the file's bytes.
        shadowOf(resolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return file
    }

    private fun cells(activity: Activity): List<View> {
        val found = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is GalleryCellItem) found.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    private fun windowViews(activity: Activity): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(activity.getSystemService(Activity.WINDOW_SERVICE)).views

    /** Lets the main looper and the background threads run until [value] gives a result. */
    private fun <T> waitFor(value: () -> T?): T {
        for (i in 0 until 100) {
            Screens.idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun count(bitmap: Bitmap, test: (Int) -> Boolean): Int {
        var n = 0
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) if (test(bitmap.getPixel(x, y))) n++
        return n
    }

    private fun near(a: Int, b: Int) = abs(Color.red(a) - Color.red(b)) < 60 && abs(Color.green(a) - Color.green(b)) < 60 &&
        abs(Color.blue(a) - Color.blue(b)) < 60
}

