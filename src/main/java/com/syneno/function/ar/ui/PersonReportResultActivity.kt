/*
 * Shows a horoscope result screen built from intent extras and from two objects handed over
 * through ExpiringCache, and lets the user save and share a snapshot of it. onCreate reads the
 * extras, loadPredictResult fills rich and happiness, and initView binds the views, draws a Play
 * Store QR code, captures the content layout into capturedBitmap and then hides the QR code and
 * big icon on screen. A share click writes that snapshot to a media file, waits for the media
 * scan, caches a resized copy on AppApplication and opens ShareActivity. The avatar reaches the
 * main thread through ImageLoadHandler, either as a local file path or as a downloaded bitmap. A
 * ShareContinueEvent for this scene that targets MainActivity or LoginActivity closes the screen.
 */
package com.syneno.function.ar.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.getResDrawable
import com.android.account.LoginActivity
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.kooky.R
import com.syneno.app.AppApplication
import com.syneno.app.Base2Activity
import com.syneno.function.ExpiringCache
import com.syneno.function.location.PredictManager
import com.syneno.function.billing.Billing
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.gallery.common.RadiusImageView
import com.syneno.function.http.bean.ConstellationBean
import com.syneno.function.share.ui.ShareActivity
import com.syneno.ui.activity.MainActivity
import com.syneno.ui.fragment.FaceDetectBean
import com.syneno.media.BitmapSaver
import com.syneno.utils.EventTracker
import com.syneno.utils.LocalFileUtils
import com.syneno.utils.MediaStoreHelper
import com.syneno.utils.NotchHelper
import com.syneno.utils.ZodiacHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppHelper
import unnamed.Analytics
import unnamed.BackgroundExecutor
import unnamed.BitmapUtils
import unnamed.HoroscopePagerAdapter
import unnamed.SharedPrefsManager
import unnamed.ShareContinueEvent
import java.io.File
import java.util.ArrayList
import java.util.EnumMap
import java.util.HashMap

class PersonReportResultActivity : Base2Activity(), View.OnClickListener {
    private val layoutRoot by lazy { findViewById<ViewGroup>(R.id.person_report_result_layout) }
    private val mainLayout by lazy { findViewById<ViewGroup>(R.id.predict_future_result_content) }
    private val qrCodeLayout by lazy { findViewById<ViewGroup>(R.id.rl_qrcode) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }
    private val richText by lazy { findViewById<TextView>(R.id.tv_rich) }
    private val happinessText by lazy { findViewById<TextView>(R.id.tv_happiness) }
    private val headView by lazy { findViewById<ImageView>(R.id.iv_head) }
    private val vipIcon by lazy { findViewById<ImageView>(R.id.iv_vip_icon) }
    private val userNameText by lazy { findViewById<TextView>(R.id.tv_user_name) }
    private val smallHoroscopeIcon by lazy { findViewById<ImageView>(R.id.iv_small_horoscope_icon) }
    private val bigHoroscopeIcon by lazy { findViewById<ImageView>(R.id.iv_big_horoscope_icon) }
    private val bigHoroscopeIconBg by lazy { findViewById<ImageView>(R.id.iv_big_horoscope_icon_bg) }
    private val horoscopeKeywordText by lazy { findViewById<TextView>(R.id.tv_horoscope_keyword) }
    private val horoscopeDescText by lazy { findViewById<TextView>(R.id.tv_horoscope_desc) }
    private val backIcon by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val homeIcon by lazy { findViewById<ImageView>(R.id.iv_home) }
    private val qrcodeImage by lazy { findViewById<RadiusImageView>(R.id.iv_qrcode) }
    private val shareButton by lazy { findViewById<View>(R.id.person_report_share) }
    private var faceDetectBean: FaceDetectBean? = null
    private var capturedBitmap: Bitmap? = null
    /**
     * Beans keyed by their scope. Only the bean under key 1 reaches the pager, so a bean with any
     * other scope leaves the pager empty.
     */
    private var constellationBeans = HashMap<Int, ConstellationBean>()
    private var day = ""
    private var month = ""
    private var rich = ""
    private var happiness = ""
    private var horoscope = ""
    /**
     * Rebuilt on every share from the media uri plus the current time in milliseconds, so repeated
     * shares of the same file get distinct values.
     */
    private var sharePath = ""
    /**
     * Created at the end of initView and cleared in onDestroy. Head-image messages sent while it
     * is null are dropped.
     */
    private var imageHandler: Handler? = null

