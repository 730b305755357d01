package com.syneno.function.gallery.ui

import com.syneno.function.billing.PlayStore.setPaid
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.android.account.AccountManager
import com.android.account.LoginActivity
import com.android.account.compat.R as AccountR
import com.android.storage.service.StorageService
import androidx.test.platform.app.InstrumentationRegistry
import com.syneno.app.AppSettings
import com.firebase.ui.auth.ui.email.EmailActivity
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.syneno.bean.BitmapBean
import com.syneno.bean.CalendarDate
import com.syneno.billing.BillingActivity
import com.syneno.function.collage.ui.CollageActivity
import com.syneno.function.di.ui.DynamicEditActivity
import com.syneno.function.di.util.FileSizeFormatter
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager
import com.syneno.function.gallery.common.GalleryCellItem
import com.syneno.function.gallery.common.GalleryRowItem
import com.syneno.function.gallery.common.KeyboardView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import android.content.ComponentName
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertNotEquals
import android.content.ContentProvider
import android.content.DialogInterface
import android.content.IntentFilter
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import com.syneno.media.MediaTypeUtils
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Calendar

/**
 * Jobs 3, 19 and 20 from the program's start: the home screen's buttons open the gallery, the
 * secret vault, on photos written to the device and listed in its media store.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class GalleryJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
    }

    // Each test runs in a sandbox of its own (another instrumented package name, of no class), so no
    // signed-in user, passcode or vault entry of another test is left in the app's singletons.

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.edit"])
    fun editListsThePhotosAndHandsThePickedOneToTheEditor() {
        val photos = (0 until 3).map { writePhoto("photo$it.jpg", Color.rgb(200, 40 * it, 30)) }
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_edit)
        val gallery = Screens.next(home) as GalleryActivity
        grantAsked(gallery)
        Screens.settle { cells(gallery).size == 3 }
        Screens.show(gallery)
        val cell = cells(gallery)[1]
        Screens.tap(cell)
        val editor = shadowOf(gallery).nextStartedActivity
        assertEquals(CollageActivity::class.java.name, editor.component!!.className)
        val picked = editor.getParcelableArrayListExtra<BitmapBean>("images")!!.single()
        assertEquals(cell.data.path, picked.displayName)
        assertTrue(File(picked.displayName).path in photos.map { it.path })
        val bytes = app.contentResolver.openInputStream(picked.uri)!!.use { it.readBytes() }
        assertArrayEquals(File(picked.displayName).readBytes(), bytes)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.vault"])
    fun vaultSetsAPasscodeImportsEncryptedCopiesAndExportsTheOriginal() {
        val photos = (0 until 2).map { writePhoto("secret$it.jpg", Color.rgb(30, 90 * it, 200)) }
        val home = Screens.home(ArrayList())
        val gallery = openVault(home)
        importPhotos(gallery, 2)
        val files = PrivateGalleryManager.privateFiles
        assertEquals(2, files.size)
        for (file in files) {
            assertTrue(File(file.ePath!!).length() > 0)
            assertNull(BitmapFactory.decodeFile(file.ePath))
        }
        assertEquals(2, cells(gallery).size)

        // Screen off locks the vault: a wrong passcode is refused, the right one opens it again.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        Screens.idle()
        assertTrue(gallery.findViewById<View>(R.id.ll_bubbles).isShown)
        typeCode(gallery, "9999")
        assertTrue(gallery.findViewById<View>(R.id.ll_bubbles).isShown)
        typeCode(gallery, "1234")
        assertFalse(gallery.findViewById<View>(R.id.ll_bubbles).isShown)

        // Export asks for premium, as the code has it; a purchase set up here opens it.
        Screens.settle { cells(gallery).size == 2 }
        val cell = cells(gallery).first()
        Screens.tap(cell)
        Screens.tap(gallery, R.id.secret_vault_export)
        assertEquals(BillingActivity::class.java.name, shadowOf(gallery).nextStartedActivity?.component?.className)
        setPaid()
        Thread.sleep(1100) // the bar drops a second tap within a second
        Screens.tap(gallery, R.id.secret_vault_export)
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok))
        Screens.settle { PrivateGalleryManager.privateFiles.size == 1 }
        val exported = photos.map { File(it.parentFile, "vault_" + it.name) }.single { it.exists() }
        val original = photos.single { it.name == exported.name.removePrefix("vault_") }
        assertArrayEquals(original.readBytes(), exported.readBytes())
        assertNotNull(BitmapFactory.decodeFile(exported.path))
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.albums"])
    fun albumsCountTheirItemsAndAPickedVideoGoesToTheCollageAsAVideo() {
        writePhoto("a.jpg", Color.RED, "Pictures/Holiday")
        writePhoto("b.jpg", Color.GREEN, "Pictures/Holiday")
        writePhoto("c.jpg", Color.BLUE, "DCIM/Camera")
        val video = writeVideo()
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_grid)
        val gallery = Screens.next(home) as GalleryActivity
        grantAsked(gallery)
        Screens.settle { cells(gallery).size == 4 }
        Screens.tap(cells(gallery).single { it.data.path == video.path })
        Screens.tap(gallery, R.id.select_next)
        val picked = shadowOf(gallery).nextStartedActivity.getParcelableArrayListExtra<BitmapBean>("images")!!.single()
        assertEquals(MediaTypeUtils.QUALITY_VIDEO, picked.mediaType)

        Screens.tap(gallery, R.id.other_album)
        // The grid has room for one row of folders on this screen: each folder is scrolled to, as a user does, and read.
        val grid = gallery.findViewById<GridView>(R.id.folder_gridview)
        val counts = HashMap<String, String>()
        Screens.settle {
            for (i in 0 until (grid.adapter?.count ?: 0)) {
                grid.setSelection(i)
                Screens.idle()
                Screens.views(grid, TextView::class.java).filter { it.id == R.id.name && it.isShown }
                    .forEach { counts[it.text.toString()] = (it.parent as View).findViewById<TextView>(R.id.num).text.toString() }
            }
            "Camera" in counts && "Holiday" in counts
        }
        assertEquals("(2)", counts["Holiday"])
        assertEquals("(1)", counts["Camera"])
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.select"])
    fun aLongTapSelectsPhotosToDeleteAndToShare() {
        // Taken 40 and 3 days ago: once the older is deleted, the other is the oldest, alone on its day.
        val photos = listOf(40, 3).mapIndexed { i, days -> writePhoto("pick$i.jpg", Color.rgb(90 * i, 120, 60), days = days) }
        val target = ComponentName("com.example.share", "com.example.share.Send")
        shadowOf(app.packageManager).addActivityIfNotPresent(target)
        shadowOf(app.packageManager).addIntentFilterForActivity(target, IntentFilter(Intent.ACTION_SEND, "image/*"))
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_edit)
        val gallery = Screens.next(home) as GalleryActivity
        grantAsked(gallery)
        Screens.settle { cells(gallery).size == 2 }
        val cell = { file: File -> cells(gallery).single { it.data.path == file.path } }

        // A long tap starts selection with the photo; taps add the other and take it out again. A selected photo carries a mark.
        val marked = { file: File -> Screens.views(cell(file), TextView::class.java).any { it.isShown } }
        cell(photos[0]).performLongClick()
        Screens.tap(cell(photos[1]))
        assertEquals("2/2", gallery.findViewById<TextView>(R.id.num).text.toString())
        assertTrue(marked(photos[0]) && marked(photos[1]))
        Screens.tap(cell(photos[1]))
        assertTrue(marked(photos[0]) && !marked(photos[1]))
        Screens.tap(gallery, R.id.delete)
        Screens.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        Screens.settle { !photos[0].exists() && cells(gallery).size == 1 }
        assertTrue(photos[1].exists())

        val uri = cell(photos[1]).data.uri
        cell(photos[1]).performLongClick()
        Screens.tap(gallery, R.id.share)
        val grid = gallery.findViewById<GridView>(R.id.share_gridview)
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        val sent = shadowOf(gallery).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals(target, sent.component)
        assertEquals("content", uri.scheme)
        assertEquals(uri, sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /** The date headers between the photos show their title, and a past year's its year below, whole. */
    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.headers"])
    fun dateHeadersHoldTheirText() {
        writePhoto("now.jpg", Color.RED)
        writePhoto("old.jpg", Color.BLUE, days = 400)
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_edit)
        val gallery = Screens.next(home) as GalleryActivity
        grantAsked(gallery)
        val headers = { Screens.views(gallery.window.decorView, GalleryRowItem::class.java).filter { it.isShown && it.type == 1 } }
        Screens.settle { headers().size == 2 }
        val lines = headers().map { row ->
            val title = row.findViewById<TextView>(R.id.separator_text)
            val year = row.findViewById<TextView>(R.id.separator_text_year)
            val box = title.parent as View
            assertTrue(box.top >= 0 && box.bottom <= row.height)
            listOf(title, year).filter { it.isShown }.map { assertTrue(it.height >= it.layout.height); it.text.toString() }
        }
        val old = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -400) }
        val year = old.get(Calendar.YEAR).toString()
        assertEquals(listOf(listOf(app.getString(R.string.today)), listOf(CalendarDate(old.timeInMillis).formatYearMonth(), year)), lines)
    }

    /** Another app asking for a photo sees the photos' folder in Albums and picks from it, also once the gallery's refresh reloads it; asking for a video sees the video's. */
    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.picker"])
    fun aPickerListsTheFoldersOfTheAskedType() {
        val photo = writePhoto("a.jpg", Color.RED, "Pictures/Holiday")
        writeVideo()
        val albums = { type: String ->
            val gallery = Screens.open(Intent(Intent.ACTION_GET_CONTENT).setType(type).setClass(app, GalleryActivity::class.java))
            if (shadowOf(gallery).lastRequestedPermission != null) grantAsked(gallery)
            Screens.tap(gallery, R.id.other_album)
            val names = { Screens.views(gallery.findViewById(R.id.folder_gridview), TextView::class.java).filter { it.id == R.id.name && it.isShown }.map { it.text.toString() } }
            Screens.settle { names().isNotEmpty() }
            Pair(gallery, names())
        }
        val (gallery, names) = albums("image/*")
        assertEquals(listOf("Holiday"), names)
        val grid = gallery.findViewById<View>(R.id.folder_gridview)
        Screens.tap(Screens.views(grid, View::class.java).first { it.id == R.id.image_layout && it.isShown })
        // The Albums page's cells (the pager keeps the Photos page beside it).
        val folder = { Screens.views(grid.parent as View, GalleryCellItem::class.java).filter { it.isShown && it.data != null } }
        Screens.settle { folder().size == 1 }
        // The gallery's refresh reloads the open folder when its page is shown again.
        app.sendBroadcast(Intent("action_refresh_gallery"))
        Screens.idle()
        Screens.tap(gallery, R.id.my_album)
        Screens.tap(gallery, R.id.other_album)
        Screens.settle { folder().size == 1 }
        val cell = folder().single()
        assertEquals(photo.path, cell.data.path)
        Screens.tap(cell)
        assertEquals(cell.data.uri, shadowOf(gallery).resultIntent.data)
        assertEquals(listOf("Clips"), albums("video/*").second)
    }

    /** A vault photo opened from Retouch's, Makeup's and Animate's galleries (their album menu's vault): each editor shows it. */
    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.tools"])
    fun vaultPhotoOpensInTheEditors() {
        writePhoto("secret.jpg", Color.rgb(30, 90, 200))
        val home = Screens.home(ArrayList())
        importPhotos(openVault(home), 1)
        val animate = Screens.views(home.window.decorView, TextView::class.java).first { it.id == R.id.card_dest && it.text == home.getString(R.string.entrance_animate) }
        for (tool in listOf(home.findViewById(R.id.btn_fun_beauty), home.findViewById(R.id.btn_fun_makeup), (animate.parent as View).findViewById<View>(R.id.card_btn))) {
            Thread.sleep(600) // the home screen drops a second tap within half a second
            Screens.tap(tool)
            val editor = Screens.next(vault(Screens.next(home)!!, "1234").also { Screens.tap(cells(it).single()) })!!
            // Animate loads its picture in the background; the others in onCreate, finishing when it cannot be read.
            if (editor is DynamicEditActivity) Screens.settle { editor.findViewById<View>(R.id.loading_cover).visibility != View.VISIBLE }
            assertFalse(editor.isFinishing)
            assertNotEquals(app.getString(R.string.load_image_fail), ShadowToast.getTextOfLatestToast())
        }
    }

    /** A paying user's first entry into the vault from the Retouch gallery: the vault asks for its passcode. */
    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.paid"])
    fun payingUserOpensTheVaultFromTheRetouchGallery() {
        val home = Screens.home(ArrayList())
        openVault(home).finish()
        setPaid()
        Thread.sleep(600) // the home screen drops a second tap within half a second
        Screens.tap(home, R.id.btn_fun_beauty)
        val gallery = vault(Screens.next(home)!!, "")
        assertTrue(gallery.findViewById<View>(R.id.ll_bubbles).isShown)
    }

    /** The vault's pick shows the picked photo in its strip; back from an editor that saved a photo (a refresh pending), the vault stays. */
    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.gallery.vaultresume"])
    fun vaultPickShowsThePickedPhotoAndTheVaultStaysOnAPendingRefresh() {
        writePhoto("secret.jpg", Color.rgb(30, 90, 200))
        val home = Screens.home(ArrayList())
        val gallery = openVault(home)
        Screens.tap(gallery, R.id.iv_pick)
        val pick = Screens.open(shadowOf(gallery).nextStartedActivityForResult.intent)
        Screens.settle { pick.findViewById<View>(R.id.image_layout) != null }
        Screens.tap(pick, R.id.image_layout)
        Screens.settle { cells(pick).isNotEmpty() }
        Screens.tap(cells(pick).first())
        assertEquals(1, pick.findViewById<ViewGroup>(R.id.scrollView_layout).childCount)
        pick.finish()

        AppSettings.setGalleryRefreshPending(true)
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(gallery)
        instrumentation.callActivityOnResume(gallery)
        Screens.idle()
        assertTrue(gallery.findViewById<View>(R.id.secret_vault).isShown)
    }

    /** The vault page of the gallery's album menu, opened with this passcode. */
    private fun vault(gallery: Activity, code: String): Activity {
        Screens.tap(gallery, R.id.album_title_layout)
        Screens.tap(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.ll_secret))
        typeCode(gallery, code)
        return gallery
    }

    /**
     * From the home screen: the vault button asks for sign-in; the user signs in on the login
     * screen through the stand-in's e-mail flow (as LoginActivityTest does), then the button opens
     * the vault and passcode 1234 is set.
     */
    private fun openVault(home: Activity): GalleryActivity {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        Screens.tap(home, R.id.btn_fun_private_alumb)
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        signIn(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        Thread.sleep(600) // the home screen drops a second tap within half a second
        Screens.tap(home, R.id.btn_fun_private_alumb)
        val gallery = Screens.next(home) as GalleryActivity
        Screens.idle()
        typeCode(gallery, "1234")
        typeCode(gallery, "1234")
        Screens.settle { gallery.findViewById<View>(R.id.iv_pick)?.isShown == true }
        return gallery
    }

    /** Taps the vault's pick button, selects the first count photos of the first folder and hands them back. */
    private fun importPhotos(gallery: GalleryActivity, count: Int) {
        Screens.tap(gallery, R.id.iv_pick)
        val request = shadowOf(gallery).nextStartedActivityForResult
        val pick = Screens.open(request.intent)
        Screens.settle { pick.findViewById<View>(R.id.image_layout) != null }
        Screens.tap(pick, R.id.image_layout)
        Screens.settle { cells(pick).size >= count }
        cells(pick).take(count).forEach { Screens.tap(it) }
        Screens.tap(pick, R.id.rl_btn_next_container)
        shadowOf(gallery).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        Screens.settle { cells(gallery).size == count }
    }

    /** The sign-in stand-in's own flow: the method picker, then e-mail (as LoginActivityTest does). */
    private fun signIn(login: Activity) {
        val pickerRequest = shadowOf(login).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AuthMethodPickerActivity::class.java, pickerRequest.intent).setup().get()
        picker.findViewById<TextView>(AccountR.id.btn_email_sign_in).performClick()
        val emailRequest = shadowOf(picker).nextStartedActivityForResult
        val email = Robolectric.buildActivity(EmailActivity::class.java, emailRequest.intent).setup().get()
        email.findViewById<EditText>(android.R.id.text1).setText("vault@b.c")
        email.findViewById<TextView>(android.R.id.button1).performClick()
        shadowOf(picker).receiveResult(emailRequest.intent, Activity.RESULT_OK, shadowOf(email).resultIntent)
        shadowOf(login).receiveResult(pickerRequest.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Screens.idle()
        assertTrue(AccountManager.isAvailable())
        login.finish()
    }

    /** Answers the permission the activity asked for as a user granting it, and as Android then tells the activity. */
    private fun grantAsked(activity: Activity) {
        val asked = shadowOf(activity).lastRequestedPermission ?: throw AssertionError("no permission asked")
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        Screens.idle()
    }

    /** Taps the digits on the vault's number pad. */
    private fun typeCode(activity: Activity, code: String) {
        val pad = Screens.views(activity.window.decorView, KeyboardView::class.java).first { it.isShown }
        for (digit in code) {
            Screens.tap(Screens.views(pad, TextView::class.java).first { it.text == digit.toString() })
        }
        Screens.idle()
    }

    /** The thumbnails shown in the activity's lists. */
    private fun cells(activity: Activity) =
        Screens.views(activity.window.decorView, GalleryCellItem::class.java).filter { it.isShown && it.data != null }


    /** A 3-second video in Movies/Clips, inserted into the media store. */
    private fun writeVideo(): File {
        val video = File(Environment.getExternalStorageDirectory(), "Movies/Clips/clip.mp4")
        video.parentFile!!.mkdirs()
        video.writeBytes(ByteArray(64))
        app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, video.path)
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put("duration", 3000)
        })
        return video
    }

    /** A JPEG in the device's folder (Pictures/Test unless given), inserted into the media store as the camera app would, days ago. */
    private fun writePhoto(name: String, color: Int, folder: String = "Pictures/Test", days: Int = 0): File {
        val dir = File(Environment.getExternalStorageDirectory(), folder)
        dir.mkdirs()
        val file = File(dir, name)
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 - days * 86400L)
            put(MediaStore.MediaColumns.SIZE, file.length())
            put(MediaStore.MediaColumns.WIDTH, 64)
            put(MediaStore.MediaColumns.HEIGHT, 48)
        })
        return file
    }
}

