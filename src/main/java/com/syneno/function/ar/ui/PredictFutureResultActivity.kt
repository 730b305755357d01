/*
 * Builds a future-prediction report screen from face data handed over through ExpiringCache. The
 * report is drawn on two canvases: a full-height list of cards and a small 200×150dp share card.
 * onCreate loads a circular avatar with Glide, and only when that load finishes or fails does
 * drawShareImage fetch the predictions from PredictManager, paint both bitmaps and pass the large
 * one back for display. Users who are not VIP see a blurred copy and a lock panel, and this is
 * checked again in every onResume. Sharing saves the full report to the media store, then shows an
 * interstitial before ShareActivity, and an EventBus event with a matching shareUrl later sends
 * the user to MainActivity.
 */
package com.syneno.function.ar.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.android.account.LoginActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.kooky.R
import com.syneno.app.AppApplication
import com.syneno.app.Base2Activity
import com.syneno.function.ExpiringCache
import com.syneno.function.location.PredictManager
import com.syneno.function.billing.Billing
import com.syneno.function.camera.CameraDisplay
import com.syneno.function.share.ui.ShareActivity
import com.syneno.media.BitmapSaver
import com.syneno.ui.activity.MainActivity
import com.syneno.ui.fragment.FaceDetectBean
import com.syneno.utils.AccountLauncher
import com.syneno.utils.EventTracker
import com.syneno.utils.MediaStoreHelper
import com.syneno.utils.NotchHelper
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.SaveInterstitialManager
import unnamed.Analytics
import unnamed.BackgroundExecutor
import unnamed.BitmapUtils
import unnamed.RangeUtils
import unnamed.ShareContinueEvent
import java.io.File
import kotlin.math.min

/**
 * Handles its own clicks and the scroll changes of the result ScrollView, whose listener is only
 * registered on API 23 and up.
 */
class PredictFutureResultActivity : Base2Activity(), View.OnClickListener, View.OnScrollChangeListener {
    /**
     * drawShareImage calls this synchronously with the finished large report, before it stores the
     * small share card.
     */
    interface ScreenshotCallback {
        fun onScreenshot(b: Bitmap)
    }

