package com.syneno.function.collage.ui

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ContentValues
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.kooky.withStore
import com.syneno.db.bean.FilterBean
import com.syneno.function.edit.ui.MediaContainerView
import com.syneno.function.gallery.common.GalleryCellItem
import com.syneno.function.gallery.ui.DeviceMediaStore
import com.syneno.function.share.ui.ShareActivity
import com.syneno.function.store.StoreManager
import com.syneno.function.sticker.emoji.ui.EmojiItem
import com.syneno.ui.view.HorizontalListView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import unnamed.CollageHelper
import unnamed.ContourSet
import unnamed.ExportSize
import unnamed.StickerManager
import unnamed.TextStickerItem
import java.io.File
import java.io.RandomAccessFile

/**
 * Jobs 4 to 8 from the program's start: a home button opens the gallery, the picked photos open
 * the editor, Save writes the picture and opens the share screen. Each test runs in a sandbox of
 * its own (another instrumented package name, of no class), as each is a new start of the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class CollageJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val red = Color.rgb(200, 30, 30)
    private val green = Color.rgb(30, 160, 40)
    private val blue = Color.rgb(30, 50, 190)

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.edit"])
    fun editAddsATextAndSavesAJpegThatOpensTheShareScreen() {
        val photo = writePhoto("edit.jpg", 400, 300, blue)
        val editor = pick(R.id.btn_fun_edit, 1, next = false)
        addText(editor, "Kooky")
        val saved = save(editor)
        val source = BitmapFactory.decodeFile(photo.path)
        assertEquals(4f / 3f, saved.width / saved.height.toFloat(), 0.01f)
        // The text is white on the blue photo: the saved picture holds white where the source has none.
        assertTrue(pixelsNear(saved) > 0)
        assertEquals(0, pixelsNear(source))
        assertColor(blue, saved.getPixel(saved.width / 10, saved.height / 10))
        // The word stays on one line: its ink is far wider than tall ("Kook" over "y" would be about as tall as wide).
        val ink = changed(saved, blue)
        assertTrue("$ink", ink.width() * saved.width > 2 * ink.height() * saved.height)
        // With no frame chosen, the picture's edge is the canvas's white, not a colour.
        assertColor(Color.WHITE, saved.getPixel(1, saved.height / 2))
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.home"])
    fun homeOnTheShareScreenClosesTheEditor() {
        writePhoto("home.jpg", 400, 300, blue)
        val editor = pick(R.id.btn_fun_edit, 1, next = false)
        Screens.tap(editor, R.id.top_save)
        Screens.settle { shadowOf(editor).peekNextStartedActivity() != null }
        val share = Screens.next(editor)!!
        Screens.tap(share, R.id.share_continue_tv)
        assertTrue(share.isFinishing)
        assertTrue(editor.isFinishing)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.textstyle"])
    fun editTextKeepsThePickedColourAndFontWhenAnotherBarOpens() {
        writePhoto("style.jpg", 400, 300, blue)
        val editor = pick(R.id.btn_fun_edit, 1, next = false)
        addText(editor)
        val bar = editor.findViewById<ViewGroup>(R.id.collage_text_stub)
        // The bar's second tab lists the colours, the fourth of which is orange; its first tab the fonts.
        val tabs = bar.findViewById<ViewGroup>(R.id.tab_layout).findViewById<ViewGroup>(R.id.recycler_view)
        Screens.tap(tabs.getChildAt(1))
        Screens.tap(bar.findViewById<ViewGroup>(R.id.graffito_popup_brushes_colors).getChildAt(3))
        Screens.tap(tabs.getChildAt(0))
        Screens.tap(bar.findViewById<ViewGroup>(R.id.fontlistview).getChildAt(1))
        val text = editor.findViewById<MediaContainerView>(R.id.collage_container_view).beans.single() as TextStickerItem
        assertEquals("com.syneno.plugins.font.Cinzel-Bold", text.fontName)
        Screens.tap(editor, R.id.collage_tab_sticker)
        val saved = save(editor)
        // The orange text stays in the middle of the picture.
        assertTrue(has(saved, Color.rgb(0xFB, 0x8C, 0x00)))
        val found = changed(saved, blue)
        assertEquals(0.5f, found.centerX(), 0.05f)
        assertEquals(0.5f, found.centerY(), 0.05f)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.doodle"])
    fun editDoodlesAStrokeThatTheSavedPictureHolds() {
        writePhoto("doodle.jpg", 400, 300, blue)
        val editor = pick(R.id.btn_fun_edit, 1, next = false)
        Screens.tap(editor, R.id.collage_tab_doodle)
        val content = editor.findViewById<CollageRelativeLayout>(R.id.collage_layout).contentRectOfScreen
        val y = content.top + content.height() / 4
        drag(editor, editor.findViewById(R.id.collage_graffito_view), content.left + content.width() / 4, y, content.right - content.width() / 4, y)
        // Another bar opens: the stroke stays.
        Screens.tap(editor, R.id.collage_tab_frame)
        val saved = save(editor)
        // The brush's marks lie along the stroke: across the middle, a quarter down the picture (its stamps fall a
        // stamp apart, so the last may stop short of the stroke's end).
        val marks = changed(saved, blue)
        assertEquals(0.5f, marks.centerX(), 0.07f)
        assertEquals(0.25f, marks.centerY(), 0.05f)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.sticker"])
    fun editPlacesATappedStickerThatTheSavedPictureHolds() {
        writePhoto("sticker.jpg", 400, 300, blue)
        val editor = pick(R.id.btn_fun_edit, 1, next = false)
        Screens.tap(editor, R.id.collage_tab_sticker)
        val stickers = { Screens.views(editor.window.decorView, EmojiItem::class.java).filter { it.isShown } }
        Screens.settle { stickers().isNotEmpty() }
        val grid = stickers().first().parent as AdapterView<*>
        grid.performItemClick(stickers().first(), grid.firstVisiblePosition, 0)
        Screens.idle()
        val saved = save(editor)
        // The sticker lies in the middle of the picture.
        val sticker = changed(saved, blue)
        assertEquals(0.5f, sticker.centerX(), 0.05f)
        assertEquals(0.5f, sticker.centerY(), 0.05f)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.frame"])
    fun editFramesThePictureWithTheChosenBorder() {
        writePhoto("frame.jpg", 400, 300, blue)
        val editor = pick(R.id.btn_fun_edit, 1, next = false)
        // The tabs read as words.
        assertEquals("Frame", editor.findViewById<TextView>(R.id.collage_tab_frame).text)
        assertEquals("Background", editor.findViewById<TextView>(R.id.collage_tab_background).text)
        Screens.tap(editor, R.id.collage_tab_frame)
        // The frame tab is chosen; its seek bar is drawn to the middle.
        val bar = editor.findViewById<View>(R.id.collage_border_seekbar)
        drag(editor, bar, 0f, bar.height / 2f, bar.width / 2f, bar.height / 2f)
        val saved = save(editor)
        // A border round the picture: a tenth in from each edge is no longer the photo's blue, the middle is.
        assertTrue(!near(blue, saved.getPixel(saved.width / 10, saved.height / 2)))
        assertTrue(!near(blue, saved.getPixel(saved.width / 2, saved.height * 9 / 10)))
        assertColor(blue, saved.getPixel(saved.width / 2, saved.height / 2))
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.grid"])
    fun collageOfThreePhotosOnAChosenTemplate() {
        listOf(red, green, blue).forEachIndexed { i, c -> writePhoto("cell$i.jpg", 400, 300, c) }
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_grid)
        val gallery = Screens.next(home)!!
        // Next with no photo picked is refused: the gallery stays, with a toast.
        Screens.tap(gallery, R.id.select_next)
        assertNull(shadowOf(gallery).peekNextStartedActivity())
        assertEquals(gallery.getString(R.string.at_least_one_photo), ShadowToast.getTextOfLatestToast())
        Thread.sleep(600) // the gallery drops a second tap on Next within half a second
        val collage = pickIn(gallery, 3)
        Screens.tap(collage, R.id.collage_tab_template)
        val list = Screens.views(collage.window.decorView, HorizontalListView::class.java).single()
        assertEquals(6, list.childCount)
        list.performItemClick(list.getChildAt(2), 2, 2)
        Screens.idle()
        val layout = collage.findViewById<CollageRelativeLayout>(R.id.collage_layout)
        val size = layout.outputSize
        val saved = save(collage)
        assertEquals(size.width(), saved.width)
        assertEquals(size.height(), saved.height)
        // Each of the template's three cells holds one of the photos.
        val cells = (0 until 3).map { (list.adapter.getItem(2) as ContourSet).getContour(it).rect }
        val colors = cells.map { saved.getPixel((saved.width * it.centerX()).toInt(), (saved.height * it.centerY()).toInt()) }
        for (c in colors) assertTrue(listOf(red, green, blue).any { near(it, c) })
        assertEquals(3, colors.map { c -> listOf(red, green, blue).indexOfFirst { near(it, c) } }.toSet().size)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.templates"])
    fun collageTemplateBarShowsTheTemplatesItIsGiven() {
        listOf(red, green).forEachIndexed { i, c -> writePhoto("set$i.jpg", 400, 300, c) }
        val collage = pick(R.id.btn_fun_grid, 2)
        Screens.tap(collage, R.id.collage_tab_template)
        val bar = Screens.views(collage.window.decorView, CollageTemplateBarView::class.java).single()
        // The templates for one picture: a single row.
        bar.setData(CollageHelper.getTemplates(1))
        Screens.idle()
        val list = bar.findViewById<AdapterView<*>>(R.id.template_listview)
        assertEquals(1, list.adapter.count)
        assertEquals(1, list.childCount)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.free"])
    fun freestyleLaysThePhotosOutOnTheChosenCanvasAndSaves() {
        val yellow = Color.rgb(230, 200, 20)
        listOf(red, green, yellow).forEachIndexed { i, c -> writePhoto("free$i.jpg", 400, 300, c) }
        val collage = pick(R.id.btn_fun_freestyle, 3)
        val items = Screens.views(collage.window.decorView, MediaContainerView::class.java).single()
        assertEquals(3, items.beans.size)
        // The fourth ratio is 9:16, the seventh background swatch blue.
        Screens.tap(collage, R.id.collage_tab_ratio)
        Screens.tap(collage.findViewById<ViewGroup>(R.id.collage_ratio_stub).getChildAt(3))
        Screens.tap(collage, R.id.collage_tab_background)
        Screens.tap(collage.findViewById<ViewGroup>(R.id.collage_background_stub).getChildAt(6))
        val swatch = Color.parseColor("#2196F3")
        // On screen, the canvas has the new shape in the picked colour, and holds every photo.
        val layout = collage.findViewById<CollageRelativeLayout>(R.id.collage_layout)
        val canvas = layout.contentRectOfScreen
        assertEquals(9f / 16f, canvas.width() / canvas.height(), 0.01f)
        val screen = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888).also { layout.draw(Canvas(it)) }
        assertColor(swatch, screen.getPixel(canvas.left.toInt() + 2, canvas.top.toInt() + 2))
        for (bean in items.beans) assertTrue("${bean.contentRect} in $canvas", canvas.contains(bean.contentRect))
        val size = layout.outputSize
        val saved = save(collage)
        // The 9:16 canvas at its output size, blue all round its edge, and each photo on it.
        assertEquals(size.width(), saved.width)
        assertEquals(size.height(), saved.height)
        assertEquals(9f / 16f, saved.width / saved.height.toFloat(), 0.01f)
        val (w, h) = saved.width to saved.height
        val edge = (0 until w).flatMap { listOf(saved.getPixel(it, 0), saved.getPixel(it, h - 1)) } +
                (0 until h).flatMap { listOf(saved.getPixel(0, it), saved.getPixel(w - 1, it)) }
        assertTrue(edge.all { near(swatch, it) })
        for (c in listOf(red, green, yellow)) assertTrue(has(saved, c))
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.pinch"])
    fun freestylePinchScalesThePhotoEvenly() {
        writePhoto("pinch.jpg", 400, 300, red)
        val collage = pick(R.id.btn_fun_freestyle, 1)
        val items = Screens.views(collage.window.decorView, MediaContainerView::class.java).single()
        val before = RectF(items.beans.single().contentRect)
        // Two fingers on the photo spread from 60 to 120 px apart: the photo doubles in both directions.
        pinch(collage, items, before.centerX(), before.centerY(), 30f, 60f)
        val after = items.beans.single().contentRect
        assertEquals(2f, after.width() / before.width(), 0.1f)
        assertEquals(2f, after.height() / before.height(), 0.1f)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.stitch"])
    fun stitchStacksTwoPhotosIntoOneLongImage() {
        writePhoto("top.jpg", 400, 300, red)
        writePhoto("bottom.jpg", 400, 300, green)
        val saved = save(pick(R.id.btn_fun_stitch, 2))
        assertEquals(400, saved.width)
        assertEquals(600f, saved.height.toFloat(), 6f)
        val colors = setOf(saved.getPixel(200, 150), saved.getPixel(200, 450))
        assertTrue(colors.any { near(red, it) } && colors.any { near(green, it) })
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp", instrumentedPackages = ["com.syneno.app", "com.kooky.collage.small"])
    fun aSmallScreenShowsThePhotosDownToThePickedStrip() {
        writePhoto("first.jpg", 400, 300, red)
        writePhoto("second.jpg", 400, 300, green)
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_grid)
        val gallery = Screens.next(home)!!
        Screens.settle { cells(gallery).size >= 2 }
        Screens.tap(cells(gallery)[0])
        val stripTop = IntArray(2).also { gallery.findViewById<View>(R.id.select_layout).getLocationOnScreen(it) }[1]
        val drawn = Rect()
        assertTrue(cells(gallery).any { it.getGlobalVisibleRect(drawn) && drawn.bottom <= stripTop })
        Screens.tap(cells(gallery)[1])
        val count = gallery.findViewById<TextView>(R.id.select_count)
        assertEquals("2", count.text.toString())
        assertEquals(count.width, count.height)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.format"])
    fun formatPutsThePhotoOnACanvasOfTheChosenRatio() {
        writePhoto("format.jpg", 400, 300, red)
        val collage = pick(R.id.btn_fun_crop, 1)
        Screens.tap(collage, R.id.collage_tab_ratio)
        // The fourth ratio is 9:16.
        val bar = collage.findViewById<ViewGroup>(R.id.collage_ratio_stub)
        Screens.tap(bar.getChildAt(3))
        // The second background swatch is black.
        Screens.tap(collage, R.id.collage_tab_background)
        Screens.tap(collage.findViewById<ViewGroup>(R.id.collage_background_stub).getChildAt(1))
        val saved = save(collage)
        assertEquals(9f / 16f, saved.width / saved.height.toFloat(), 0.01f)
        assertColor(red, saved.getPixel(saved.width / 2, saved.height / 2))
        assertColor(Color.BLACK, saved.getPixel(saved.width / 2, saved.height / 20))
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.crop"])
    fun editCropsThePictureToTheChosenRatio() {
        writePhoto("crop.jpg", 400, 300, red)
        val editor = pick(R.id.btn_fun_edit, 1, next = false)
        Screens.tap(editor, R.id.collage_tab_ratio)
        // The first ratio is 1:1: the picture is cut to a square, with no canvas around it.
        Screens.tap(editor.findViewById<ViewGroup>(R.id.collage_ratio_stub).getChildAt(0))
        val saved = save(editor)
        assertEquals(1f, saved.width / saved.height.toFloat(), 0.01f)
        assertColor(red, saved.getPixel(saved.width / 2, saved.height / 20))
        assertColor(red, saved.getPixel(saved.width / 20, saved.height / 2))
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.swap"])
    fun collageSwapsTwoCellsWhenOneIsDraggedOntoTheOther() {
        writePhoto("swap0.jpg", 400, 300, red)
        writePhoto("swap1.jpg", 400, 300, green)
        val collage = pick(R.id.btn_fun_grid, 2)
        val layout = collage.findViewById<CollageRelativeLayout>(R.id.collage_layout)
        val content = layout.contentRectOfScreen
        val cells = (0 until 2).map { layout.template.getContour(it).rect }
        val before = layout.renderCollage(true)
        val colors = cells.map { before.getPixel((before.width * it.centerX()).toInt(), (before.height * it.centerY()).toInt()) }
        val points = cells.map { PointF(content.left + content.width() * it.centerX(), content.top + content.height() * it.centerY()) }
        drag(collage, layout, points[0].x, points[0].y, points[1].x, points[1].y)
        val saved = save(collage)
        cells.forEachIndexed { i, it ->
            assertColor(colors[1 - i], saved.getPixel((saved.width * it.centerX()).toInt(), (saved.height * it.centerY()).toInt()))
        }
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.filter"])
    fun editFilterTapSelectsTheFilterAndItsSliderAdjustsIt() {
        openGl()
        writePhoto("filter.jpg", 400, 300, blue)
        val editor = pick(R.id.btn_fun_edit, 1, next = false)
        Screens.tap(editor, R.id.collage_tab_filter)
        val list = editor.findViewById<AdapterView<*>>(R.id.collage_filter_listview)
        list.performItemClick(list.getChildAt(1), 1, 1)
        Screens.idle()
        assertTrue((list.adapter.getItem(1) as FilterBean).isChecked)
        // The strength slider, let go at about a third, adjusts the picked filter (Mono, a colour matrix).
        val bar = Screens.views(editor.window.decorView, CollageFilterBarView2::class.java).single()
        val seek = bar.findViewById<View>(R.id.collage_border_seekbar)
        drag(editor, seek, seek.width * 0.95f, seek.height / 2f, seek.width * 0.3f, seek.height / 2f)
        assertTrue(bar.currentProgress < 100)
        assertTrue(bar.filter is GPUImageColorMatrixFilter)
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.video"])
    fun collageWithAVideoSavesAnMp4OfThePhotosAndTheVideosFrames() {
        openGl()
        Screens.passThroughEncoder()
        writePhoto("still0.jpg", 400, 300, red)
        writePhoto("still1.jpg", 400, 300, green)
        val clip = writePhoto("clip.mp4", 320, 240, blue, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        // The device's player and decoder (MediaCodec does not run here): a 3-second clip, blue for 1.5 s, then yellow.
        val yellow = Color.rgb(230, 200, 20)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0")
        val frames = listOf(blue, yellow).map { c -> Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(c) } }
        for (ms in 0..3000) ShadowMediaMetadataRetriever.addFrame(clip.path, ms * 1000L, frames[if (ms < 1500) 0 else 1])
        val collage = pick(R.id.btn_fun_grid, 3)
        val layout = collage.findViewById<CollageRelativeLayout>(R.id.collage_layout)
        val cell = Screens.views(layout, CollageVideoView::class.java).single()
        assertEquals(clip.path, cell.bitmapBean.displayName)
        assertColor(blue, cell.originalBitmap.getPixel(10, 10))
        val video = (0 until 3).single { layout.getChildAt(it) == cell }
        val (w, h) = layout.outputSize.let { ExportSize.adjustSize(it.width(), it.height()) }.let { it[0] to it[1] }
        val middles = (0 until 3).map { layout.template.getContour(it).rect }.map { (w * it.centerX()).toInt() to (h * it.centerY()).toInt() }
        Screens.tap(collage, R.id.top_save)
        Screens.settle { shadowOf(collage).peekNextStartedActivity() != null }
        val share = shadowOf(collage).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        val file = File(share.getStringExtra("share_absolute_path")!!)
        println("saved ${file.path} ${file.length()}")
        assertTrue(file.name.endsWith(".mp4"))
        // The gallery has the readable file, as a video.
        val registered = collage.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.MediaColumns.DATA),
                "mime_type = 'video/mp4'", null, null)!!.use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
        assertTrue(registered.contains(file.path))
        // 3 s at 30 frames a second; the photos stay in their cells, the video's cell plays its frames.
        val frameBytes = w.toLong() * h * 3 / 2
        assertEquals(90L, file.length() / frameBytes)
        for ((n, shown) in listOf(0 to blue, 89 to yellow)) {
            val colors = middles.map { (x, y) -> nv12(file, w, h, n, x, y) }
            assertColor(shown, colors[video])
            assertEquals(setOf(red, green), colors.filterIndexed { i, _ -> i != video }.map { c -> listOf(red, green).single { near(it, c) } }.toSet())
        }
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.unreadable"])
    fun collageOfAVideoAndPhotosOneUnreadableGivesEachCellItsOwnPicture() {
        openGl()
        val clip = writePhoto("clip2.mp4", 320, 240, blue, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0")
        val frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(blue) }
        for (ms in 0..3000) ShadowMediaMetadataRetriever.addFrame(clip.path, ms * 1000L, frame)
        // The middle one of the three is no picture: only the video and the red photo load.
        writePhoto("unreadable.jpg", 400, 300, green).writeBytes(ByteArray(64))
        val photo = writePhoto("readable.jpg", 400, 300, red)
        val collage = pick(R.id.btn_fun_grid, 3)
        val layout = collage.findViewById<CollageRelativeLayout>(R.id.collage_layout)
        // Each cell holds the item it shows: the video plays in a video cell, the photo has the other.
        assertEquals(clip.path, Screens.views(layout, CollageVideoView::class.java).single().bitmapBean.displayName)
        assertEquals(setOf(clip.path, photo.path), layout.allCollageView.map { it.bitmapBean.displayName }.toSet())
    }

    @Test
    @Config(instrumentedPackages = ["com.syneno.app", "com.kooky.collage.store"])
    fun editDownloadsAStorePackAndPlacesItsSticker() = withStore {
        writePhoto("pack.jpg", 400, 300, blue)
        val editor = pick(R.id.btn_fun_edit, 1, next = false)
        val pack = "com.syneno.plugins.sticker.gems"
        Screens.settle { StoreManager.getInstance().singleEffects.containsKey(pack) }
        Screens.tap(editor, R.id.collage_tab_sticker)
        val bar = editor.findViewById<ViewGroup>(R.id.collage_emoji_stub)
        val tabs = bar.findViewById<ViewGroup>(R.id.tab_layout).findViewById<RecyclerView>(R.id.recycler_view)
        // The pack's tab; its page offers the download.
        val at = { StickerManager.getInstance().effectIdList.indexOf(pack) }
        Screens.settle { at() >= 0 && (tabs.adapter?.itemCount ?: 0) > at() }
        tabs.scrollToPosition(at())
        Screens.idle()
        Screens.tap(tabs.findViewHolderForAdapterPosition(at())!!.itemView)
        val download = Screens.views(bar, TextView::class.java).first { it.id == R.id.btn_download && it.isShown }
        assertEquals("Free", download.text)
        Screens.tap(download)
        val stickers = { Screens.views(bar, EmojiItem::class.java).filter { it.isShown && it.itemData?.packageName == pack } }
        Screens.settle { stickers().isNotEmpty() }
        val grid = stickers().first().parent as AdapterView<*>
        grid.performItemClick(stickers().first(), grid.firstVisiblePosition, 0)
        Screens.idle()
        val saved = save(editor)
        // The pack's magenta sticker lies in the middle of the picture.
        assertColor(Color.rgb(224, 32, 160), saved.getPixel(saved.width / 2, saved.height / 2))
    }

    /** The colour at (x, y) of frame n in a file of NV12 frames, as the pass-through encoder leaves them. */
    private fun nv12(file: File, w: Int, h: Int, n: Int, x: Int, y: Int): Int = RandomAccessFile(file, "r").use { f ->
        val frame = n.toLong() * w * h * 3 / 2
        f.seek(frame + y.toLong() * w + x)
        val luma = 1.164f * (f.read() - 16)
        f.seek(frame + w.toLong() * h + y / 2 * w + x / 2 * 2)
        val u = f.read() - 128
        val v = f.read() - 128
        fun c(value: Float) = value.toInt().coerceIn(0, 255)
        Color.rgb(c(luma + 1.596f * v), c(luma - 0.813f * v - 0.391f * u), c(luma + 2.018f * u))
    }

    /** Every phone has OpenGL ES 2, which GPUImage and the video cells ask for. */
    private fun openGl() = shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })

    /** The text tab, text typed into its popup and confirmed. */
    private fun addText(editor: Activity, text: String = "Hi") {
        Screens.tap(editor, R.id.collage_tab_text)
        val popup = WindowManagerGlobal.getInstance().windowViews.last { it.findViewById<View>(R.id.edit_text) != null }
        popup.findViewById<EditText>(R.id.edit_text).setText(text)
        Screens.tap(popup.findViewById(R.id.confirm))
    }

    /** Home -> the button -> the gallery -> taps count photos (then Next): the editor it opened, loaded. */
    private fun pick(button: Int, count: Int, next: Boolean = true): Activity {
        val home = Screens.home(ArrayList())
        Screens.tap(home, button)
        val gallery = Screens.next(home)!!
        if (!next) {
            Screens.settle { cells(gallery).size >= count }
            Screens.tap(cells(gallery).first())
            return loaded(Screens.next(gallery)!!)
        }
        return pickIn(gallery, count)
    }

    private fun pickIn(gallery: Activity, count: Int): Activity {
        Screens.settle { cells(gallery).size >= count }
        cells(gallery).take(count).forEach { Screens.tap(it) }
        Screens.tap(gallery, R.id.select_next)
        return loaded(Screens.next(gallery)!!)
    }

    private fun loaded(editor: Activity): Activity {
        assertTrue(editor is CollageActivity)
        Screens.settle { !editor.findViewById<View>(R.id.progress_bar_layout).isShown }
        return editor
    }

    /** Taps Save and waits for the share screen: the picture it was handed. */
    private fun save(editor: Activity): Bitmap {
        Screens.tap(editor, R.id.top_save)
        Screens.settle { shadowOf(editor).peekNextStartedActivity() != null }
        val share = shadowOf(editor).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        val path = share.getStringExtra("share_absolute_path")!!
        val bitmap = BitmapFactory.decodeFile(path)
        println("saved $path ${bitmap.width}x${bitmap.height}")
        return bitmap
    }

    /** A finger put down on view at (x0, y0), moved slowly to (x1, y1), held and lifted, through the window. */
    private fun drag(activity: Activity, view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        fun send(action: Int, after: Long, x: Float, y: Float) {
            val event = MotionEvent.obtain(time, time + after, action, at[0] + x, at[1] + y, 0)
            activity.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0, x0, y0)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, i * 50L, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        send(MotionEvent.ACTION_MOVE, 800, x1, y1)
        send(MotionEvent.ACTION_UP, 850, x1, y1)
        Screens.idle()
    }

    /** Two fingers put down on view around (cx, cy), half apart each side, moved slowly out to halfTo, and lifted, through the window. */
    private fun pinch(activity: Activity, view: View, cx: Float, cy: Float, half: Float, halfTo: Float) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        fun send(action: Int, after: Long, gap: Float, count: Int = 2) {
            val ids = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val points = Array(count) { MotionEvent.PointerCoords().apply { x = at[0] + cx + if (it == 0) -gap else gap; y = at[1] + cy; pressure = 1f; size = 1f } }
            val event = MotionEvent.obtain(time, time + after, action, count, ids, points, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
            activity.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(MotionEvent.ACTION_DOWN, 0, half, 1)
        send(MotionEvent.ACTION_POINTER_DOWN or second, 20, half)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, 20 + i * 50L, half + (halfTo - half) * i / 10)
        send(MotionEvent.ACTION_POINTER_UP or second, 600, halfTo)
        send(MotionEvent.ACTION_UP, 650, halfTo, 1)
        Screens.idle()
    }

    private fun near(a: Int, b: Int) =
        Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40 && Math.abs(Color.blue(a) - Color.blue(b)) < 40

    private fun assertColor(expected: Int, actual: Int) =
        assertTrue("expected %08x, was %08x".format(expected, actual), near(expected, actual))

    private fun has(bitmap: Bitmap, color: Int) = pixelsNear(bitmap, color) > 0

    private fun pixelsNear(bitmap: Bitmap, color: Int = Color.WHITE): Int {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels.count { near(color, it) }
    }

    /** The bounds, as fractions of the picture, of the pixels that are not near color, the edges' hundredth (the frame) left out. */
    private fun changed(bitmap: Bitmap, color: Int): RectF {
        val (w, h) = bitmap.width to bitmap.height
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val found = pixels.indices.filter { it % w in w / 100 until w - w / 100 && it / w in h / 100 until h - h / 100 && !near(color, pixels[it]) }
        return RectF(found.minOf { it % w } / w.toFloat(), found.minOf { it / w } / h.toFloat(),
                found.maxOf { it % w } / w.toFloat(), found.maxOf { it / w } / h.toFloat())
    }

    /** The thumbnails shown in the gallery's grid. */
    private fun cells(activity: Activity) =
        Screens.views(activity.window.decorView, GalleryCellItem::class.java).filter { it.isShown && it.data != null }

    /** A JPEG in the device's Pictures folder, inserted into the media store as the camera app would. */
    private fun writePhoto(name: String, width: Int, height: Int, color: Int, table: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI): File {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Test")
        dir.mkdirs()
        val file = File(dir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        app.contentResolver.insert(table, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, if (table == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) "image/jpeg" else "video/mp4")
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.MediaColumns.SIZE, file.length())
            put(MediaStore.MediaColumns.WIDTH, width)
            put(MediaStore.MediaColumns.HEIGHT, height)
        })
        return file
    }
}
