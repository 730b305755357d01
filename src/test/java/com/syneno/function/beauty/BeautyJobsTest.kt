package com.syneno.function.beauty

import com.syneno.function.billing.PlayStore.setPaid
import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.android.account.compat.R as AccountR
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.kooky.withStore
import com.syneno.billing.BillingActivity
import com.syneno.function.beauty.ui.Beauty2Activity
import com.syneno.function.beauty.ui.MainEditView
import com.syneno.function.beauty.ui.MakeupActivity
import com.syneno.function.cutout.CutoutEditView
import com.syneno.function.edit.ui.EmojiBarView
import com.syneno.function.sticker.emoji.ui.EmojiItem
import com.syneno.function.facediy.diy.FaceDiyLayout
import com.syneno.function.facediy.diy.FaceDiyWidget
import com.syneno.function.store.OnlineDataManager
import com.syneno.function.share.ui.ShareActivity
import com.syneno.function.gallery.common.GalleryCellItem
import com.syneno.function.gallery.common.KeyboardView
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager
import com.syneno.function.gallery.utils.DownloadManager
import com.syneno.utils.MediaStoreHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.annotation.GraphicsMode
import unnamed.SharedPrefsManager
import java.io.File
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** Jobs 15-18, 23, 24 from the program's start: home -> button -> gallery -> a real photo -> the editor -> save. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class BeautyJobsTest {

    /** The device's media store: one table of files, as MediaStore.Files lists them. */
    class MediaProvider : ContentProvider() {
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, media_type INTEGER, date_added INTEGER, " +
                    "duration INTEGER, orientation INTEGER, mime_type TEXT, _display_name TEXT, _size INTEGER, width INTEGER, height INTEGER, " +
                    "title TEXT, datetaken INTEGER, date_modified INTEGER, resolution TEXT, latitude REAL, longitude REAL)")
        }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
                db.query("files", projection, selection, args, null, null, order)
        override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, db.insert("files", null, values).toString())
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = db.delete("files", selection, args)
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = db.update("files", values, selection, args)
        override fun getType(uri: Uri) = "image/jpeg"
    }

    /** The device's media scanner: adds the scanned file to the media store and answers with its uri. */
    @Implements(MediaScannerConnection::class)
    class MediaScanner {
        companion object {
            @JvmStatic
            @Implementation
            fun scanFile(context: Context, paths: Array<String>, types: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
                for (path in paths) callback?.onScanCompleted(path, context.contentResolver.insert(MediaStore.Files.getContentUri("external"),
                        ContentValues().apply { put(MediaStore.MediaColumns.DATA, path) }))
            }
        }
    }

    private lateinit var photo: File

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA)
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "face.jpg")
        photo.parentFile!!.mkdirs()
        drawFace(400)
        app.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, photo.path)
            put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put("orientation", 0)
        })
    }

    /** The vault's queue hands its results to the main looper: they run in this test, not in the next one's start. */
    @After
    fun drainVaultQueue() {
        val queue = DownloadManager::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(DownloadManager.INSTANCE)
        (queue as java.util.concurrent.ExecutorService).submit {}.get()
        Screens.idle()
    }

    /** Writes the photo: a drawn face (light oval, dark brows, eyes and mouth) that OpenCV's face cascade finds, this many pixels square. */
    private fun drawFace(size: Int) {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(40, 40, 40))
        val canvas = Canvas(bitmap).apply { scale(size / 400f, size / 400f) }
        val paint = Paint().apply { color = Color.rgb(220, 180, 160) }
        canvas.drawOval(90f, 65f, 310f, 355f, paint)
        paint.color = Color.rgb(40, 30, 30)
        for (x in listOf(160f, 240f)) canvas.drawOval(x - 22, 169f, x + 22, 191f, paint)
        canvas.drawRect(135f, 150f, 185f, 158f, paint)
        canvas.drawRect(215f, 150f, 265f, 158f, paint)
        canvas.drawOval(160f, 278f, 240f, 302f, paint)
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view) && view.isShown) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /** The home screen's card button under the card titled with this text. */
    private fun card(home: Activity, title: Int): View {
        val text = home.getString(title)
        fun search(view: View): View? {
            if (view is ViewGroup) {
                val dest = view.findViewById<TextView>(R.id.card_dest)
                if (dest != null && dest.text.toString() == text && view.findViewById<View>(R.id.card_btn) != null &&
                        (0 until view.childCount).none { search(view.getChildAt(it)) != null }) return view.findViewById(R.id.card_btn)
                for (i in 0 until view.childCount) search(view.getChildAt(i))?.let { return it }
            }
            return null
        }
        return search(home.window.decorView)!!
    }

    /** Home -> the button (or card) -> the gallery -> taps the photo: the gallery, which started the editor. */
    private fun gallery(button: Int, isCard: Boolean = false, ready: () -> Boolean = { true }): Activity {
        val home = Screens.home(ArrayList())
        Screens.settle(ready)
        if (isCard) Screens.tap(card(home, button)) else Screens.tap(home, button)
        val gallery = Screens.next(home)!!
        Screens.settle { find(gallery.window.decorView, GalleryCellItem::class.java) != null }
        Screens.tap(find(gallery.window.decorView, GalleryCellItem::class.java)!!)
        return gallery
    }

    /** Home -> the user icon -> signs in with an e-mail address through the sign-in stand-in, as a user does: the account page. */
    private fun account(): Activity {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.iv_user)
        val login = Screens.next(home)!!
        val pickerIntent = shadowOf(login).nextStartedActivityForResult
        val picker = Screens.open(pickerIntent.intent)
        Screens.tap(picker, AccountR.id.btn_email_sign_in)
        val emailIntent = shadowOf(picker).nextStartedActivityForResult
        val email = Screens.open(emailIntent.intent)
        email.findViewById<EditText>(android.R.id.text1).setText("a@b.c")
        Screens.tap(email, android.R.id.button1)
        shadowOf(picker).receiveResult(emailIntent.intent, Activity.RESULT_OK, shadowOf(email).resultIntent)
        shadowOf(login).receiveResult(pickerIntent.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Screens.idle()
        return login
    }

    /** The editor that picking the photo after this button opens. */
    private fun pick(button: Int, isCard: Boolean = false) = Screens.next(gallery(button, isCard))!!

    /** A finger drawn across the view's middle, from 40% to 60% of its width. */
    private fun stroke(view: View) {
        val y = view.height / 2f
        var time = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) = view.dispatchTouchEvent(MotionEvent.obtain(time, time++, action, x, y, 0))
        send(MotionEvent.ACTION_DOWN, view.width * 0.4f)
        for (i in 0..10) send(MotionEvent.ACTION_MOVE, view.width * (0.4f + i * 0.02f))
        send(MotionEvent.ACTION_UP, view.width * 0.6f)
        Screens.idle()
    }

    /** Retouch: brighten brushed across the face's middle and saved brightens the saved image there, then opens share. */
    @Test
    @Config(shadows = [MediaScanner::class])
    fun retouchBrightensWhereBrushedAndSaves() {
        setPaid()
        val editor = retouch()
        assertEquals(Beauty2Activity::class.java, editor.javaClass)
        val view = editor.findViewById<View>(R.id.main_edit)
        Screens.tap(editor, R.id.bottom_tab_brighten)
        // The tool's panel: back, brush, eraser.
        Screens.tap(editor.findViewById<ViewGroup>(R.id.sub_recycler_view).getChildAt(1))
        stroke(view)
        Screens.settle { editor.findViewById<View>(R.id.loading_cover).visibility != View.VISIBLE }
        Screens.tap(editor, R.id.bottom_operation_done)
        val result = save(editor)
        Screens.show(editor)
        // The skin (green 180) is brightened along the stroke (40% to 60% of the width) and nowhere else.
        val bright = (0 until result.height).flatMap { y -> (0 until result.width).filter { Color.green(result.getPixel(it, y)) > 200 } }
        println("saved ${result.width}x${result.height}: ${bright.size} pixels brightened, x ${bright.minOrNull()}..${bright.maxOrNull()}")
        assertTrue(bright.isNotEmpty())
        assertTrue(bright.all { it in result.width * 35 / 100..result.width * 65 / 100 })
        // Save opens the share screen.
        val started = ArrayList<String?>()
        Screens.settle { generateSequence { shadowOf(editor).nextStartedActivity }.mapTo(started) { it.component?.className }.contains(ShareActivity::class.java.name) }
    }

    /** Retouch -> the photo, once its face is found: the editor. */
    private fun retouch(): Activity {
        val editor = pick(R.id.btn_fun_beauty)
        Screens.settle { editor.findViewById<View>(R.id.loading_cover).visibility != View.VISIBLE }
        return editor
    }

    /** Waits until the editor's background work is done: its loading cover, which takes the user's touches meanwhile, is gone. */
    private fun ready(editor: Activity) = Screens.settle { editor.findViewById<View>(R.id.loading_cover).visibility != View.VISIBLE }

    /** Taps Save: the picture it wrote, once written. */
    private fun save(editor: Activity): Bitmap {
        val dir = File(MediaStoreHelper.getSaveDirPath())
        val before = dir.list()?.toSet() ?: emptySet()
        Screens.tap(editor, R.id.save)
        var saved: Bitmap? = null
        // Once the new file is whole (it is written in the background).
        Screens.settle {
            saved = dir.listFiles()?.firstOrNull { it.name !in before }?.let { BitmapFactory.decodeFile(it.path) }
            saved != null && editor.findViewById<View>(R.id.loading_cover).visibility != View.VISIBLE
        }
        return saved!!
    }

    /** The points of the picture that hold, as (x, y). */
    private fun points(picture: Bitmap, holds: (Int, Int) -> Boolean) =
            (0 until picture.height).flatMap { y -> (0 until picture.width).filter { x -> holds(x, y) }.map { x -> x to y } }

    /** Where the two pictures differ by more than 8 in a colour. */
    private fun changes(a: Bitmap, b: Bitmap) = points(a) { x, y ->
        val p = a.getPixel(x, y)
        val q = b.getPixel(x, y)
        maxOf(Math.abs(Color.red(p) - Color.red(q)), Math.abs(Color.green(p) - Color.green(q)), Math.abs(Color.blue(p) - Color.blue(q))) > 8
    }

    /** The face's skin in a saved picture: left, top, right, bottom. */
    private fun face(picture: Bitmap): IntArray {
        val skin = points(picture) { x, y -> picture.getPixel(x, y).let { Math.abs(Color.red(it) - 220) < 12 && Math.abs(Color.green(it) - 180) < 12 } }
        return intArrayOf(skin.minOf { it.first }, skin.minOf { it.second }, skin.maxOf { it.first }, skin.maxOf { it.second })
    }

    /** A finger drawn across the view from x0 to x1 at height y. */
    private fun drag(view: View, x0: Float, x1: Float, y: Float) {
        var time = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) = view.dispatchTouchEvent(MotionEvent.obtain(time, time++, action, x, y, 0))
        send(MotionEvent.ACTION_DOWN, x0)
        for (i in 0..10) send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10)
        send(MotionEvent.ACTION_UP, x1)
        Screens.idle()
    }

    /** Sculpt, face: the chin bar dragged to its end draws the chin longer, and changes nothing above it. */
    @Test
    fun retouchSculptDrawsTheChinLongerAndSaves() {
        // A face of a real size: the chin's region reaches 80 pixels below the lower lip.
        drawFace(1000)
        setPaid()
        val editor = retouch()
        val before = save(editor)
        Screens.tap(editor, R.id.bottom_tab_sculpt)
        // The sculpt menu: back, face, eye, ...; the face's panel: back, chin, face width.
        Screens.tap(editor.findViewById<ViewGroup>(R.id.sculpt_recycler_view).getChildAt(1))
        Screens.tap(editor.findViewById<ViewGroup>(R.id.sub_recycler_view).getChildAt(1))
        val bar = editor.findViewById<View>(R.id.seekbar)
        drag(bar, bar.width / 2f, bar.width.toFloat(), bar.height / 2f)
        Screens.tap(editor, R.id.bottom_operation_done)
        val after = save(editor)
        val (left, top, right, bottom) = face(before).toList()
        val changed = changes(before, after)
        println("sculpt: face $left,$top..$right,$bottom -> ${face(after).toList()}; ${changed.size} changed, x ${changed.minOfOrNull { it.first }}..${changed.maxOfOrNull { it.first }} y ${changed.minOfOrNull { it.second }}..${changed.maxOfOrNull { it.second }}")
        assertTrue(face(after)[3] > bottom)
        assertTrue(changed.all { (x, y) -> x in left..right && y > (top + bottom) / 2 })
    }

    /** Acne, by hand: a stroke across a spot on the cheek fills it from the skin around, and changes nothing else. */
    @Test
    fun retouchAcneRepairsTheBrushedSpot() {
        val spotted = BitmapFactory.decodeFile(photo.path).copy(Bitmap.Config.ARGB_8888, true)
        Canvas(spotted).drawCircle(140f, 240f, 5f, Paint().apply { color = Color.rgb(120, 60, 50) })
        photo.outputStream().use { spotted.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        setPaid()
        val editor = retouch()
        val before = save(editor)
        Screens.tap(editor, R.id.bottom_tab_acne)
        // The spot in the saved picture, from where the face's oval (x 90 to 310, y from 65 of the photo) is shown.
        val (left, top, right, _) = face(before).toList()
        val scale = (right - left) / 220f
        val x = left + (140 - 90) * scale
        val y = top + (240 - 65) * scale
        drag(editor.findViewById(R.id.main_edit), x - 10, x + 10, y)
        Screens.settle { editor.findViewById<View>(R.id.loading_cover).visibility != View.VISIBLE }
        Screens.tap(editor, R.id.bottom_operation_done)
        val after = save(editor)
        val changed = changes(before, after)
        println("acne at $x,$y: ${Integer.toHexString(before.getPixel(x.toInt(), y.toInt()))} -> ${Integer.toHexString(after.getPixel(x.toInt(), y.toInt()))}; ${changed.size} changed, x ${changed.minOfOrNull { it.first }}..${changed.maxOfOrNull { it.first }} y ${changed.minOfOrNull { it.second }}..${changed.maxOfOrNull { it.second }}")
        assertTrue(Color.green(before.getPixel(x.toInt(), y.toInt())) < 120)
        assertTrue(Color.green(after.getPixel(x.toInt(), y.toInt())) > 160)
        assertTrue(changed.all { (cx, cy) -> Math.abs(cx - x) < 16 && Math.abs(cy - y) < 8 })
    }

    /**
     * Whiten (paid): done opens the store for a user who has not paid; once paid, done whitens the teeth: the mouth is
     * lighter and nothing else changed.
     */
    @Test
    fun retouchWhitenIsPaidAndLightensTheMouth() {
        val editor = retouch()
        val before = save(editor)
        Screens.tap(editor, R.id.bottom_tab_whiten)
        Screens.tap(editor.findViewById<ViewGroup>(R.id.sub_recycler_view).getChildAt(1))
        stroke(editor.findViewById(R.id.main_edit))
        Screens.settle { editor.findViewById<View>(R.id.loading_cover).visibility != View.VISIBLE }
        Screens.tap(editor, R.id.bottom_operation_done)
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.contains(BillingActivity::class.java.name))
        setPaid()
        Screens.tap(editor, R.id.bottom_operation_done)
        val after = save(editor)
        val (left, top, right, bottom) = face(before).toList()
        val changed = changes(before, after)
        println("whiten: face $left,$top..$right,$bottom; ${changed.size} changed, y ${changed.minOfOrNull { it.second }}..${changed.maxOfOrNull { it.second }}")
        assertTrue(changed.isNotEmpty())
        // Only the mouth's part of the face, its lowest third, and lighter there.
        assertTrue(changed.all { (x, y) -> x in left..right && y in top + (bottom - top) * 2 / 3..bottom })
        assertTrue(changed.all { (x, y) -> Color.green(after.getPixel(x, y)) > Color.green(before.getPixel(x, y)) })
    }

    /** Retouch: brighten, done, back, then whiten, done: the saved picture holds both, the brightened stroke and the whitened mouth. */
    @Test
    fun retouchToolsDoneOneAfterTheOtherBothStayInTheSave() {
        setPaid()
        val editor = retouch()
        val before = save(editor)
        val panel = editor.findViewById<ViewGroup>(R.id.sub_recycler_view)
        for (tool in listOf(R.id.bottom_tab_brighten, R.id.bottom_tab_whiten)) {
            assertTrue(editor.findViewById<View>(tool).isShown)
            Screens.tap(editor, tool)
            Screens.tap(panel.getChildAt(1))
            stroke(editor.findViewById(R.id.main_edit))
            Screens.settle { editor.findViewById<View>(R.id.loading_cover).visibility != View.VISIBLE }
            Screens.tap(editor, R.id.bottom_operation_done)
            // Done shows the tool's panel again; its back leaves the tool.
            Screens.tap(panel.getChildAt(0))
        }
        val after = save(editor)
        val (_, top, _, bottom) = face(before).toList()
        val changed = changes(before, after)
        val mouth = top + (bottom - top) * 2 / 3
        println("brighten then whiten: ${changed.count { it.second < mouth }} changed above the mouth, ${changed.count { it.second >= mouth }} at it")
        assertTrue(changed.any { (x, y) -> y < mouth && Color.green(after.getPixel(x, y)) > 200 })
        assertTrue(changed.any { (_, y) -> y >= mouth })
    }

    /** Home -> Animate -> the photo, once it is loaded: the editor. */
    private fun animate(): Activity {
        val editor = pick(R.string.entrance_animate, true)
        ready(editor)
        return editor
    }

    /** Home -> Makeup -> the photo -> the looks tab -> the look at this position, downloaded from the store and shown. */
    private fun look(position: Int): Activity {
        val editor = Screens.next(gallery(R.id.btn_fun_makeup) { OnlineDataManager.getInstance().livePhotoEffects.size > position })!!
        assertEquals(MakeupActivity::class.java, editor.javaClass)
        val loading = editor.findViewById<View>(R.id.loading_cover)
        Screens.settle { loading.visibility != View.VISIBLE }
        Screens.tap(editor, R.id.bottom_tab_looks)
        val looks = editor.findViewById<ViewGroup>(R.id.theme_recycler_view)
        Screens.tap(looks.getChildAt(position))
        Screens.settle { looks.getChildAt(position).findViewById<View>(R.id.mask_view).visibility == View.VISIBLE && loading.visibility != View.VISIBLE }
        return editor
    }

    /** Makeup: a look from the store (a blush) and a lip colour from the mouth tab colour the saved picture; share opens. */
    @Test
    @Config(shadows = [MediaScanner::class])
    fun makeupLookAndLipColourChangeTheSavedPicture() = withStore {
        val editor = look(0)
        val loading = editor.findViewById<View>(R.id.loading_cover)
        Screens.tap(editor, R.id.bottom_operation_done)
        Screens.tap(editor, R.id.bottom_tab_mouth)
        // The tab first rebuilds its stored effect in the background.
        ready(editor)
        Screens.tap(editor.findViewById<ViewGroup>(R.id.makeup_recycler_view).getChildAt(1))
        Screens.settle { loading.visibility != View.VISIBLE }
        Screens.tap(editor, R.id.bottom_operation_done)
        Screens.tap(editor, R.id.save)
        Screens.settle { File(MediaStoreHelper.getSaveDirPath()).list()?.isNotEmpty() == true }
        Screens.show(editor)
        val file = File(MediaStoreHelper.getSaveDirPath()).listFiles()!!.maxByOrNull { it.lastModified() }!!
        val result = BitmapFactory.decodeFile(file.path)!!
        // Neither lip red (red well above green) nor blush pink (blue above green) is in the photo's skin, lips or background.
        fun count(image: Bitmap, colour: (Int) -> Boolean) = (0 until image.height).sumOf { y -> (0 until image.width).count { colour(image.getPixel(it, y)) } }
        val lips = { c: Int -> Color.red(c) > 120 && Color.red(c) > Color.green(c) + 60 && Color.blue(c) <= Color.green(c) + 5 }
        val blush = { c: Int -> Color.red(c) > 150 && Color.blue(c) > Color.green(c) + 5 }
        val source = BitmapFactory.decodeFile(photo.path)
        println("saved ${file.name} ${result.width}x${result.height}: lip red ${count(result, lips)}, blush ${count(result, blush)}")
        assertEquals(0, count(source, lips) + count(source, blush))
        assertTrue(count(result, lips) > 100)
        assertTrue(count(result, blush) > 100)
        Screens.settle { shadowOf(editor).peekNextStartedActivity() != null }
        assertEquals(ShareActivity::class.java.name, shadowOf(editor).nextStartedActivity.component!!.className)
    }

    /** Makeup: the accessories tab opens its bar; after its done, the face tab's blush, picked from its tag list, colours the saved picture. */
    @Test
    fun makeupAccessoriesBarThenFaceTabBlushInTheSave() {
        val editor = Screens.next(gallery(R.id.btn_fun_makeup))!!
        val loading = editor.findViewById<View>(R.id.loading_cover)
        Screens.settle { loading.visibility != View.VISIBLE }
        Screens.tap(editor, R.id.bottom_tab_accessories)
        assertTrue(find(editor.window.decorView, EmojiBarView::class.java) != null)
        ready(editor)
        Screens.tap(editor, R.id.bottom_operation_done)
        Screens.tap(editor, R.id.bottom_tab_face)
        // The tag list: back, foundation, blush.
        val tags = editor.findViewById<ViewGroup>(R.id.sub_recycler_view)
        assertTrue(tags.isShown && tags.height > 0)
        Screens.tap(tags.getChildAt(2))
        ready(editor)
        // The third blush, #d6675c: skin as red as before, far less green.
        Screens.tap(editor.findViewById<ViewGroup>(R.id.makeup_recycler_view).getChildAt(2))
        Screens.settle { loading.visibility != View.VISIBLE }
        Screens.tap(editor, R.id.bottom_operation_done)
        val result = save(editor)
        val blush = points(result) { x, y -> result.getPixel(x, y).let { Color.red(it) > 195 && Color.green(it) < 160 } }
        println("face tab blush: ${blush.size} pixels")
        assertTrue(blush.size > 100)
    }

    /** Makeup: a lip colour taken back with the none item and done; the mouth tab opened again rebuilds and lets the user go on. */
    @Test
    fun makeupMouthDoneWithNoneOpensAgain() {
        val editor = Screens.next(gallery(R.id.btn_fun_makeup))!!
        ready(editor)
        Screens.tap(editor, R.id.bottom_tab_mouth)
        ready(editor)
        Screens.tap(editor.findViewById<ViewGroup>(R.id.makeup_recycler_view).getChildAt(1))
        ready(editor)
        assertTrue(editor.findViewById<View>(R.id.none_item_filter).isShown)
        Screens.tap(editor, R.id.none_item_filter)
        Screens.tap(editor, R.id.bottom_operation_done)
        Screens.tap(editor, R.id.bottom_tab_mouth)
        // The loading cover, up while the tab rebuilds its stored effect, goes again.
        ready(editor)
        assertTrue(editor.findViewById<View>(R.id.makeup_recycler_view).isShown)
    }

    /** The striped thumbnail of the makeup's eye items: its stripes reach the right edge, and each size is drawn at that size. */
    @Test
    fun makeupStripeThumbnailFillsItsWidthAtEachSize() {
        val colours = arrayOf(Color.RED, Color.GREEN, Color.BLUE)
        val wide = StripeBitmapCache.createStripeBitmap(colours, 100, 10, Bitmap.Config.ARGB_8888)
        assertEquals(Color.BLUE, wide.getPixel(99, 5))
        val narrow = StripeBitmapCache.createStripeBitmap(colours, 50, 10, Bitmap.Config.ARGB_8888)
        assertEquals(50, narrow.width)
    }

    /** Makeup -> accessories: the store's glasses pack is listed; downloaded, its items are listed and the glasses tapped cover the eyes on the screen, after done and in the save. */
    @Test
    fun makeupAccessoryFromTheStoreShowsOnTheFaceAndInTheSave() = withStore {
        val editor = Screens.next(gallery(R.id.btn_fun_makeup) { OnlineDataManager.getInstance().taggedEffects.isNotEmpty() })!!
        ready(editor)
        Screens.tap(editor, R.id.bottom_tab_accessories)
        ready(editor)
        Screens.tap(editor, R.id.btn_download)
        Screens.settle { Screens.views(editor.window.decorView, EmojiItem::class.java).size == 2 }
        val item = Screens.views(editor.window.decorView, EmojiItem::class.java)[0]
        (item.parent as GridView).performItemClick(item, 0, 0)
        val view = editor.findViewById<MainEditView>(R.id.main_edit)
        // The photo's points where the view fits them: the face's top edge (y 65) there, and the glasses (a solid blue bar; the photo holds no blue) on both eyes.
        fun coversTheEyes(picture: Bitmap): Boolean {
            val fit = view.currentBitmapMatrix
            fun at(x: Int, y: Int) = picture.getPixel((x * fit.scaleX + fit.translateX).toInt(), (y * fit.scaleY + fit.translateY).toInt())
            println("accessory: eyes ${Integer.toHexString(at(160, 180))} ${Integer.toHexString(at(240, 180))}, above and below the face's top ${Integer.toHexString(at(200, 50))} ${Integer.toHexString(at(200, 80))}")
            return listOf(160, 240).all { Color.blue(at(it, 180)) > 200 && Color.red(at(it, 180)) < 60 } && Color.red(at(200, 50)) < 80 && Color.red(at(200, 80)) > 180
        }
        // What the window shows where the view is.
        fun screen(): Bitmap {
            val root = editor.window.decorView
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).apply { root.draw(Canvas(this)) }
            val at = IntArray(2).apply { view.getLocationInWindow(this) }
            return Bitmap.createBitmap(shot, at[0], at[1], view.width, view.height)
        }
        assertTrue(coversTheEyes(screen()))
        Screens.tap(editor, R.id.bottom_operation_done)
        assertTrue(coversTheEyes(screen()))
        assertTrue(coversTheEyes(save(editor)))
    }

    /** A look to buy: done opens the store for a user who has not paid, and the looks panel stays open. */
    @Test
    fun makeupLookToBuyOpensTheStoreOnDone() = withStore {
        val editor = look(1)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        generateSequence { app.nextStartedActivity }.count()
        Screens.tap(editor, R.id.bottom_operation_done)
        assertEquals(BillingActivity::class.java.name, app.nextStartedActivity?.component?.className)
        assertTrue(editor.findViewById<View>(R.id.theme_layout).isShown)
    }

    @Test
    fun cutoutKeepsWhatTheBrushMarkedAndSavesAPng() {
        val editor = pick(R.id.btn_fun_cutout)
        val view = find(editor.window.decorView, CutoutEditView::class.java)!!
        Screens.settle { view.getOriginBitmap() != null }
        // The switch from auto outline to the manual brush.
        Screens.tap(editor, R.id.switch_mode)
        stroke(view)
        Screens.tap(editor, R.id.rb_done)
        // Done leaves the eraser chosen: a finger over the stroke's left part (42% to 50%) wipes it.
        var time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(0 to 0.42f, 2 to 0.44f, 2 to 0.47f, 2 to 0.5f, 1 to 0.5f))
            view.dispatchTouchEvent(MotionEvent.obtain(time, time++, action, view.width * x, view.height / 2f, 0))
        Screens.tap(editor, R.id.iv_save)
        ready(editor)
        setPaid()
        Screens.tap(editor, R.id.iv_save)
        Screens.settle { File(MediaStoreHelper.getSaveDirPath()).list()?.isNotEmpty() == true }
        Screens.show(editor)
        val file = File(MediaStoreHelper.getSaveDirPath()).listFiles()!!.maxByOrNull { it.lastModified() }!!
        val bytes = file.readBytes()
        val result = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)!!
        fun alpha(x: Float) = Color.alpha(result.getPixel((result.width * x).toInt(), result.height / 2))
        println("saved ${file.name} ${result.width}x${result.height} alpha erased ${alpha(0.46f)} brushed ${alpha(0.57f)}")
        assertEquals(0, Color.alpha(result.getPixel(2, 2)))
        assertEquals(0, alpha(0.46f))
        assertTrue(alpha(0.57f) > 0)
    }

    /** A finger drawn round the face's oval (x 90 to 310, y 65 to 355 of 400) in the photo as the cutout's view fits it. */
    private fun loop(view: CutoutEditView) {
        val bitmap = view.getOriginBitmap()!!
        val scale = minOf(view.width.toFloat() / bitmap.width, view.height.toFloat() / bitmap.height) * bitmap.width / 400f
        val left = (view.width - 400 * scale) / 2
        val top = (view.height - 400 * scale) / 2
        var time = SystemClock.uptimeMillis()
        for (i in 0..36) {
            val angle = Math.toRadians(i * 10.0)
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 36) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time++, action, left + (200 + 150 * Math.cos(angle).toFloat()) * scale,
                    top + (210 + 180 * Math.sin(angle).toFloat()) * scale, 0))
        }
        Screens.idle()
    }

    /** Cutout, auto outline: a loop drawn around the face, done and saved (paid) keeps the face; the corners are transparent. */
    @Test
    fun cutoutLoopAroundTheFaceKeepsItInTheSave() {
        val editor = pick(R.id.btn_fun_cutout)
        val view = find(editor.window.decorView, CutoutEditView::class.java)!!
        Screens.settle { view.getOriginBitmap() != null }
        loop(view)
        Screens.tap(editor, R.id.rb_done)
        Screens.settle { editor.findViewById<View>(R.id.loading_cover)?.visibility != View.VISIBLE }
        Screens.tap(editor, R.id.iv_save)
        ready(editor)
        setPaid()
        Screens.tap(editor, R.id.iv_save)
        Screens.settle { File(MediaStoreHelper.getSaveDirPath()).list()?.isNotEmpty() == true }
        val file = File(MediaStoreHelper.getSaveDirPath()).listFiles()!!.maxByOrNull { it.lastModified() }!!
        var result: Bitmap? = null
        Screens.settle { file.readBytes().let { result = BitmapFactory.decodeByteArray(it, 0, it.size) }; result != null }
        val centre = result!!.getPixel(result!!.width / 2, result!!.height / 2)
        println("loop cutout ${file.name} ${result!!.width}x${result!!.height}: corner alpha ${Color.alpha(result!!.getPixel(2, 2))}, centre ${Integer.toHexString(centre)}")
        assertEquals(0, Color.alpha(result!!.getPixel(2, 2)))
        assertEquals(255, Color.alpha(centre))
        assertEquals(220f, Color.red(centre).toFloat(), 12f)
    }

    /** A vault photo picked in the cutout's gallery (the vault page of its album menu), its face looped, is saved back into the vault, encrypted, with the face kept. */
    @Test
    @Config(shadows = [MediaScanner::class], instrumentedPackages = ["com.syneno.app", "com.kooky.beauty.vault"]) // own sandbox: no vault or user left to others
    fun cutoutOfAVaultPhotoSavesItIntoTheVault() {
        account().finish() // signed in (the vault asks for it), back on the home screen
        val home = Screens.open(Intent().setClassName(RuntimeEnvironment.getApplication(), Screens.HOME))
        val typeCode = { gallery: Activity, code: String ->
            val pad = Screens.views(gallery.window.decorView, KeyboardView::class.java).first { it.isShown }
            for (digit in code) Screens.tap(Screens.views(pad, TextView::class.java).first { it.text == digit.toString() })
            Screens.idle()
        }
        // The photo goes in from the vault's own page (passcode 1234 set); a tool's vault page offers no pick.
        Screens.tap(home, R.id.btn_fun_private_alumb)
        val vault = Screens.next(home)!!
        typeCode(vault, "1234")
        typeCode(vault, "1234")
        Screens.settle { vault.findViewById<View>(R.id.iv_pick)?.isShown == true }
        Screens.tap(vault, R.id.iv_pick)
        val request = shadowOf(vault).nextStartedActivityForResult
        val pick = Screens.open(request.intent)
        Screens.settle { pick.findViewById<View>(R.id.image_layout) != null }
        Screens.tap(pick, R.id.image_layout)
        Screens.settle { find(pick.window.decorView, GalleryCellItem::class.java) != null }
        Screens.tap(find(pick.window.decorView, GalleryCellItem::class.java)!!)
        Screens.tap(pick, R.id.rl_btn_next_container)
        shadowOf(vault).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        Screens.settle { PrivateGalleryManager.privateFiles.size == 1 }
        vault.finish()
        Screens.tap(home, R.id.btn_fun_cutout)
        val gallery = Screens.next(home)!!
        Screens.tap(gallery, R.id.album_title_layout)
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.ll_secret))
        typeCode(gallery, "1234")
        Screens.settle { find(gallery.window.decorView, GalleryCellItem::class.java) != null }
        assertFalse(gallery.findViewById<View>(R.id.iv_pick).isShown)
        Screens.tap(find(gallery.window.decorView, GalleryCellItem::class.java)!!)
        val editor = Screens.next(gallery)!!
        val view = find(editor.window.decorView, CutoutEditView::class.java)!!
        Screens.settle { view.getOriginBitmap() != null }
        loop(view)
        Screens.tap(editor, R.id.rb_done)
        // The loop's cutout is worked out in the background; Save takes the picture as it stands.
        ready(editor)
        setPaid()
        Screens.tap(editor, R.id.iv_save)
        ready(editor)
        Screens.tap(editor, R.id.iv_save)
        Screens.settle { PrivateGalleryManager.privateFiles.size == 2 }
        val saved = PrivateGalleryManager.privateFiles.single { it.srcPath!!.startsWith(MediaStoreHelper.getSaveDirPath()) }
        val bytes = DownloadManager.decryptBytes(File(saved.ePath!!))
        val result = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)!!
        println("vault ${saved.ePath} ${result.width}x${result.height} corner ${Color.alpha(result.getPixel(2, 2))} centre ${Color.alpha(result.getPixel(result.width / 2, result.height / 2))}")
        assertNull(BitmapFactory.decodeFile(saved.ePath))
        assertEquals(0, Color.alpha(result.getPixel(2, 2)))
        assertTrue(Color.alpha(result.getPixel(result.width / 2, result.height / 2)) > 0)
    }

    @Test
    fun animateDrawsAPathAndExports() {
        Screens.passThroughEncoder()
        val editor = animate()
        stroke(editor.findViewById(R.id.iv_source_image))
        Screens.tap(editor, R.id.save)
        val dialog = ShadowDialog.getLatestDialog()
        Screens.tap(dialog.findViewById<View>(R.id.tv_save))
        var video: String? = null
        Screens.settle {
            editor.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.MediaColumns.DATA),
                    "mime_type = 'video/mp4'", null, null)!!.use { if (it.moveToFirst()) video = it.getString(0) }
            video != null
        }
        val file = File(video!!)
        println("saved ${file.path} ${file.length()}")
        // More than one 852x852 NV12 frame went into the file.
        assertTrue(file.length() > 852 * 852 * 3 / 2)
    }

    /** Animate: cancel on the saving view stops the export, so no video is saved. */
    @Test
    fun animateExportCancelledSavesNothing() {
        Screens.passThroughEncoder()
        val editor = animate()
        stroke(editor.findViewById(R.id.iv_source_image))
        val exports = Executors.newSingleThreadExecutor()
        ShadowPausedAsyncTask.overrideExecutor(exports)
        Screens.tap(editor, R.id.save)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save).performClick()
        val saving = editor.findViewById<View>(R.id.saving_video_anim_view)
        Screens.tap(Screens.views(saving, TextView::class.java).single { it.text == editor.getString(R.string.collage_cancel) })
        // The export has ended once a task queued behind it runs; what it posts then runs too.
        exports.submit {}.get()
        Screens.idle()
        editor.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.MediaColumns.DATA),
                "mime_type = 'video/mp4'", null, null)!!.use { assertEquals(0, it.count) }
    }

    /** Animate: two motion paths saved as a GIF at 480P give an animated GIF whose frames differ, and share opens with it. */
    @Test
    @Config(shadows = [MediaScanner::class])
    fun animateTwoPathsSavesAnAnimatedGifAndShares() {
        // A skin-coloured face on dark blue, colours that the GIF's fixed table does not hold.
        val drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff1e325a.toInt()) }
        Canvas(drawn).drawOval(90f, 65f, 310f, 355f, Paint().apply { color = 0xffe4b092.toInt() })
        photo.outputStream().use { drawn.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val editor = animate()
        val image = editor.findViewById<View>(R.id.iv_source_image)
        for (y in listOf(0.35f, 0.65f)) drag(image, image.width * 0.4f, image.width * 0.6f, image.height * y)
        Screens.tap(editor, R.id.save)
        val dialog = ShadowDialog.getLatestDialog()
        for ((grid, position) in listOf(R.id.gv_format to 1, R.id.gv_quality to 0))
            dialog.findViewById<GridView>(grid).let { it.performItemClick(it.getChildAt(position), position, position.toLong()) }
        Screens.tap(dialog.findViewById<View>(R.id.tv_save))
        var share: Intent? = null
        Screens.settle {
            share = generateSequence { shadowOf(editor).nextStartedActivity }.firstOrNull { it.component?.className == ShareActivity::class.java.name }
            share != null
        }
        val file = File(share!!.getStringExtra("share_absolute_path")!!)
        val reader = ImageIO.getImageReadersByFormatName("gif").next().apply { input = ImageIO.createImageInputStream(file) }
        val frames = reader.getNumImages(true)
        val first = reader.read(0)
        val later = reader.read(frames / 4)
        val differ = (0 until first.height).sumOf { y -> (0 until first.width).count { x -> first.getRGB(x, y) != later.getRGB(x, y) } }
        // The first frame's background (a corner) and skin (the face's left side, away from the paths), with the photo's colours.
        val colours = listOf(first.getRGB(4, 4) to 0x1e325a, first.getRGB(first.width * 3 / 10, first.height / 2) to 0xe4b092)
        println("saved ${file.path} ${first.width}x${first.height}, $frames frames, $differ pixels differ between frames 0 and ${frames / 4}; " +
                "colours ${colours.map { Integer.toHexString(it.first) }}")
        assertTrue(file.name.endsWith(".gif"))
        assertEquals(852, maxOf(first.width, first.height))
        assertTrue(frames > 1 && differ > 0)
        // Each within half a step of the GIF table's levels (8 of red and green, 4 of blue) of the photo's.
        for ((gif, colour) in colours) for ((shift, step) in listOf(16 to 255 / 7f, 8 to 255 / 7f, 0 to 255 / 3f))
            assertEquals((colour shr shift and 0xff).toFloat(), (gif shr shift and 0xff).toFloat(), step / 2 + 1)
    }

    @Test
    fun accountBackgroundIsThePickedPicture() {
        val account = account()
        Screens.tap(account, R.id.my_account_layout)
        Screens.tap(account, R.id.ll_album)
        val gallery = Screens.open(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        Screens.settle { find(gallery.window.decorView, GalleryCellItem::class.java) != null }
        Screens.tap(find(gallery.window.decorView, GalleryCellItem::class.java)!!)
        val editor = Screens.next(gallery)!!
        Screens.tap(editor, R.id.tv_done)
        assertTrue(editor.isFinishing)
        val path = SharedPrefsManager.getString("background_bitmap_path", null)!!
        val saved = BitmapFactory.decodeFile(path)!!
        println("saved $path ${saved.width}x${saved.height} centre ${Integer.toHexString(saved.getPixel(saved.width / 2, saved.height / 2))}")
        val centre = saved.getPixel(saved.width / 2, saved.height / 2)
        // The photo's centre: the face's skin colour.
        assertEquals(220f, Color.red(centre).toFloat(), 4f)
        assertEquals(160f, Color.blue(centre).toFloat(), 4f)
    }

    /** Taps the row at this position of the list with this id. */
    private fun row(activity: Activity, list: Int, position: Int) = Screens.tap((activity.findViewById<ViewGroup>(list)).getChildAt(position))

    /**
     * Account page -> the head image -> the avatar maker once its parts are drawn; the effects store's server, whatever
     * the app names it, is reached through this machine's HTTP proxy setting.
     */
    private fun avatarMaker(use: (Activity, FaceDiyLayout) -> Unit) = withStore {
        val account = account()
        Screens.settle { OnlineDataManager.getInstance().type12Effects["5"] != null }
        Screens.tap(account, R.id.iv_head)
        val maker = Screens.next(account)!!
        val face = maker.findViewById<FaceDiyLayout>(R.id.face_diy_layout)
        Screens.settle { face.childCount > 0 && (0 until face.childCount).all { (face.getChildAt(it) as FaceDiyWidget).getWidgetBitmap() != null } }
        use(maker, face)
    }

    /** Opens the tab at this position of the avatar maker's bottom bar. */
    private fun tab(maker: Activity, position: Int) =
            Screens.tap((maker.findViewById<ViewGroup>(R.id.bottom_tab).findViewById<ViewGroup>(R.id.recycler_view)).getChildAt(position))

    /** On a phone tall enough to show the avatar, its bars and a row of parts. */
    @Test
    @Config(qualifiers = "h800dp")
    fun avatarMakerSavesTheChosenPartsAndColourAsTheHeadImage() = avatarMaker { maker, face ->
        val before = face.drawnBitmap!!
        row(maker, R.id.widget_list, 1)
        row(maker, R.id.color_list, 1)
        tab(maker, 1)
        row(maker, R.id.widget_list, 1)
        Screens.settle { (0 until face.childCount).all { (face.getChildAt(it) as FaceDiyWidget).getWidgetBitmap() != null } }
        Screens.show(maker)
        Screens.tap(maker, R.id.save)

        assertTrue(maker.isFinishing)
        val saved = BitmapFactory.decodeFile(SharedPrefsManager.getString("head_bitmap_path", null))!!
        // Red at the middle of the canvas, at this height of its 768-wide design space.
        fun red(image: Bitmap, y: Int) = Color.red(image.getPixel(image.width / 2, (y * image.width / 768f).toInt())).toFloat()
        println("head ${saved.width}x${saved.height}: face ${red(before, 384)} -> ${red(saved, 384)}, hair ${red(before, 130)} -> ${red(saved, 130)}")
        // The face: the first in the light colour, then the second in the dark one; the hair: dark, then fair.
        assertEquals(0xFF.toFloat(), red(before, 384), 6f)
        assertEquals(0x8D.toFloat(), red(saved, 384), 6f)
        assertEquals(0x4A.toFloat(), red(before, 130), 6f)
        assertEquals(0xE8.toFloat(), red(saved, 130), 6f)
    }

    /** A part to buy: Save opens the store instead of saving, for a user who has not paid. */
    @Test
    @Config(qualifiers = "h800dp")
    fun avatarWithAPartToBuyOpensTheStoreOnSave() = avatarMaker { maker, _ ->
        tab(maker, 1)
        row(maker, R.id.widget_list, 2)
        Screens.tap(maker, R.id.save)
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.contains(BillingActivity::class.java.name))
        assertFalse(maker.isFinishing)
        assertEquals(null, SharedPrefsManager.getString("head_bitmap_path", null))
    }
}