    companion object Launcher {

        /**
         * keyExtra and keyBeans are not data but keys into ExpiringCache, and onCreate looks them
         * up there. A null context starts nothing. onCreate asserts that day, month and horoscope
         * are non-null, and a missing value throws there.
         */
        fun start(context: Context?, keyExtra: String, keyBeans: String, day: String, month: String, horoscope: String, scene: String) {
            context ?: return
            val intent = Intent(context, PersonReportResultActivity::class.java)
            // FLAG_ACTIVITY_NO_USER_ACTION keeps the activity being paused from receiving
            // onUserLeaveHint for this launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra("KEY_FACE_EXTRA", keyExtra)
            intent.putExtra("KEY_CONSTELLATION_BEAN", keyBeans)
            intent.putExtra("KEY_Scene_EXTRA", scene)
            intent.putExtra("KEY_DAY_EXTRA", day)
            intent.putExtra("KEY_MONTH_EXTRA", month)
            intent.putExtra("KEY_HOROSCOPE_EXTRA", horoscope)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        NotchHelper.instance.setTranslucentBars(window)
        setContentView(R.layout.activity_person_report_result)
        val key = intent.getStringExtra("KEY_FACE_EXTRA")
        val constellationKey = intent.getStringExtra("KEY_CONSTELLATION_BEAN")
        // Either cast yields null when the cached object is missing or has another type. The
        // screen then runs without that data.
        faceDetectBean = ExpiringCache.take(key!!) as? FaceDetectBean
        val resultBean = ExpiringCache.take(constellationKey!!) as? ConstellationBean
        resultBean?.let { constellationBeans[it.scope] = it }
        day = intent.getStringExtra("KEY_DAY_EXTRA")!!
        // Day values below 10 are padded to two digits
        if ((day.toIntOrNull() ?: 0) < 10) {
            day = "0$day"
        }
        month = intent.getStringExtra("KEY_MONTH_EXTRA")!!
        horoscope = intent.getStringExtra("KEY_HOROSCOPE_EXTRA")!!
        AdaptiveRunnable.post({
            val list = ArrayList<ConstellationBean>()
            constellationBeans[1]?.let { list.add(it) }
            // The same scene string is passed to ShareActivity and checked in
            // onShareContinueEvent, so share events can be matched back to this screen.
            val mAdapter = HoroscopePagerAdapter(this, list, "KEY_PERSON_REPORT_CODE_aws")
            viewPager.adapter = mAdapter
            viewPager.currentItem = 0
        }, 100L, 1)
        // Must run before initView, which copies rich and happiness into their text views.
        loadPredictResult()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Drops pending head-image messages, so showHead is not called on a destroyed activity.
        imageHandler?.removeCallbacksAndMessages(null)
        imageHandler = null
    }

    override fun onResume() {
        super.onResume()
        if (Billing.hasPurchased() && Billing.isSplashEnabled()) {
            vipIcon.setImageDrawable(getResDrawable(R.drawable.icon_me_vip_select))
        } else {
            vipIcon.setImageDrawable(getResDrawable(R.drawable.icon_me_vip_normal))
        }
        // Runs after onCreate, so imageHandler already exists here. Reloading on every resume
        // picks up an avatar changed on another screen.
        loadHeadImage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareContinueEvent(e: ShareContinueEvent) {
        if (TextUtils.equals("KEY_PERSON_REPORT_CODE_aws", e.scene)) {
            // Finishing is deferred through post. Only targets MainActivity and LoginActivity
            // close this screen, and other share targets leave it open.
            post {
                val clz = e.targetClass
                if (clz == MainActivity::class.java || clz == LoginActivity::class.java) {
                    finish()
                }
            }
        }
    }

    fun initView() {
        val name = SharedPrefsManager.instance.getString("userName", "")
        // An empty stored name leaves whatever text the layout already has.
        if (name != "") {
            userNameText.text = name
        }
        richText.text = rich
        happinessText.text = happiness

        AppHelper.getContext()
        smallHoroscopeIcon.setImageDrawable(ZodiacHelper.instance.getConstellationIcon(horoscope))
        bigHoroscopeIcon.setImageDrawable(ZodiacHelper.instance.getBigIcon(horoscope))
        bigHoroscopeIconBg.setImageDrawable(ZodiacHelper.instance.getBigIcon(horoscope))

        ZodiacHelper.instance.setHoroscopeStars(horoscope, layoutRoot, true)

        val key = CloudManager.getPersonReportCode()
        // The server-provided code takes precedence over the locally derived report keyword.
        horoscopeKeywordText.text = if (!key.isNullOrEmpty()) key else ZodiacHelper.instance.getPersonReport(horoscope)
        horoscopeDescText.text = ZodiacHelper.instance.getElementLabel(horoscope)

        listOf(backIcon, homeIcon, shareButton).forEach {
            it.setOnClickListener(this)
        }

        // With no server code, the locally derived keyword from the view is saved through
        // CloudManager and the config is committed.
        if (key.isNullOrEmpty()) {
            CloudManager.addExtraFunItem(horoscopeKeywordText.text.toString())
            CloudManager.commitConfig()
        }
        generateQrCode()
        // Snapshot of the result content, used later for saving and sharing
        AdaptiveRunnable.post({
            // The layout must already be measured, because createBitmap rejects a width or height
            // of 0. This capture includes the QR code and big icon that the 400 ms block below
            // hides on screen.
            val bitmap = Bitmap.createBitmap(mainLayout.width, mainLayout.height, Bitmap.Config.ARGB_8888)
            capturedBitmap = bitmap
            val canvas = Canvas(bitmap)
            mainLayout.draw(canvas)
        }, 100L, 1)

        // After 400 ms, removes the background, QR code and big icon from the live screen and
        // redraws the stars with the flag set to false.
        qrCodeLayout.postDelayed({
            mainLayout.background = null
            qrCodeLayout.visibility = View.GONE
            bigHoroscopeIcon.visibility = View.GONE
            ZodiacHelper.instance.setHoroscopeStars(horoscope, layoutRoot, false)
        }, 400)

        // The handler is bound to the main looper, so bitmaps from any callback thread are applied
        // to headView on the main thread.
        mainLooper?.let { imageHandler = ImageLoadHandler(it, it, this) }
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.person_report_share -> {
                Analytics.AnalyticsSingleton.logEvent("person_report_result_save_click", "click", "1")
                // The click does nothing until the deferred capture has produced a bitmap, or once
                // that bitmap is recycled.
                val bitmap = capturedBitmap ?: return
                if (bitmap.isRecycled) return
                AdaptiveRunnable.post({
                    // The mutable copy goes on to the share flow, while the original snapshot is
                    // written to the file.
                    val nbp = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    val resultFile = MediaStoreHelper.createMediaFile(this@PersonReportResultActivity, MediaStoreHelper.MEDIA_TYPE_IMAGE, false)
                    val path = resultFile.absolutePath
                    // Quality 100 is the top of the 0 to 100 compression scale.
                    BitmapSaver.saveBitmap(capturedBitmap, path, 100)
                    AdaptiveRunnable.post({
                        gotoShareActivity(Uri.parse(path), path, nbp)
                    }, 0L, 1)
                }, 0L, 3)
            }
            R.id.iv_back -> finish()
            R.id.iv_home -> MainActivity.start(this, false)
        }
    }

    private fun gotoShareActivity(resultUri: Uri, path: String, image: Bitmap?) {
        EventTracker.trackEventWithAttribute("future", "save")
        MediaStoreHelper.scanAndNotify(this, File(path), true,
            false, 0,
            object : MediaStoreHelper.MediaSaveCallback {
                override fun onMediaSaved(filePath: String?, uri: Uri?, mediaType: Int) {
                    BackgroundExecutor.execute(Runnable {
                        if (image != null) {
                            // The resize runs on BackgroundExecutor, and the result is kept on the
                            // application object for later screens to read.
                            AppApplication.getInstance()?.cachedBitmap = BitmapUtils.resizeBitmap(image, 0, image.width, image.height, true)
                        }
                        // Falls back to parsing the file path when the scan returns no uri.
                        // filePath!! below throws if the callback also gave no path.
                        val useUri = uri ?: Uri.parse(filePath)
                        sharePath = useUri.toString() + System.currentTimeMillis()
                        AdaptiveRunnable.post({
                            ShareActivity.startShare(this@PersonReportResultActivity, useUri, 1, null, sharePath, "KEY_PERSON_REPORT_CODE_aws", filePath!!, "KEY_PERSON_REPORT_CODE_aws")
                        }, 0L, 1)
                    })
                }
            })

    }

    private fun loadPredictResult() {
        // Falls back from originalPath to tempPath and then to the current time in milliseconds,
        // so a result can be computed even without a face image.
        val filePath: String = faceDetectBean?.originalPath ?: ((faceDetectBean?.tempPath) ?: System.currentTimeMillis().toString())
        val result = PredictManager.getPredictResult(filePath, day, month)
        // Keeps only the text before the first space. For example, "85 %" gives "85", and text
        // with no space is kept whole.
        rich = result.rich.split(" ")[0]
        happiness = result.happiness.split(" ")[0]
    }

    private fun generateQrCode() {
        val url = "https://play.google.com/store/apps/details?id=com.kooky"
        try {
            val charset = getCharset(url)
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hints[EncodeHintType.CHARACTER_SET] = charset
            val bitMatrix = MultiFormatWriter().encode(url,
                BarcodeFormat.QR_CODE, DeviceUtils.dpToPxInt(60f), DeviceUtils.dpToPxInt(60f), hints)
            val width = bitMatrix.width
            val height = bitMatrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                // The pixel array is row-major, so the cell (x, y) sits at y * width + x.
                val offset = y * width
                for (x in 0 until width) {
                    // -0x1000000 is opaque black (0xFF000000) for set modules, and -0x1 is opaque
                    // white (0xFFFFFFFF) for the rest.
                    pixels[offset + x] = if (bitMatrix.get(x, y)) -0x1000000 else -0x1
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width,  0, 0, width, height)
            qrcodeImage.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns "UTF-8" whether or not any character is above 0xFF, since both paths give the same
     * value.
     */
    private fun getCharset(content: CharSequence?): String {
        content?.forEach {
            if (it.toInt() > 0xFF)
                return "UTF-8"
        }
        return "UTF-8"
    }

    class ImageLoadHandler(private val looper: Looper, mainLooper: Looper, activity: PersonReportResultActivity) : Handler(mainLooper) {
        private val activity: PersonReportResultActivity

        init {
            this.activity = activity
        }

        /**
         * msg.obj holds either a Bitmap from the cloud callback or a String path from local
         * storage. The two safe casts leave the other argument null.
         */
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val bitmap = msg?.obj as? Bitmap
            val path: String? = msg?.obj as? String
            activity.showHead(bitmap, path)
        }

    }

    private fun loadHeadImage() {
        val s = SharedPrefsManager.instance.getString("head_bitmap_path", "")
        // A stored path is used only when that file still exists. Otherwise the remote avatar is
        // tried.
        if (!TextUtils.isEmpty(s) && LocalFileUtils.isFileExists(s!!)) {
            imageHandler?.sendMessage(Message.obtain().apply { obj = s })
            return
        }
        // With no avatar url stored in CloudManager, nothing is loaded, and headView keeps its
        // current image.
        CloudManager.getAvatarUrl()?.let { remoteName ->
            CloudManager.loadBitmap(remoteName, object : CloudManager.BitmapCallback {
                override fun onBitmapLoaded(bmp: Bitmap?) {
                    imageHandler?.sendMessage(Message.obtain().apply { obj = bmp })
                }
            })
        }
    }

    private fun showHead(bitmap: Bitmap?, path: String?) {
        // Both loads use the application context, so Glide ties them to the app lifetime rather
        // than to this activity. A path and a bitmap never come in the same message.
        path?.let { Glide.with(AppHelper.getContext()).load(it).circleCrop().into(headView) }
        if (bitmap != null && !bitmap.isRecycled) {
            Glide.with(AppHelper.getContext()).asBitmap().load(bitmap).circleCrop().into(headView)
        }
    }

}