    companion object {

        /**
         * Does nothing when context is null. The four extra keys, including the "KEY_SECENE"
         * spelling, must match the keys read in onCreate.
         */
        fun start(context: Context?, keyExtra: String, day: String, month: String, scene: String) {
            context?.run {
                val intent = Intent(this, PredictFutureResultActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                intent.putExtra("KEY_FACE_EXTRA", keyExtra)
                intent.putExtra("KEY_DAY", day)
                intent.putExtra("KEY_MONTH", month)
                intent.putExtra("KEY_SECENE", scene)
                startActivity(intent)
            }
        }
    }

    private var iconBgDrawable: Drawable? = null
    /**
     * Holds the unblurred large report. It is set in the screenshot callback, shown on resume for
     * VIP users and written to disk when sharing.
     */
    private var originalBitmap: Bitmap? = null
    private var gpuImage: GPUImage? = null
    private var faceDetectBean: FaceDetectBean? = null
    private var adManager: SaveInterstitialManager? = null
    /**
     * Holds the banner scaled to 200×150dp, the same size as the small share card it is painted
     * under.
     */
    private var smallBitmap: Bitmap? = null
    /**
     * Holds the banner scaled in onCreate to display width by 300dp. It is drawn at the top of the
     * large report.
     */
    private var largeBitmap: Bitmap? = null
    /**
     * Holds the circle-cropped avatar from the Glide load. It stays null when the load fails or
     * yields something other than a BitmapDrawable, and then no avatar is painted.
     */
    private var headBitmapDrawable: BitmapDrawable? = null
    /**
     * Holds the small card produced by drawShareImage. The share button does nothing while this is
     * null or recycled.
     */
    private var shareBitmap: Bitmap? = null
    private var cardBgDrawable: Drawable? = null
    private var iconDrawable: Drawable? = null
    private var arrowAnimator: ObjectAnimator? = null
    private val shareButton by lazy { findViewById<Button>(R.id.predict_future_share) }
    private val backIcon by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val resultImage by lazy { findViewById<ImageView>(R.id.predict_future_result_iv) }
    private val headLayout by lazy { findViewById<LinearLayout>(R.id.ll_head) }
    private val headImage by lazy { findViewById<ImageView>(R.id.predict_future_result_head) }
    private val lockLayout by lazy { findViewById<ViewGroup>(R.id.ll_lock) }
    private val reportLayout by lazy { findViewById<ViewGroup>(R.id.tv_get) }
    private val shareView by lazy { findViewById<View>(R.id.predict_future_share) }
    private val scrollView by lazy { findViewById<ScrollView>(R.id.sv_result_view) }
    private val backLayout by lazy { findViewById<ViewGroup>(R.id.ll_back) }
    private val avatarImage by lazy { findViewById<ImageView>(R.id.iv_head) }
    private val monthText by lazy { findViewById<TextView>(R.id.tv_month) }
    private val dayText by lazy { findViewById<TextView>(R.id.tv_day) }
    private val arrowImage by lazy { findViewById<ImageView>(R.id.iv_arrow) }
    /**
     * updateBackAlpha divides the scroll offset by the smaller of this value and fadeEndDistance.
     */
    private var fadeStartDistance = DeviceUtils.spToPx(300f)
    private var fadeEndDistance = DeviceUtils.spToPx(1038f) - DeviceUtils.screenHeight2 - NotchHelper.notchHeight - 100f
    private val circleOptions = RequestOptions.bitmapTransform(CircleCrop())
    /**
     * After saving, this becomes the media URI string plus a timestamp. onShareContinueEvent
     * ignores any event whose shareUrl differs.
     */
    private var shareUrl = ""
    private var scene = ""
    /**
     * After onCreate, day holds a two-digit string, because values below 10 are padded with a
     * leading zero.
     */
    private var day = ""
    private var month = ""
    /**
     * loadPredictResult fills these five prediction texts, and each one is drawn into one report
     * card.
     */
    private var marryAge = ""
    private var childNumber = ""
    private var job = ""
    private var rich = ""
    private var happiness = ""
    private var bannerDrawable: Drawable? = ResourceUtils.getDrawable(R.drawable.future_report_banner)
    private var whiteColor = ResourceUtils.getColor(R.color.white)
    private var tipColor = ResourceUtils.getColor(R.color.future_predict_future_tip)
    private val bgGradientColors = intArrayOf(
            ResourceUtils.getColor(R.color.future_predict_future_result_bg1),
            ResourceUtils.getColor(R.color.future_predict_future_result_bg2),
            ResourceUtils.getColor(R.color.future_predict_future_result_bg3))
    /**
     * The gradient clamps before its first stop. With stops at 0.5, 0.75 and 1.0, the top half of
     * the report is solid first colour, blending to the second colour at three quarters and the
     * third at the bottom.
     */
    private val bgGradientStops = floatArrayOf(0.5f, 0.75f, 1.0f)
    private val headGradientColors = intArrayOf(
            ResourceUtils.getColor(R.color.future_predict_result_head_bg2),
            ResourceUtils.getColor(R.color.future_predict_result_head_bg1))
    private val headGradientStops = floatArrayOf(0.0f, 1.0f)
    private val pointGradientColors = intArrayOf(
            ResourceUtils.getColor(R.color.future_predict_result_point_bg1),
            ResourceUtils.getColor(R.color.future_predict_result_point_bg2))
    private val pointGradientStops = floatArrayOf(0.0f, 1.0f)

    /**
     * Paint has no drawFilter property, so each `drawFilter =` inside the Paint apply blocks below
     * assigns this property. It is therefore set during construction, before drawShareImage gives
     * it to the large canvas.
     */
    private lateinit var drawFilter: PaintFlagsDrawFilter
    /**
     * The shader is swapped for each circle drawn: sweep gradients for the avatar rings and a
     * vertical linear gradient for the dot.
     */
    private val circlePaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
        style = Paint.Style.FILL
    }
    private val bgPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
        style = Paint.Style.FILL
        // The gradient spans the result-height dimension, which is also the height of the large
        // bitmap.
        val gradient = LinearGradient(0f, 0f, 0f, ResourceUtils.getDimension(R.dimen.predict_future_result_height), bgGradientColors, bgGradientStops, Shader.TileMode.CLAMP)
        shader = gradient
    }
    private val bitmapPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    /**
     * The title, date and card titles all share this paint. drawShareImage and drawReportCard
     * change its size and colour in place, so each drawing step must set the values it needs.
     */
    private val titlePaint = TextPaint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
        style = Paint.Style.FILL
        color = Color.WHITE
        textSize = DeviceUtils.spToPx(18f)
        typeface = Typeface.DEFAULT_BOLD
        isFakeBoldText = true
    }
    private val contentPaint = TextPaint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
        style = Paint.Style.FILL
        color = Color.WHITE
        textSize = DeviceUtils.dpToPxInt(21f).toFloat()
        typeface = Typeface.DEFAULT_BOLD
        isFakeBoldText = true
    }
    private val labelPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
        style = Paint.Style.FILL
        color = Color.WHITE
        textSize = DeviceUtils.spToPx(18f)
        typeface = Typeface.DEFAULT
        isFakeBoldText = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gpuImage = GPUImage(this)
        NotchHelper.setTranslucentBars(window)
        EventBus.getDefault().register(this)
        // This is the key into ExpiringCache for the face data.
        val uriKey = intent.getStringExtra("KEY_FACE_EXTRA")
        day = intent.getStringExtra("KEY_DAY")
        // Elvis binds tighter than `<`, so a non-numeric day counts as 0 and also gets the prefix.
        // For example, "7" becomes "07" while "12" stays unchanged.
        if (day.toIntOrNull() ?: 0 < 10) {
            day = "0$day"
        }
        month = intent.getStringExtra("KEY_MONTH")
        scene = intent.getStringExtra("KEY_SECENE") ?: ""
        // faceDetectBean is null unless the cached object is a FaceDetectBean.
        val cached = ExpiringCache.take(uriKey)
        faceDetectBean = if (cached is FaceDetectBean) cached else null
        setContentView(R.layout.activity_predict_future_result)
        val views = arrayOf(reportLayout, backIcon, shareButton)
        views.forEach { it.setOnClickListener(this) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(this)
        }
        // Uses the temp path when the bean's scaleFactor is positive, otherwise the original path.
        // With no bean the result is null, which skips the avatar load and all report drawing
        // below.
        val originalA = faceDetectBean?.run {
            return@run if (scaleFactor > 0) tempPath else originalPath
        }
        // Only a BitmapDrawable banner is scaled. Any other drawable type leaves both banner
        // bitmaps null, and the report is drawn without a banner.
        bannerDrawable?.run {
            (this as? BitmapDrawable)?.bitmap?.run {
                largeBitmap = BitmapSaver.resizeBitmap(this, CameraDisplay.getDisplayWidth(), DeviceUtils.dpToPxInt(300f), 0f)
                smallBitmap = BitmapSaver.resizeBitmap(this, DeviceUtils.dpToPxInt(200f), DeviceUtils.dpToPxInt(150f), 0f)
            }
        }
        originalA?.let { oA ->
            Glide.with(this)
                    .load(oA)
                    .apply(circleOptions)
                    .listener(object : RequestListener<Drawable> {
                        // A failed load is sent to onResourceReady with a null resource, so the
                        // report is still drawn, just without an avatar.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return onResourceReady(null, model, target, null, isFirstResource)
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            headLayout.visibility = View.GONE
                            headBitmapDrawable = resource as? BitmapDrawable
                            // Drawing waits for the avatar load because the report paints
                            // headBitmapDrawable into both images. If faceDetectBean is null this
                            // never runs, shareBitmap stays null and the share button does
                            // nothing.
                            drawShareImage(object : ScreenshotCallback {
                                override fun onScreenshot(b: Bitmap) {
                                    if (!b.isRecycled) {
                                        this@PredictFutureResultActivity.originalBitmap = b
                                        // Users who are not VIP get a Gaussian blur of radius 7
                                        // through GPUImage. The unblurred bitmap is kept in
                                        // originalBitmap so onResume can swap it in; if gpuImage
                                        // were null the image would be cleared instead.
                                        val finalBitmap = if (isVip()) {
                                            b
                                        } else gpuImage?.run { setFilter(GPUImageGaussianBlurFilter(7f)); getBitmapWithFilterApplied(b) }
                                        resultImage.setImageBitmap(finalBitmap)
                                    }
                                }
                            })
                            // Returning false lets Glide go on to set the result into headImage.
                            return false
                        }
                    }).into(headImage)
        }
        // The manager is created and loaded here, used by the back button and showInterstitial,
        // and destroyed in onDestroy.
        adManager = SaveInterstitialManager().apply {
            load()
        }
        startArrowAnimation()
        // Moves the back icon down by the notch height on top of its 20dp margin, because the bars
        // were made translucent above.
        with(backIcon.layoutParams as ViewGroup.MarginLayoutParams) {
            topMargin = DeviceUtils.dpToPxInt(20f) + NotchHelper.notchHeight
            backIcon.layoutParams = this
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the infinite arrow animation and, below, unregisters from EventBus, pairing the
        // registration made in onCreate.
        arrowAnimator?.cancel()
        adManager?.run {
            destroy()
        }
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on first display and on every return to the screen, so becoming VIP elsewhere
        // shows the share button and swaps in originalBitmap. originalBitmap stays null until the
        // avatar load and drawing finish.
        if (!isVip()) {
            lockLayout.visibility = View.VISIBLE
            shareView.visibility = View.GONE
        } else {
            lockLayout.visibility = View.GONE
            shareView.visibility = View.VISIBLE
            resultImage.setImageBitmap(originalBitmap)
        }
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.iv_back -> {
                adManager?.run {
                    // Sets scene 8 on the ad manager before the screen closes.
                    this.setScene(8)
                }
                finish()
            }
            R.id.predict_future_share -> {
                // Inside this block, copy refers to shareBitmap, the receiver of run.
                shareBitmap?.run {
                    if (isRecycled) {
                        return
                    }
                    if (originalBitmap?.isRecycled == false) {
                        // The first posted task copies the small card and writes the full-size
                        // originalBitmap at quality 100 to a new media file. A second post then
                        // passes the path and the card copy to saveAndShare. The file on disk
                        // therefore holds the large report, while the small card copy is only what
                        // saveAndShare caches.
                        AdaptiveRunnable.launcher.post({
                            val bitmap = copy(Bitmap.Config.ARGB_8888, true)
                            val mediaFile = MediaStoreHelper.createMediaFile(this@PredictFutureResultActivity, 1, false)
                            val filePath = mediaFile.absolutePath
                            BitmapSaver.saveBitmap(originalBitmap, filePath, 100)
                            AdaptiveRunnable.launcher.post({
                                Analytics.AnalyticsSingleton.logEvent("enterCamera", scene, "save success")
                                saveAndShare(Uri.parse(filePath), filePath, bitmap)
                            }, 0L, 1)
                        }, 0L, 3)
                    }
                }
            }
            R.id.tv_get -> {
                // The "future" scene sends a fixed tracking event and billing source. Any other
                // scene logs get_report and passes the scene itself as the billing source.
                if (scene == "future") {
                    EventTracker.trackEventWithAttribute("future_notification_buy_show", null)
                    Billing.launchBillingActivity(this, "future_notification_get_report")
                } else {
                    Analytics.AnalyticsSingleton.logEvent("enterCamera", scene, "get_report")
                    Billing.launchBillingActivity(this, scene)
                }
            }
        }
    }

    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        updateBackAlpha(v, scrollX, scrollY, oldScrollX, oldScrollY)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareContinueEvent(event: ShareContinueEvent) {
        // shareUrl is unique to each share from this screen (URI plus timestamp), so only the
        // continuation of this activity's own share is acted on.
        if (TextUtils.equals(shareUrl, event.shareUrl)) {
            post(object : Runnable {
                override fun run() {
                    // CLEAR_TOP closes the activities above an existing MainActivity in its task,
                    // instead of stacking another one on top.
                    val intent = Intent(this@PredictFutureResultActivity, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivity(intent)
                    // When the continuation targets LoginActivity, the account page is also opened
                    // after MainActivity.
                    if (event.targetClass == LoginActivity::class.java) {
                        AccountLauncher.launchAccountPage(this@PredictFutureResultActivity)
                    }
                }
            })
        }
    }

    /**
     * Paints the large report and the small share card in one pass. It must run after the avatar
     * load because it reads headBitmapDrawable. It also writes the date TextViews and avatar
     * ImageView, so it needs the main thread, which is where Glide's listener calls it.
     */
    private fun drawShareImage(callback: ScreenshotCallback) {
        // Must come first, because the five cards below read the fields this call fills.
        loadPredictResult()
        val titleMarginLeft = DeviceUtils.dpToPxInt(32f).toFloat()
        val titleMarginTop = DeviceUtils.dpToPxInt(284f).toFloat()
        val bannerHeight = DeviceUtils.dpToPxInt(107f)
        val marginTop = DeviceUtils.dpToPxInt(36f).toFloat()
        val contentMarginBottom = DeviceUtils.dpToPxInt(20f).toFloat()
        val padding = DeviceUtils.dpToPxInt(22f)
        val width = DeviceUtils.screenWidth
        val smallWidth = DeviceUtils.dpToPxInt(200f)
        val height = ResourceUtils.getDimension(R.dimen.predict_future_result_height)
        val smallHeight = DeviceUtils.dpToPxInt(150f)
        // The large report is screen width by the result-height dimension. The small card is fixed
        // at 200×150dp, matching the small banner.
        val bitmap = Bitmap.createBitmap(width, height.toInt(), Bitmap.Config.ARGB_8888)
        val smallBitmap = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val smallCanvas = Canvas(smallBitmap)
        canvas.drawFilter = drawFilter
        // The background gradient is drawn first and the banners over it, so all later text and
        // circles sit above both.
        canvas.drawRect(0f, 0f, DeviceUtils.screenWidth.toFloat(), ResourceUtils.getDimension(R.dimen.predict_future_result_height), bgPaint)
        largeBitmap?.let {
            canvas.drawBitmap(it, 0f, 0f, bitmapPaint)
            it.height
        }
        this.smallBitmap?.let {
            smallCanvas.drawBitmap(it, 0f, 0f, bitmapPaint)
        }
        val top = titlePaint.fontMetrics.top
        val bottom = titlePaint.fontMetrics.descent
        val title = ResourceUtils.getString(R.string.predict_future_report_title)
        // Measured at titlePaint's 18sp size, before the size changes below. The dot position
        // further down depends on this width.
        val titleWidth = titlePaint.measureText(title)
        Math.ceil((bottom - top).toDouble()).toInt()
        val titleRect = Rect()
        titlePaint.getTextBounds(title, 0, title.length, titleRect)
        titleRect.height()
        val smallTitleMarginLeft = DeviceUtils.dpToPx(150f)
        val smallTitleMarginTop = DeviceUtils.dpToPx(114f)
        // The title is drawn at 25sp on the report and 15sp on the card. The size is then restored
        // so the date below is measured and drawn at 18sp.
        val oldTextSize = titlePaint.textSize
        titlePaint.textSize = DeviceUtils.spToPx(25f)
        canvas.drawText(title, titleMarginLeft, titleMarginTop, titlePaint)
        titlePaint.textSize = DeviceUtils.spToPx(15f)
        smallCanvas.drawText(title, smallTitleMarginLeft, smallTitleMarginTop, titlePaint)
        titlePaint.textSize = oldTextSize
        // The rings have an 18dp radius, while the avatar is placed 17dp up and left of the
        // centre. An avatar 34dp across therefore sits centred, with a 1dp gradient edge around
        // it.
        val headRadius = DeviceUtils.dpToPxInt(18f).toFloat()
        val headDrawableRadius = DeviceUtils.dpToPxInt(17f).toFloat()
        val headLeft = DeviceUtils.dpToPxInt(20f).toFloat() + headRadius
        val headSmallLeft = DeviceUtils.dpToPxInt(20f).toFloat() + headRadius
        // Only the large report's avatar is moved down by the notch height; the small card's
        // avatar is not.
        val headTop = DeviceUtils.dpToPxInt(31f).toFloat() + headRadius + NotchHelper.notchHeight
        val headSmallTop = DeviceUtils.dpToPxInt(21f).toFloat() + headRadius
        circlePaint.shader = SweepGradient(headLeft, headTop, headGradientColors, null)
        canvas.drawCircle(headLeft, headTop, headRadius, circlePaint)
        circlePaint.shader = SweepGradient(headSmallLeft, headSmallTop, headGradientColors, null)
        smallCanvas.drawCircle(headSmallLeft, headSmallTop, headRadius, circlePaint)
        headBitmapDrawable?.bitmap?.run {
            canvas.drawBitmap(this, headLeft - headDrawableRadius, headTop - headDrawableRadius, bitmapPaint)
            smallCanvas.drawBitmap(this, headSmallLeft - headDrawableRadius, headSmallTop - headDrawableRadius, bitmapPaint)
            avatarImage.setImageBitmap(this)
        }
        circlePaint.shader = LinearGradient(0f, 0f, 0f, DeviceUtils.dpToPx(8f), pointGradientColors, pointGradientStops, Shader.TileMode.CLAMP)
        // The 4dp dot sits 263dp down, at the title margin plus 1.5 times the title's 18sp width.
        // For example, a 200px-wide title puts the dot 300px right of the margin.
        canvas.drawCircle(titleMarginLeft + titleWidth * 1.5f, DeviceUtils.dpToPx(263f), DeviceUtils.dpToPx(4f), circlePaint)
        // After the dot, circlePaint gets the large avatar ring's sweep shader back.
        circlePaint.shader = SweepGradient(headLeft, headTop, headGradientColors, null)
        // The on-screen date TextViews get the same strings as the drawn date.
        monthText.text = month
        dayText.text = day
        val oldTextColor = titlePaint.color
        titlePaint.color = whiteColor
        val dateMarginTop = marginTop + NotchHelper.notchHeight
        val contentMarginLeft = DeviceUtils.dpToPxInt(28f).toFloat()

        val monthMarginLeft = DeviceUtils.dpToPx(6f + 4 + 54f)
        val monthSmallMarginTop = DeviceUtils.dpToPx(25 + 6f)
        val dayMarginLeft = DeviceUtils.dpToPx(6f + 4 + 55f)
        val monthWidth = titlePaint.measureText(month)
        val monthHeightRadius = Math.ceil((bottom - top).toDouble()).toInt()

        val monthSmallRect = Rect()
        titlePaint.getTextBounds(month, 0, month.length, monthSmallRect)
        val monthSmallRectHeight = monthSmallRect.height()
        // On the report, the date baseline is 1.5 text heights below the 36dp margin plus the
        // notch. On the card, it is 31dp plus one text height. Both heights come from the month's
        // bounds at 18sp.
        val monthSmallDateMarginTop = monthSmallRectHeight * 1.5f + dateMarginTop
        val dayMarginTopF = monthSmallMarginTop + monthSmallRectHeight.toFloat()
        // The month starts 64dp in on the report and 65dp in on the card. The slash and day x
        // positions are computed once from the report's month position and reused on the card.
        canvas.drawText(month, monthMarginLeft, monthSmallDateMarginTop, titlePaint)
        smallCanvas.drawText(month, dayMarginLeft, dayMarginTopF, titlePaint)

        val labelTextColor = labelPaint.color
        labelPaint.color = whiteColor
        val labelMargin = DeviceUtils.dpToPxInt(4f + 1).toFloat()
        val labelDateMarginLeft = monthMarginLeft + monthWidth + labelMargin
        canvas.drawText("/", labelDateMarginLeft, monthSmallDateMarginTop, labelPaint)
        smallCanvas.drawText("/", labelDateMarginLeft, dayMarginTopF, labelPaint)
        labelPaint.color = labelTextColor
        // The day starts after the slash, with a 5dp gap on each side of it.
        val dayDateMarginLeft = labelDateMarginLeft + labelPaint.measureText("/") + labelMargin

        canvas.drawText(day, dayDateMarginLeft, monthSmallDateMarginTop, titlePaint)
        smallCanvas.drawText(day, dayDateMarginLeft, dayMarginTopF, titlePaint)
        titlePaint.color = labelTextColor

        // Cards stack from 336dp down. Each call returns its bottom and the next card starts 20dp
        // lower. The first two cards are 94dp tall and the rest 110dp, so tops fall at 336, 450,
        // 564, 694 and 824dp.
        val cardMarginTop = DeviceUtils.dpToPx(336f)

        var realCardMarginTop = drawReportCard(canvas, R.drawable.icon_future_report_bg, R.drawable.bg_future_report,
                R.drawable.icon_future_report_love, marryAge, ResourceUtils.getString(R.string.predict_future_marry_age_title), 1, cardMarginTop)
        realCardMarginTop = drawReportCard(canvas, R.drawable.icon_future_report_bg, R.drawable.bg_future_report,
                R.drawable.icon_future_report_baby, childNumber, ResourceUtils.getString(R.string.predict_future_child_count), 2, realCardMarginTop + contentMarginBottom)
        realCardMarginTop = drawReportCard(canvas, R.drawable.icon_future_report_bg, R.drawable.bg_future_report,
                R.drawable.icon_future_report_career, job, ResourceUtils.getString(R.string.predict_future_career_title), 3, realCardMarginTop + contentMarginBottom)
        realCardMarginTop = drawReportCard(canvas, R.drawable.icon_future_report_bg, R.drawable.bg_future_report,
                R.drawable.icon_future_report_rich, rich, ResourceUtils.getString(R.string.predict_future_rich_title), 4, realCardMarginTop + contentMarginBottom)
        drawReportCard(canvas, R.drawable.icon_future_report_bg, R.drawable.bg_future_report,
                R.drawable.icon_future_report_happiness, happiness, ResourceUtils.getString(R.string.predict_future_happiness_title), 5, realCardMarginTop + contentMarginBottom)
        // The callback receives the large report. The small card is stored only after the callback
        // returns.
        callback.onScreenshot(bitmap)
        // This is the local bitmap drawn above, not the banner field with the same name.
        shareBitmap = smallBitmap
    }

    private fun isVip(): Boolean {
        // Returns true when Billing.isSplashEnabled() is false or the SKU is subscribed. This
        // decides the blur, the lock panel and the share button.
        return !Billing.isSplashEnabled() || Billing.isSkuSubscribed()
    }

    /**
     * The back bar's alpha grows linearly with vertical scroll: scrollY divided by the smaller
     * fade distance, passed through RangeUtils.clamp with 1f as the bound. For example, with a
     * divisor of 900px, a 450px scroll gives 0.5.
     */
    private fun updateBackAlpha(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val alpha = min(fadeStartDistance, fadeEndDistance)
        backLayout.alpha = RangeUtils.clamp((scrollY.toFloat() / alpha) * 1f, 1f)

    }

    /**
     * Draws one card at currentTop and returns its bottom, which the caller uses to place the next
     * card. Types 3 to 5 make the card 16dp taller and lower the card background and icon, and
     * types 4 and 5 also widen the icon. It leaves titlePaint at 12sp in the tip colour and
     * contentPaint at 16sp white.
     */
    private fun drawReportCard(canvas: Canvas, iconBgResId: Int, cardBgResId: Int, humanDrawable: Int, content: String, title: String, type: Int, currentTop: Float): Float {
        // The drawables are fetched fresh on each call and kept in fields, so the last card's
        // drawables remain afterwards.
        iconBgDrawable = ResourceUtils.getDrawable(iconBgResId)
        cardBgDrawable = ResourceUtils.getDrawable(cardBgResId)
        iconDrawable = ResourceUtils.getDrawable(humanDrawable)
        val humanWidth = DeviceUtils.dpToPxInt(22f).toFloat()
        val humanLeft = DeviceUtils.dpToPxInt(30f).toFloat()
        val marginTop = DeviceUtils.dpToPxInt(20f).toFloat()
        val contentMarginLeft = DeviceUtils.dpToPxInt(20f).toFloat()
        val contentHeight = DeviceUtils.dpToPxInt(24f).toFloat()
        val contentMarginTop = DeviceUtils.dpToPxInt(14f).toFloat()
        val labelWidth = DeviceUtils.dpToPxInt(234f).toFloat()
        val labelHeight = DeviceUtils.dpToPxInt(126f)
        // The card background runs from humanLeft to screenWidth minus humanLeft, leaving 30dp on
        // each side.
        val iconBgWidth = DeviceUtils.screenWidth.toFloat() - humanLeft * 2

        //背景
        val iconBgRight = iconBgWidth + humanLeft

        val iconBgHorizontalPadding = DeviceUtils.dpToPxInt(0f).toFloat()
        val iconBgVerticalPadding = DeviceUtils.dpToPxInt(0f).toFloat()
        val iconBgTopPadding = DeviceUtils.dpToPxInt(50f).toFloat()
        val bottomBottomPadding = DeviceUtils.dpToPxInt(36f)
        val iconWidth = DeviceUtils.dpToPxInt(40f)
        val iconHeight = DeviceUtils.dpToPxInt(40f)

        // the title is measured and laid out with the small tip style
        titlePaint.textSize = DeviceUtils.spToPx(12f)
        titlePaint.color = tipColor
        val labelTextWidth = titlePaint.measureText(title)
        val labelRect = Rect()
        titlePaint.getTextBounds(title, 0, title.length, labelRect)
        labelRect.height()
        // The line count is the ceiling of text width over the 234dp label width. A 900px title
        // with a 702px label width gives 1 plus a remainder, so 2 lines. Each line reserves 20dp
        // before the content starts, and an empty title still reserves 20dp.
        var textLine = (labelTextWidth / labelWidth).toInt()
        if (labelTextWidth - textLine * labelWidth > 0) {
            val textOverLine = 1
            textLine += textOverLine
        }

        val labelStartHeight = if (textLine > 0) {
            contentMarginLeft * textLine
        } else {
            contentMarginLeft
        }
        // Title and content share a left offset of humanLeft plus 20dp (50dp). The title starts
        // 22dp below the card top.
        val labelStart = humanLeft + marginTop
        val labelStartTop = currentTop + humanWidth
        // Uses StaticLayout.Builder on API 23 and up and the older constructor below that. Both
        // wrap at the 234dp label width.
        val valueStaticLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(title, 0, title.length, titlePaint, labelWidth.toInt()).build()
        } else {
            StaticLayout(title, titlePaint, labelWidth.toInt(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true)
        }
        contentPaint.textSize = DeviceUtils.spToPx(16f)
        contentPaint.color = Color.WHITE
        val valueStaticLayout2 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(content, 0, content.length, contentPaint, labelWidth.toInt()).build()
        } else {
            StaticLayout(content, contentPaint, labelWidth.toInt(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true)
        }
        val contentRect = Rect()
        contentPaint.getTextBounds(content, 0, content.length, contentRect)
        val contentWidth = contentPaint.measureText(content)
        val contentHeightRadius = contentRect.height()
        var contentLine = (contentWidth / labelWidth).toInt()
        if (contentWidth - contentLine * labelWidth > 0) {
            val textOverLine = 1
            contentLine += textOverLine
        }
        val contentStart = labelStart
        val contentStartTop = labelStartTop + labelStartHeight + contentMarginTop

        // The base card is 94dp tall, with its card background flush with the top and its icon
        // 22dp down.
        var bottom = currentTop + DeviceUtils.dpToPx(94f)
        var iconImgTopPadding = DeviceUtils.dpToPx(22f)
        var iconBgTopPadding2 = DeviceUtils.dpToPx(0f)
        var iconImgRightPadding = DeviceUtils.dpToPx(116f)
        var iconBgRightPadding2 = DeviceUtils.dpToPx(95f)
        if (type in 3..5) {
            bottom = currentTop + DeviceUtils.dpToPx(94f + 16f)
            iconImgTopPadding = DeviceUtils.dpToPx(38f)
            iconBgTopPadding2 = DeviceUtils.dpToPx(15f)
        }
        if (type in 4..5) {
            iconBgRightPadding2 = DeviceUtils.dpToPx(80f)
        }
        // The horizontal and vertical paddings are 0dp, so these bounds reduce to the plain card
        // rectangle from currentTop to bottom.
        iconBgDrawable?.setBounds(
                (humanLeft - iconBgHorizontalPadding / 2).toInt(),
                (currentTop - iconBgVerticalPadding / 2).toInt(),
                (iconBgWidth + humanLeft + iconBgHorizontalPadding / 2).toInt(),
                (bottom).toInt()
        )

        cardBgDrawable?.setBounds(
                (DeviceUtils.screenWidth.toFloat() - humanLeft - iconImgRightPadding - iconBgHorizontalPadding / 2).toInt(),
                (currentTop + iconBgTopPadding2 - iconBgVerticalPadding / 2).toInt(),
                (iconBgWidth + humanLeft + iconBgHorizontalPadding / 2).toInt(),
                (bottom).toInt()
        )
        iconDrawable?.setBounds(
                (DeviceUtils.screenWidth.toFloat() - humanLeft - iconBgRightPadding2 - iconBgHorizontalPadding / 2).toInt(),
                (currentTop + iconImgTopPadding - iconBgVerticalPadding / 2).toInt(),
                (iconBgRight + iconBgHorizontalPadding / 2).toInt(),
                (bottom).toInt()
        )
        // Drawing order sets stacking: background, then card background, then icon, with the text
        // drawn last on top.
        iconBgDrawable?.draw(canvas)
        cardBgDrawable?.draw(canvas)
        iconDrawable?.draw(canvas)
        // Each StaticLayout draws at the canvas origin, so the canvas is moved to the text
        // position and back by the same amount. This leaves it untranslated for the next card.
        canvas.translate(labelStart, labelStartTop)
        valueStaticLayout.draw(canvas)
        canvas.translate(-labelStart, -labelStartTop)
        canvas.translate(contentStart, contentStartTop)
        valueStaticLayout2.draw(canvas)
        canvas.translate(-contentStart, -contentStartTop)
        return bottom
    }

    private fun loadPredictResult() {
        // The prediction is keyed on the bean's original path, then its temp path. With no bean,
        // the key is the current time in milliseconds and differs on every call. day was already
        // padded in onCreate.
        val originalPath = faceDetectBean?.originalPath ?: (faceDetectBean?.tempPath ?: System.currentTimeMillis().toString())
        val predictResult = PredictManager.getPredictResult(originalPath, day, month)
        marryAge = predictResult.marryAge
        childNumber = predictResult.childNumber
        job = predictResult.job
        rich = predictResult.rich
        happiness = predictResult.happiness
    }

    private fun startArrowAnimation() {
        // The arrow moves 15px right, back, 15px left and back over 800ms at constant speed. It
        // repeats until onDestroy cancels it.
        arrowAnimator = ObjectAnimator.ofFloat(arrowImage, "translationX", 0F, 15F, 0F, -15F, 0F).apply {
            duration = 800
            interpolator = LinearInterpolator()
            start()
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    /**
     * The media scan runs first. Its callback moves to BackgroundExecutor to cache a cropped copy
     * of the share card on the application object, choose a URI, set shareUrl and show the
     * interstitial, whose action starts ShareActivity.
     */
    private fun saveAndShare(uri: Uri, newFilePath: String, bitmap: Bitmap) {
        EventTracker.trackEventWithAttribute("future", "save")
        MediaStoreHelper.scanAndNotify(this, File(newFilePath), true, false, 0, MediaStoreHelper.MediaSaveCallback { path, uri, type ->
            BackgroundExecutor.execute(Runnable {
                var shareUri = uri
                AppApplication.getInstance()?.run {
                    cachedBitmap = BitmapUtils.cropBitmap(bitmap, 0, bitmap.width, bitmap.height, true)
                }
                // When the scan yields no URI, the file path is parsed instead.
                if (shareUri == null) {
                    shareUri = Uri.parse(path)
                }
                shareUri?.run {
                    // Appending the current time makes shareUrl differ between shares of the same
                    // file, and this value is what onShareContinueEvent compares.
                    shareUrl = toString() + System.currentTimeMillis()
                }
                shareUri?.run {
                    showInterstitial(object : AdaptiveRunnable(1) {
                        override fun run() {
                            ShareActivity.startShare(this@PredictFutureResultActivity, this@run, 1, null, shareUrl, scene, path)
                        }
                    })
                }
            })
        })
    }

    /**
     * Sets scene 2 and passes the action to the ad manager with the "predict_future" position. The
     * elvis branch starts the action directly whenever the run block yields null, which includes
     * adManager being null.
     */
    private fun showInterstitial(action: AdaptiveRunnable?) {
        adManager?.run {
            this.setScene(2)
            val position = "predict_future"
            this.show(this@PredictFutureResultActivity, action, position)
        } ?: action?.start()
    }
}
