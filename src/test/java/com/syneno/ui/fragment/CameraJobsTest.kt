package com.syneno.ui.fragment

import com.syneno.function.billing.PlayStore.setPaid
import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.app.NotificationManager
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.media.FaceDetector
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.impl.TagBundle
import androidx.core.content.FileProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.firebase.ui.auth.ui.email.EmailActivity
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.android.billing.compat.internal.PurchaseCache
import com.android.billingclient.api.BillingClient
import com.kooky.DeviceStart
import com.kooky.R
import com.kooky.Screens
import com.kooky.withStore
import com.syneno.function.camera.PhotoCaptureHelper
import com.syneno.function.camera.widget.CameraFilterView
import com.syneno.ui.view.CustomNumSeekBar
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import com.syneno.function.collage.ui.CollageActivity
import com.syneno.function.ar.ui.HoroscopeInfoActivity
import com.syneno.function.ar.ui.BabyResultActivity
import com.syneno.function.ar.ui.HoroscopeReportActivity
import com.syneno.function.ar.ui.PersonReportInfoActivity
import com.syneno.function.ar.ui.PersonReportResultActivity
import com.syneno.function.ar.ui.PredictBabyActivity
import com.syneno.function.ar.ui.PredictFutureActivity
import com.syneno.function.ar.ui.PredictFutureResultActivity
import com.syneno.function.edit.ui.PlaceSignsActivity
import com.syneno.function.edit.ui.SignView
import com.syneno.service.MyService
import com.syneno.ui.activity.AgeResultActivity
import com.syneno.ui.activity.CameraActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubserver.ConstellationServer
import org.opencv.android.Utils
import org.opencv.core.Mat
import unnamed.Box
import unnamed.ColorTriplet
import unnamed.FaceStasmTracker
import unnamed.ImageFilter
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.syneno.function.camera.ARAdapter
import com.android.absbase.utils.SharedPrefs
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Jobs 9-14 from the program's start: the home screen's camera button and cards open the camera,
 * the system camera app (there is no camera device) takes the photo, and the job's result screen
 * opens with it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceStart::class], instrumentedPackages = ["com.syneno.app"])