/** The device's media store (Robolectric has none): one table of files, typed by the Uri's path. */
class DeviceMediaStore : ContentProvider() {
    private val db by lazy {
        SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, media_type INTEGER, date_added INTEGER," +
                    " date_modified INTEGER, datetaken INTEGER, duration INTEGER, orientation INTEGER, mime_type TEXT," +
                    " _display_name TEXT, title TEXT, _size INTEGER, width INTEGER, height INTEGER, resolution TEXT," +
                    " bucket_id TEXT, bucket_display_name TEXT)")
        }
    }

    override fun onCreate() = true

    /** The Uri's media type (images 1, video 3, files any) and id as a where clause. */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<String>?> {
        val parts = ArrayList<String>()
        val values = ArrayList<String>()
        val segments = uri.pathSegments
        when {
            "images" in segments -> parts.add("media_type = 1")
            "video" in segments -> parts.add("media_type = 3")
        }
        segments.lastOrNull()?.toLongOrNull()?.let { parts.add("_id = ?"); values.add(it.toString()) }
        if (selection != null) parts.add("($selection)")
        args?.let { values.addAll(it) }
        return Pair(parts.joinToString(" AND ").ifEmpty { null }, values.toTypedArray())
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val (sel, all) = where(uri, selection, args)
        return db.query("files", projection, sel, all, null, null, order)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        row.put("media_type", if ("video" in uri.pathSegments) 3 else 1)
        return ContentUris.withAppendedId(uri, db.insert("files", null, row))
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (sel, all) = where(uri, selection, args)
        // The device's store tells the typed uris' observers of a delete made through any of its uris.
        return db.delete("files", sel, all).also { listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI).forEach { context!!.contentResolver.notifyChange(it, null) } }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val (sel, all) = where(uri, selection, args)
        return db.update("files", values, sel, all)
    }

    override fun getType(uri: Uri): String? = null

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
        query(uri, arrayOf("_data"), null, null, null).use {
            if (it.moveToFirst()) ParcelFileDescriptor.open(File(it.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY) else null
        }
}