class CameraJobsTest {
    private var server: ConstellationServer? = null

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
        // Each test is a new install: the splash sees a first open (the stores outlive a test here).
        SharedPrefs.FACTORY.getDefault().putLong2("kfoat_dkfkef", 0L)
        // Every device has OpenGL ES 2, which the preview's GPUImage asks for.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        // The device's camera app, which answers ACTION_IMAGE_CAPTURE.
        val cameraApp = ComponentName("com.android.camera2", "com.android.camera.CaptureActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(cameraApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(cameraApp,
                IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory("android.intent.category.DEFAULT") })
    }

    @Test
    fun cameraButtonTakesAPhotoWithTheCameraAppAndOpensTheEditor() {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_camera)
        val camera = Screens.next(home)!!
        assertControlsOnScreen(camera)
        val photo = takePhoto(camera, Color.rgb(200, 150, 120))
        shadowOf(home).receiveResult(camera.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        val editor = shadowOf(home).nextStartedActivity
        assertEquals(CollageActivity::class.java.name, editor.component!!.className)
        assertEquals(photo, editor.getParcelableArrayListExtra<com.syneno.bean.BitmapBean>("images")!![0].uri!!.path)
    }

    /** On a 360x640dp screen too, the camera's bars and buttons are on the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun cameraControlsAreOnASmallScreen() {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_camera)
        assertControlsOnScreen(Screens.next(home)!!)
    }

    /** Camera -> a filter tapped in the filter bar goes on the preview, and its strength slider keeps it there. */
    @Test
    fun cameraFilterStrengthSliderKeepsThePickedFilter() {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_camera)
        val camera = Screens.next(home)!!
        val list = camera.findViewById<AdapterView<*>>(R.id.filter_list_view)
        list.performItemClick(list.getChildAt(1), 1, 1)
        Screens.idle()
        val preview = camera.findViewById<GPUImageView>(R.id.camera_gpu_image)
        val picked = preview.filter
        assertTrue(picked.javaClass != GPUImageFilter::class.java)
        val bar = camera.findViewById<CameraFilterView>(R.id.camera_filter_view)
        bar.findViewById<CustomNumSeekBar>(R.id.camera_seek_bar).setProgress(30)
        // The slider's change is handed to the bar's processing thread, which sets the preview's filter.
        shadowOf(ReflectionHelpers.getField<android.os.Handler>(bar, "workerHandler").looper).idle()
        assertSame(picked, preview.filter)
    }

    /**
     * Camera -> the AR bar lists the store's masks (not its background photos); a tapped free mask
     * is downloaded and selected, and its parts are drawn on the face of the camera's next frame
     * over the preview; Original takes them off.
     */
    @Test
    fun cameraArBarDrawsATappedMaskOnTheFace() = withStore {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_camera)
        val camera = Screens.next(home)!! as FragmentActivity
        val bar = camera.findViewById<RecyclerView>(R.id.ar_recycler)
        val masks = { (bar.adapter as ARAdapter).getData().map { it.title } }
        val cat = "com.syneno.plugins.ar.cat"
        Screens.settle { cat in masks() }
        assertEquals(listOf(cat), masks())
        touch(bar.getChildAt(0))
        val fragment = camera.supportFragmentManager.findFragmentByTag("camera_tag") as CameraFragment
        Screens.settle { fragment.arEffect?.title == cat }
        assertEquals(View.VISIBLE, bar.getChildAt(0).findViewById<View>(R.id.view_border).visibility)
        // There is no camera device: its analyser gets a frame with a face (the aging's child template) as the camera hands it one.
        val face = camera.assets.open("face/face01.jpg").use { BitmapFactory.decodeStream(it) }
        val analysis = fragment.imageAnalysis
        ReflectionHelpers.getField<Executor>(analysis, "mSubscribedAnalyzerExecutor").execute {
            ReflectionHelpers.getField<ImageAnalysis.Analyzer>(analysis, "mSubscribedAnalyzer").analyze(frame(face))
        }
        // The preview shows the frame in the view finder; the mask's layer is drawn over it.
        val preview = Bitmap.createScaledBitmap(face, fragment.viewFinder.width, fragment.viewFinder.height, true)
        val shown = { preview.copy(Bitmap.Config.ARGB_8888, true).also { fragment.gestureLayout.draw(Canvas(it)) } }
        val ears = listOf(Color.rgb(240, 130, 30), Color.rgb(150, 60, 200))
        val nose = Color.rgb(250, 80, 160)
        Screens.settle { (ears + nose).all { centre(shown(), it) != null } }
        // The nose on the face, which still shows beside it; the ears above it, left and right.
        val screen = shown()
        val (noseAt, left, right) = listOf(nose, ears[0], ears[1]).map { centre(screen, it)!! }
        val skin = face.getPixel(80, 180)
        assertTrue("$noseAt", near(preview.getPixel(noseAt.x, noseAt.y), skin, 30) &&
                near(screen.getPixel(80 * screen.width / face.width, 180 * screen.height / face.height), skin, 30))
        assertTrue("$left $right $noseAt", left.x < noseAt.x && noseAt.x < right.x && left.y < noseAt.y && right.y < noseAt.y)
        touch(camera.findViewById(R.id.iv_original))
        assertTrue((ears + nose).all { centre(shown(), it) == null })
    }

    /** A landscape frame of 1280 x 720 keeps its shape when it is shrunk for the detection: the face in it is found. */
    @Test
    fun cameraFindsTheFaceInALandscapeFrame() {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_camera)
        val camera = Screens.next(home)!!
        val face = camera.assets.open("face/face01.jpg").use { BitmapFactory.decodeStream(it) }
        val landscape = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)
        Canvas(landscape).apply { drawColor(face.getPixel(0, 0)); drawBitmap(Bitmap.createScaledBitmap(face, 540, 720, true), 370f, 0f, null) }
        val frame = Mat()
        Utils.bitmapToMat(landscape, frame)
        FaceStasmTracker.setPaused(false)
        assertTrue(FaceStasmTracker.detect(frame, 1280, 720, 1f))
        assertTrue(FaceStasmTracker.getLandmarks()!![56].x in 370..910)
        frame.release()
    }

    @Test
    fun cameraAnalyserLetsGoOfAFrameItCannotTurnIntoAPicture() {
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.btn_fun_camera)
        val camera = Screens.next(home)!! as FragmentActivity
        val fragment = camera.supportFragmentManager.findFragmentByTag("camera_tag") as CameraFragment
        // An RGBA frame, which the analyser's YUV conversion does not take: the camera hands on the next frame only once it is closed.
        val closed = CountDownLatch(1)
        val rgba = object : ImageProxy by frame(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) {
            override fun getFormat() = PixelFormat.RGBA_8888
            override fun close() = closed.countDown()
        }
        Screens.settle { ReflectionHelpers.getField<ImageAnalysis?>(fragment, "imageAnalysis") != null }
        val analysis = fragment.imageAnalysis
        ReflectionHelpers.getField<Executor>(analysis, "mSubscribedAnalyzerExecutor").execute {
            ReflectionHelpers.getField<ImageAnalysis.Analyzer>(analysis, "mSubscribedAnalyzer").analyze(rgba)
        }
        assertTrue(closed.await(10, TimeUnit.SECONDS))
    }

    /** Each control the camera screen binds lies whole in the window, with room to be tapped. */
    private fun assertControlsOnScreen(camera: Activity) {
        val window = camera.window.decorView
        for (id in listOf(R.id.iv_original, R.id.ar_tab_layout, R.id.ar_viewpager, R.id.rl_filter_select, R.id.filter_list_view,
                R.id.camera_take_picture, R.id.ll_switch, R.id.ll_album, R.id.ll_back)) {
            val view = camera.findViewById<View>(id)
            val at = IntArray(2)
            view.getLocationInWindow(at)
            val rect = Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
            assertTrue(camera.resources.getResourceEntryName(id) + " $rect", view.isShown && !rect.isEmpty &&
                    Rect(0, 0, window.width, window.height).contains(rect))
        }
    }

    /** A finger's tap at the middle of the view, through the window as the screen hands it on. */
    private fun touch(view: View) {
        val at = IntArray(2)
        view.getLocationInWindow(at)
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = android.os.SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y, 0))
        }
        Screens.idle()
    }

    /** The middle of the pixels of this colour in the picture, or null when there are none. */
    private fun centre(picture: Bitmap, color: Int): Point? {
        var x = 0L; var y = 0L; var n = 0
        for (j in 0 until picture.height) for (i in 0 until picture.width) if (near(picture.getPixel(i, j), color, 10)) {
            x += i; y += j; n++
        }
        return if (n == 0) null else Point((x / n).toInt(), (y / n).toInt())
    }

    private fun near(a: Int, b: Int, by: Int) =
            Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < by

    /** The picture as a camera frame: YUV 4:2:0, one plane each, upright. */
    private fun frame(picture: Bitmap): ImageProxy {
        val w = picture.width
        val h = picture.height
        val planes = arrayOf(ByteArray(w * h), ByteArray(w * h / 4), ByteArray(w * h / 4))
        for (j in 0 until h) for (i in 0 until w) {
            val c = picture.getPixel(i, j)
            val (r, g, b) = Triple(Color.red(c), Color.green(c), Color.blue(c))
            planes[0][j * w + i] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
            if (i % 2 == 0 && j % 2 == 0) {
                planes[1][j / 2 * (w / 2) + i / 2] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
                planes[2][j / 2 * (w / 2) + i / 2] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
            }
        }
        val info = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0L, 0, Matrix(), 0)
        return object : ImageProxy {
            override fun close() {}
            override fun getCropRect() = Rect(0, 0, w, h)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = w
            override fun getHeight() = h
            override fun getPlanes() = planes.mapIndexed { k, bytes -> object : ImageProxy.PlaneProxy {
                override fun getRowStride() = if (k == 0) w else w / 2
                override fun getPixelStride() = 1
                override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
            } }.toTypedArray<ImageProxy.PlaneProxy>()
            override fun getImageInfo() = info
            override fun getImage() = null
        }
    }

    /** The file provider's folders and the paid state outlive a test (DeviceStart lets go of the rest at the next start); the server is stopped. */
    @After
    fun tearDown() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        PurchaseCache.saveHistory(BillingClient.SkuType.SUBS, emptyList())
        server?.stop()
        System.clearProperty("kooky.constellation.endpoint")
    }

    /** The horoscope service: the local replacement, reached through the app's endpoint setting. */
    private fun startServer() {
        server = ConstellationServer.start(File("stubs/stubserver/constellation.json"))
        System.setProperty("kooky.constellation.endpoint", server!!.endpoint())
    }

    @Test
    fun futureBabyTakesBothParentsAndShowsABundledBaby() {
        val home = Screens.home(ArrayList())
        tapCard(home, R.string.future_baby_title)
        val camera = Screens.next(home)!!
        takePhoto(camera, Color.rgb(210, 160, 130))
        val parents = Screens.next(camera)!!
        assertTrue(parents is PredictBabyActivity)
        for ((button, color) in listOf(R.id.iv_dad to Color.rgb(190, 140, 110), R.id.iv_mon to Color.rgb(235, 190, 170))) {
            Screens.tap(parents, button)
            val parentCamera = Screens.next(parents)!!
            // The camera covers the parents' screen, which stops it (that clears its open-picker flag).
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(parents)
            takePhoto(parentCamera, color)
            assertTrue(parentCamera.isFinishing)
            shadowOf(parents).receiveResult(parentCamera.intent, shadowOf(parentCamera).resultCode,
                    shadowOf(parentCamera).resultIntent)
        }
        waitFor { parents.findViewById<ImageView>(R.id.iv_mon).drawable != null }
        assertFalse(parents.isFinishing)
        // Done finds both faces and opens the result with one of the bundled babies.
        Screens.tap(parents, R.id.done)
        val result = nextScreen(parents, BabyResultActivity::class.java)
        val babyRes = result.intent.getIntExtra("baby", 0)
        assertTrue(babyRes in listOf(R.drawable.baby_01, R.drawable.baby_02, R.drawable.baby_03, R.drawable.baby_04, R.drawable.baby_05, R.drawable.baby_06))
        val shown = (result.findViewById<ImageView>(R.id.baby_result_baby).drawable as BitmapDrawable).bitmap
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(result.resources, babyRes)))
    }

    @Test
    fun horoscopeCardSignsInAndShowsTheReportFromTheServer() {
        startServer()
        val home = Screens.home(ArrayList())
        tapCard(home, R.string.horoscope_title)
        signIn(Screens.next(home)!!)
        val camera = Screens.next(home)!!
        assertTrue(camera is CameraActivity)
        takePhoto(camera, Color.rgb(210, 160, 130))
        val report = nextScreen(camera, HoroscopeReportActivity::class.java)
        assertTrue(report is HoroscopeReportActivity)
        assertTrue(Screens.texts(report).toString(), Screens.texts(report).any { it.startsWith("Today, ") })
    }

    @Test
    fun horoscopeReminderOpensTheReportOfTheStoredBirthdaysSign() {
        startServer()
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.iv_user)
        val account = Screens.next(home)!!
        signIn(account)
        // The account page's form stores the birthday: 1990/5/17 is a Taurus.
        Screens.tap(account, R.id.ll_birday_number)
        pickDate(1990, 5, 17)
        Screens.tap(account, R.id.user_info_continue)
        Robolectric.buildService(MyService::class.java, Intent("intent_alarm_service").setPackage(home.packageName)
                .putExtra("notification", "day")).create().startCommand(0, 1)
        val notifications = shadowOf(home.getSystemService(NotificationManager::class.java))
        waitFor { notifications.allNotifications.isNotEmpty() }
        val info = Screens.open(shadowOf(notifications.allNotifications.single().contentIntent).savedIntent)
        assertTrue(info is HoroscopeInfoActivity)
        val camera = Screens.next(info)!!
        takePhoto(camera, Color.rgb(210, 160, 130))
        val report = nextScreen(camera, HoroscopeReportActivity::class.java)
        assertTrue(Screens.texts(report).toString(), Screens.texts(report).any { it.startsWith("Today, Taurus") })
    }

    @Test
    fun horoscopeWithoutAServerAnswerShowsTheNetworkError() {
        val home = Screens.home(ArrayList())
        tapCard(home, R.string.horoscope_title)
        signIn(Screens.next(home)!!)
        val camera = Screens.next(home)!!
        takePhoto(camera, Color.rgb(210, 160, 130))
        waitFor { camera.findViewById<View>(R.id.camera_network_error).visibility == View.VISIBLE }
        assertFalse(shadowOf(camera).peekNextStartedActivity()?.component?.className == HoroscopeReportActivity::class.java.name)
    }

    @Test
    @Config(shadows = [DeviceFaceDetector::class])
    fun agingCardPlacesTheFaceMarksAndShowsTheAgedFaces() {
        val home = Screens.home(ArrayList())
        tapCard(home, R.string.entrance_aging)
        val camera = Screens.next(home)!!
        takePhoto(camera, Color.rgb(210, 160, 130))
        val marks = nextScreen(camera, PlaceSignsActivity::class.java) as PlaceSignsActivity
        waitFor { marks.findViewById<View>(R.id.tvNext).visibility == View.VISIBLE }
        val face = marks.signLayout.transform
        assertTrue(face.leftEye.x < face.rightEye.x && face.rightEye.y < face.mouth.y && face.mouth.y < face.chin.y)
        val signs = (0 until marks.signLayout.childCount).map { marks.signLayout.getChildAt(it) as SignView }
        assertTrue(signs.all { it.right > it.left })
        // Dragging the chin mark 30 px down moves the chin alone.
        val mouth = Point(face.mouth)
        val chin = Point(face.chin)
        val mark = Rect()
        val chinSign = signs.first { it.type == SignView.MarkerType.CHIN }
        chinSign.getHitRect(mark)
        val at = IntArray(2)
        marks.signLayout.getLocationOnScreen(at)
        val down = android.os.SystemClock.uptimeMillis()
        for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 30, MotionEvent.ACTION_UP to 30)) {
            chinSign.dispatchTouchEvent(MotionEvent.obtain(down, down, action, mark.exactCenterX(), mark.exactCenterY() + at[1] + dy, 0))
        }
        Screens.idle()
        val moved = marks.signLayout.transform
        assertEquals(listOf(mouth, Point(chin.x, chin.y + 30)), listOf(moved.mouth, moved.chin))
        // Next: the results screen shows the 70 face at once, then the child and the 50 when picked (paid: unblurred).
        setPaid()
        Screens.tap(marks, R.id.tvNext)
        val result = nextScreen(marks, AgeResultActivity::class.java)
        val source = BitmapFactory.decodeFile(result.intent.getStringExtra("extra_bitmap_path"))
        val list = result.findViewById<AdapterView<*>>(R.id.age_listview)
        val shown = ArrayList<Bitmap>()
        for (item in listOf(3, 1, 2)) {
            if (item != 3) list.performItemClick(list.getChildAt(item), item, item.toLong())
            waitFor {
                val image = (result.findViewById<ImageView>(R.id.iv_result).drawable as? BitmapDrawable)?.bitmap
                image != null && image !in shown && !image.sameAs(source) && result.findViewById<View>(R.id.rl_loading).visibility == View.GONE
            }
            shown.add((result.findViewById<ImageView>(R.id.iv_result).drawable as BitmapDrawable).bitmap)
        }
        // Save once the system has cleared the cache (the warped 50 face gone): the overlay ends, the controls come back.
        result.cacheDir.listFiles()!!.filter { it.name.matches(Regex("[0-9a-f-]{36}")) }.forEach { it.delete() }
        Screens.tap(result, R.id.tv_save)
        waitFor { result.findViewById<View>(R.id.rl_loading).visibility == View.GONE && result.findViewById<View>(R.id.rl_top).visibility == View.VISIBLE }
    }

    @Test
    fun agingTintStopsAtBlackOnADarkPixel() {
        // As drawFeature tints a wrinkle: the target is 100 below the sampled lightness, on a near-black pixel.
        val filter = ImageFilter(Bitmap.createBitmap(intArrayOf(Color.rgb(20, 20, 20)), 1, 1, Bitmap.Config.ARGB_8888))
        filter.useCachedCenter = true
        filter.centerX = 100
        filter.centerY = 100
        filter.colorize(ColorTriplet(200, 100, 100), ColorTriplet(200, 100, 100), 1f, 0, 0)
        assertEquals(Color.BLACK, filter.toBitmap().getPixel(0, 0))
    }

    @Test
    fun agingColourSampleStopsAtTheEdgeOfTheHalfSizeFace() {
        // The face is sampled at half size: a box from (1, 1) to the edge runs from 0.5 to 10 there, which rounds past it.
        val filter = ImageFilter(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(210, 160, 130)) }, 0.5f)
        val colour = filter.medianColor(Box(1f, 1f, 19f, 19f))
        assertEquals(listOf(210, 160, 130), listOf(colour.r, colour.g, colour.b))
    }

    @Test
    fun agingLevelsStopAtTheEdgeOfTheHalfSizeFace() {
        // Grey 50 on the left half and 200 on the right, levelled over a box from (1, 1) to the edge: black and white.
        val face = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 200, 200)) }
        Canvas(face).drawRect(0f, 0f, 10f, 20f, Paint().apply { color = Color.rgb(50, 50, 50) })
        val filter = ImageFilter(face, 0.5f)
        filter.autoLevels(Box(1f, 1f, 19f, 19f))
        val levelled = filter.toBitmap()
        assertEquals(listOf(Color.BLACK, Color.WHITE), listOf(levelled.getPixel(0, 0), levelled.getPixel(9, 0)))
    }

    @Test
    fun futurePredictorTakesAPhotoAndABirthdayAndShowsTheReport() {
        val home = Screens.home(ArrayList())
        tapCard(home, R.string.predict_future_title)
        val camera = Screens.next(home)!!
        takePhoto(camera, Color.rgb(210, 160, 130))
        val birthday = nextScreen(camera, PredictFutureActivity::class.java)
        Screens.tap(birthday, R.id.predict_future_date_mon)
        pickDate(null, 5, 17)
        setPaid()
        Screens.tap(birthday, R.id.rl_predict_future_next)
        val report = nextScreen(birthday, PredictFutureResultActivity::class.java)
        waitFor { report.findViewById<ImageView>(R.id.predict_future_result_iv).drawable != null }
        // The report image holds all five cards: the last one (824-934dp) is drawn over the background.
        val image = (report.findViewById<ImageView>(R.id.predict_future_result_iv).drawable as BitmapDrawable).bitmap
        val dp = report.resources.displayMetrics.density
        assertTrue(image.height >= 934 * dp)
        assertTrue(image.getPixel((10 * dp).toInt(), (880 * dp).toInt()) != image.getPixel((60 * dp).toInt(), (880 * dp).toInt()))
        assertEquals("05/17", report.findViewById<TextView>(R.id.tv_month).text.toString() + "/" +
                report.findViewById<TextView>(R.id.tv_day).text)
        // It is shown at the screen's width, in its own proportions.
        val shown = report.findViewById<ImageView>(R.id.predict_future_result_iv)
        assertEquals(report.window.decorView.width, shown.width)
        assertEquals(shown.width * image.height / image.width.toFloat(), shown.height.toFloat(), 1f)
    }

    @Test
    fun personalReportFromTheAccountPageShowsTheReport() {
        startServer()
        val home = Screens.home(ArrayList())
        Screens.tap(home, R.id.iv_user)
        val account = Screens.next(home)!!
        signIn(account)
        Screens.tap(account, R.id.ll_future_entrence)
        Screens.tap(account, R.id.use_camera)
        // The guide's camera is started after the sign-in screens.
        val camera = Screens.open(generateSequence { shadowOf(account).nextStartedActivity }
                .first { it.component?.className == CameraActivity::class.java.name })
        takePhoto(camera, Color.rgb(210, 160, 130))
        val info = nextScreen(camera, PersonReportInfoActivity::class.java)
        // The form is shown with neither the loading frame nor the network error over it.
        assertFalse(info.findViewById<View>(R.id.rl_loading_layout).isShown || info.findViewById<View>(R.id.person_report_network_error).isShown)
        info.findViewById<EditText>(R.id.ed_info_name).setText("Ann")
        info.findViewById<EditText>(R.id.ed_info_town).setText("Lyon")
        Screens.tap(info, R.id.tv_info_birthday)
        pickDate(1990, 5, 17)
        // The first tap on the country asks for the location; the next opens the list.
        Screens.tap(info, R.id.tv_info_country)
        Screens.tap(info, R.id.tv_info_country)
        pickInPopup(R.id.ok)
        Screens.tap(info, R.id.tv_show)
        val result = nextScreen(info, PersonReportResultActivity::class.java)
        assertTrue(Screens.texts(result).toString(), Screens.texts(result).any { it.endsWith(" Taurus") })
    }

    @Test
    fun futurePredictorHandsOnTheDayShownAfterAMonthIsPickedFromTheGrid() {
        val home = Screens.home(ArrayList())
        tapCard(home, R.string.predict_future_title)
        val camera = Screens.next(home)!!
        takePhoto(camera, Color.rgb(210, 160, 130))
        val birthday = nextScreen(camera, PredictFutureActivity::class.java)
        // Day 5 from the day grid, then February from the month grid, which shows day 1 again.
        for ((grid, item) in listOf(R.id.recycler_day_view to 4, R.id.recycler_mon_view to 1)) {
            val holder = birthday.findViewById<RecyclerView>(grid).findViewHolderForAdapterPosition(item)!!
            Screens.tap(holder.itemView.findViewById(R.id.item_layout))
        }
        assertEquals("1", birthday.findViewById<TextView>(R.id.predict_future_date_day).text.toString())
        setPaid()
        Screens.tap(birthday, R.id.rl_predict_future_next)
        val report = nextScreen(birthday, PredictFutureResultActivity::class.java)
        assertEquals("1", report.intent.getStringExtra("KEY_DAY"))
    }

    /** Signs in with an e-mail address through the sign-in stand-in's own screens. */
    private fun signIn(login: Activity) {
        val pickerIntent = shadowOf(login).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AuthMethodPickerActivity::class.java, pickerIntent.intent).setup().get()
        picker.findViewById<TextView>(R.id.btn_email_sign_in).performClick()
        val emailIntent = shadowOf(picker).nextStartedActivityForResult
        val email = Robolectric.buildActivity(EmailActivity::class.java, emailIntent.intent).setup().get()
        email.findViewById<EditText>(android.R.id.text1).setText("a@b.c")
        email.findViewById<TextView>(android.R.id.button1).performClick()
        shadowOf(picker).receiveResult(emailIntent.intent, Activity.RESULT_OK, shadowOf(email).resultIntent)
        shadowOf(login).receiveResult(pickerIntent.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Screens.idle()
    }

    /** Swipes the home pager to the card with this title and taps its button. */
    private fun tapCard(home: Activity, title: Int) {
        val pager = home.findViewById<ViewPager>(R.id.fun_view_pager)
        val text = home.getString(title)
        for (page in 0 until pager.adapter!!.count) {
            pager.currentItem = page
            Screens.idle()
            for (i in 0 until pager.childCount) {
                val card = pager.getChildAt(i)
                if (card.findViewById<TextView>(R.id.card_dest)?.text?.toString() == text) {
                    Screens.tap(card.findViewById(R.id.card_btn))
                    return
                }
            }
        }
        throw AssertionError("no card $text")
    }

    /** Turns the shown birthday popup's wheels to this date as a finger does, and taps OK. */
    private fun pickDate(year: Int?, month: Int, day: Int) {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        if (year != null) spin(popup.findViewById(R.id.pick_first), year - 2000)
        spin(popup.findViewById(R.id.pick_second), month - 1)
        spin(popup.findViewById(R.id.pick_third), day - 1)
        pickInPopup(R.id.ok)
    }

    /** Drags the wheel by this many items (up for more), lets it settle and draws the frame that reports the pick. */
    private fun spin(wheel: View, items: Int) {
        val step = 50 * wheel.resources.displayMetrics.density
        val down = android.os.SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 500f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 10f, 500f - items * step, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 10f, 500f - items * step, 0))
        Screens.idle()
        wheel.computeScroll()
    }

    /** Taps the button of the popup shown last (its pickers keep their first values). */
    private fun pickInPopup(button: Int) {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        assertTrue(popup.isShowing)
        Screens.tap(popup.contentView.findViewById(button))
    }

    /** Waits until the screen has started an activity of this type, and opens it. */
    private fun nextScreen(from: Activity, type: Class<out Activity>): Activity {
        waitFor { shadowOf(from).peekNextStartedActivity()?.component?.className == type.name }
        return Screens.next(from)!!
    }

    /** Lets the main looper and the background work run until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 100) {
            if (condition()) return
            Thread.sleep(100)
            Screens.idle()
        }
        throw AssertionError("timed out")
    }

    /** Taps the shutter; the camera app writes a JPEG to the asked output and answers OK. Returns the photo's path. */
    private fun takePhoto(camera: Activity, color: Int): String {
        touch(camera.findViewById(R.id.camera_take_picture))
        val request = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val path = PhotoCaptureHelper.getLastPhotoPath()!!
        // The camera app writes the file behind the asked output (Robolectric's provider hands out no descriptors).
        assertEquals(File(path).name, output.lastPathSegment)
        File(path).outputStream().use { writeFace(it, color) }
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, null)
        Screens.idle()
        return path
    }

    /** A selfie-like JPEG: a skin-coloured oval with eyes and a mouth on a plain background. */
    private fun writeFace(out: OutputStream, skin: Int) {
        val bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(60, 90, 140))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = skin
        canvas.drawOval(100f, 120f, 380f, 520f, paint)
        paint.color = Color.BLACK
        canvas.drawCircle(190f, 280f, 18f, paint)
        canvas.drawCircle(290f, 280f, 18f, paint)
        paint.color = Color.rgb(170, 40, 50)
        canvas.drawOval(190f, 420f, 290f, 450f, paint)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
    }

    /**
     * The device's face detector (native, which Robolectric leaves out): finds the eyes as the two
     * darkest areas left and right of the picture's middle.
     */
    @Implements(FaceDetector::class)
    class DeviceFaceDetector {
        @RealObject
        private lateinit var detector: FaceDetector

        @Implementation
        fun findFaces(bitmap: Bitmap, faces: Array<FaceDetector.Face?>): Int {
            val eyes = Array(2) { FloatArray(3) }
            for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
                val c = bitmap.getPixel(x, y)
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 120) {
                    val eye = eyes[if (x < bitmap.width / 2) 0 else 1]
                    eye[0] += x.toFloat(); eye[1] += y.toFloat(); eye[2]++
                }
            }
            if (eyes[0][2] == 0f || eyes[1][2] == 0f) return 0
            val lx = eyes[0][0] / eyes[0][2]; val rx = eyes[1][0] / eyes[1][2]
            val face = ReflectionHelpers.callConstructor(FaceDetector.Face::class.java,
                    ClassParameter.from(FaceDetector::class.java, detector))
            ReflectionHelpers.setField(face, "mConfidence", 0.9f)
            ReflectionHelpers.setField(face, "mMidPointX", (lx + rx) / 2)
            ReflectionHelpers.setField(face, "mMidPointY", (eyes[0][1] / eyes[0][2] + eyes[1][1] / eyes[1][2]) / 2)
            ReflectionHelpers.setField(face, "mEyesDist", rx - lx)
            faces[0] = face
            return 1
        }
    }
}
