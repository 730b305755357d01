/*
 * Lets the user pick a photo for each parent, runs face-landmark and age-type detection on both
 * photos off the UI thread, and then opens the result screen with one of six baby images. Photos
 * arrive through onActivityResult as decoded bitmaps. The done button calls detectFaces, which
 * fills the found flags and age values that startResult later reads. The bitmaps are shared
 * between the UI thread and the worker and are guarded by the activity's own monitor. Static flags
 * let only one parent picker open at a time.
 */
package com.syneno.function.ar.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.function.location.CameraLauncher
import com.syneno.function.edit.ui.DetectFaceAnimationView
import com.syneno.media.BitmapSaver
import com.syneno.utils.ClickFilter
import com.syneno.utils.NotchHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import open.cv.ageface.AgeFaceDetector
import open.face.stasm.StasmDetector
import org.greenrobot.eventbus.EventBus
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import unnamed.AppHelper as AppContext
import unnamed.Analytics
import unnamed.ShareContinueEvent
import unnamed.DefaultPrefsWriter

class PredictBabyActivity : Base2Activity(), View.OnClickListener {

    /**
     * Written by detectFaces on the worker thread and read by startResult on the UI thread; both
     * found flags are reset to false at the start of each detection run.
     */
    private var dadFaceFound = false
    /**
     * dadX/dadY and momX/momY hold the first and second values returned by detectAgeType for each
     * parent; only the Y values affect which baby image is chosen.
     */
    private var dadY = 0
    private var momX = 0
    private var dadX = 0
    private var momY = 0
    private var momFaceFound = false
    /**
     * Set when a key goes down and cleared when the worker starts; if it is still set when the
     * progress bar completes, the overlay is not hidden and no result screen opens.
     */
    private val keyPressed = AtomicBoolean(false)
    /**
     * animHead and babyLoading are internal so HideLoadingTask can hide them.
     */
    internal val animHead by lazy { findViewById<LottieAnimationView>(R.id.anim_loading_view) }
    internal val babyLoading by lazy { findViewById<RelativeLayout>(R.id.rl_baby_loading) }
    private val loadingProcessBar by lazy { findViewById<DetectFaceAnimationView>(R.id.predict_baby_process) }
    private val fatherLayout by lazy { findViewById<RelativeLayout>(R.id.rl_rl_men) }
    private val father by lazy { findViewById<ImageView>(R.id.iv_dad) }
    private val matherLayout by lazy { findViewById<RelativeLayout>(R.id.rl_rl_women) }
    private val mather by lazy { findViewById<ImageView>(R.id.iv_mon) }
    private val done by lazy { findViewById<TextView>(R.id.done) }
    private val back by lazy { findViewById<ImageView>(R.id.iv_back) }
    /**
     * Decoded parent photos, written on the UI thread in onActivityResult and copied to Mats on
     * the worker inside synchronized(this); onDestroy recycles them under the same lock.
     */
    private var dadBitmap: Bitmap? = null
    private var momBitmap: Bitmap? = null
    private val circleOptions = RequestOptions.bitmapTransform(CircleCrop())
    // set detector
    private var cascadeDir = AppContext.getContext().getDir("stasm", Context.MODE_PRIVATE)
    private val ageFaceDetector: AgeFaceDetector = AgeFaceDetector.getInstance()
    private val stasmDetector: StasmDetector = StasmDetector.getInstance()
    // 6 baby images
    private val babyDrawables = intArrayOf(R.drawable.baby_01, R.drawable.baby_02, R.drawable.baby_03, R.drawable.baby_04, R.drawable.baby_05, R.drawable.baby_06)
    /**
     * Paths from the picker result, passed unchanged to BabyResultActivity; they stay empty until
     * a photo is picked.
     */
    private var dadImagePath: String = ""
    private var momImagePath: String = ""
    private var tempPath: String = ""

    /**
     * Dad is checked first, so when neither face is found only the dad failure toast appears.
     */
    private fun startResult() {
        if (!dadFaceFound) {
            ToastUtils.instance.showToast(ResourceUtils.getString(R.string.baby_scan_dad_failed))
            return
        }

        if (!momFaceFound) {
            ToastUtils.instance.showToast(ResourceUtils.getString(R.string.baby_scan_mom_failed))
            return
        }
        // Either parent's second age value equal to 1 gives index 4 or 5, otherwise 0 to 3; for
        // example dadY = 0 and momY = 1 gives Random.nextInt(2) + 4, which is 4 or 5.
        val babyIndex =
            if (dadY == 1 || momY == 1) Random.nextInt(2) + 4 else Random.nextInt(4)
        // The notification extra comes from start and is forwarded to the result screen whether or
        // not it equals baby.
        if (intent?.getStringExtra("notification") == "baby") {
            Analytics.logEvent("baby_notification_show_click", "click", "1")
        }
        BabyResultActivity.start(this, dadImagePath, momImagePath, babyDrawables[babyIndex], intent?.getStringExtra("notification"))
    }

    /**
     * The caller owns the returned Mat and must release it.
     */
    private fun toMat(bitmap: Bitmap): Mat {
        val mat = Mat()
        Utils.bitmapToMat(bitmap, mat)
        return mat
    }

    /**
     * Showing starts the Lottie loading animation and a 2000 ms progress animation from 1; hiding
     * waits until the progress bar completes before doing anything.
     */
    private fun toggleLoading(show: Boolean) {
        if (show) {
            babyLoading.setVisibility(View.VISIBLE)
            animHead.setVisibility(View.VISIBLE)
            animHead.setImageAssetsFolder("images/")
            animHead.setAnimation("baby_loading.json")
            animHead.playAnimation()
            loadingProcessBar.setVisibility(View.VISIBLE)
            loadingProcessBar.show()
            loadingProcessBar.setProgress(1)
            loadingProcessBar.startProgressAnimation(2000L)
            loadingProcessBar.setTextColor(Color.WHITE)
        } else {
            loadingProcessBar.completeProgress {
                if (!keyPressed.get()) {
                    // The overlay hides 500 ms later while the result screen starts right away, so
                    // it stays visible during the transition; startResult may still return early
                    // with a toast instead.
                    postDelayed(HideLoadingTask(this), 500L)
                    startResult()
                }
            }
        }
    }
    
    /**
     * A face counts as found when any returned coordinate is positive; an empty or all-zero array
     * means no face.
     */
    private fun hasFace(points: IntArray): Boolean {
        for (point in points) {
            if (point > 0) return true
        }
        return false
    }

    /**
     * Must run on the UI thread: it shows the loading views before posting the detection work to a
     * background launcher.
     */
    private fun detectFaces() {
        dadFaceFound = false
        momFaceFound = false
        toggleLoading(true)
        AdaptiveRunnable.launcher.postFunction({
            keyPressed.set(false)
            // Only the Bitmap-to-Mat copy is under the lock, so onDestroy cannot recycle the
            // bitmap mid-copy; the rest of the work uses the private Mat.
            val dad = synchronized(this@PredictBabyActivity) { dadBitmap?.let { toMat(it) } }
            if (dad != null) {
                val mat = dad
                val gray = Mat()
                // Landmarks are found on a grayscale copy, while age detection below gets the
                // colour Mat plus the landmark points converted to floats.
                Imgproc.cvtColor(mat, gray, Imgproc.COLOR_RGB2GRAY)
                val pointsR = stasmDetector.detectLandmarks(gray.nativeObjAddr, cascadeDir.absolutePath)
                dadFaceFound = hasFace(pointsR)
                val pointsF = FloatArray(pointsR.size)
                for (i in pointsR.indices) {
                    pointsF[i] = pointsR[i].toFloat()
                }
                val ageTtypeInfo = ageFaceDetector.detectAgeType(mat.nativeObjAddr, pointsF)
                dadX = ageTtypeInfo[0]
                dadY = ageTtypeInfo[1]
                mat.release()
                gray.release()
            }

            // Same steps as for the dad photo, filling the mom fields instead.
            val mom = synchronized(this@PredictBabyActivity) { momBitmap?.let { toMat(it) } }
            if (mom != null) {
                val mat = mom
                val gray = Mat()
                Imgproc.cvtColor(mat, gray, Imgproc.COLOR_RGB2GRAY)
                val pointsR = stasmDetector.detectLandmarks(gray.nativeObjAddr, cascadeDir.absolutePath)
                momFaceFound = hasFace(pointsR)
                val pointsF = FloatArray(pointsR.size)
                for (i in pointsR.indices) {
                    pointsF[i] = pointsR[i].toFloat()
                }
                val ageTtypeInfo = ageFaceDetector.detectAgeType(mat.nativeObjAddr, pointsF)
                momX = ageTtypeInfo[0]
                momY = ageTtypeInfo[1]
                mat.release()
                gray.release()
            }
            // Back on the UI thread, hiding the loading view leads through completeProgress to
            // startResult.
            runOnUiThread {
                toggleLoading(false)
            }
        }, threadType = 3)
    }

    /**
     * Request code 0 is the dad picker and 1 the mom picker, matching the codes passed to
     * CameraLauncher.openCamera in onClick; a null result leaves the previous photo in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> if (data != null) {
                momImagePath = data.getStringExtra("images")!!
                // A failed decode leaves the bitmap null, so the done button keeps showing the tip
                // toast.
                momBitmap = BitmapSaver.decodeBitmap(momImagePath, 1080, 1080)
                if (momBitmap != null) {
                    Glide.with(this).load(momBitmap).apply(circleOptions).placeholder(R.drawable.icon_user).into(mather)
                }
            }
            0 -> if (data != null) {
                dadImagePath = data.getStringExtra("images")!!
                dadBitmap = BitmapSaver.decodeBitmap(dadImagePath, 1080, 1080)
                if (dadBitmap != null) {
                    Glide.with(this).load(dadBitmap).apply(circleOptions).placeholder(R.drawable.icon_user).into(father)
                }
            }
        }
    }

    override fun onClick(view: View?) {
        if (view == null) return
        when (view.id) {
            // Detection needs both bitmaps; with either missing only the tip toast is shown.
            R.id.done -> if (dadBitmap != null && momBitmap != null) {
                detectFaces()
            } else {
                ToastUtils.instance.showToast(ResourceUtils.getString(R.string.future_baby_tip))
            }
            R.id.iv_back -> {
                // Posts a ShareContinueEvent tagged with this class before finishing, so EventBus
                // subscribers learn which screen was left.
                val event = ShareContinueEvent("")
                event.setSource(PredictBabyActivity::class.java)
                EventBus.getDefault().post(event)
                finish()
            }
            // Rapid repeat taps are filtered, and a picker opens only while the other parent's
            // picker flag is clear.
            R.id.iv_dad -> if (!ClickFilter.isRapidClickWithDefault(view)) {
                if (!momPickerOpen) {
                    dadPickerOpen = true
                    CameraLauncher.openCamera(this, 0, "predictBaby")
                }
            }
            R.id.iv_mon -> if (!ClickFilter.isRapidClickWithDefault(view)) {
                if (!dadPickerOpen) {
                    momPickerOpen = true
                    CameraLauncher.openCamera(this, 1, "predictBaby")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DefaultPrefsWriter.StorageHolder.saveBoolean("openBaby", true)
        NotchHelper.instance.setTranslucentBars(window)
        // Must come before the listener setup below, because the lazy view fields resolve and keep
        // their lookups on first use.
        setContentView(R.layout.activity_predict_baby)
        father.setOnClickListener(this)
        fatherLayout.setOnClickListener(this)
        mather.setOnClickListener(this)
        matherLayout.setOnClickListener(this)
        back.setOnClickListener(this)
        done.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same lock as the worker's bitmap copies; each bitmap that is not already
        // recycled is recycled and cleared.
        synchronized(this) {
            if (dadBitmap == null || !dadBitmap!!.isRecycled) {
                if (dadBitmap != null) {
                    dadBitmap!!.recycle()
                }
                dadBitmap = null
            }
            if (momBitmap == null || !momBitmap!!.isRecycled) {
                if (momBitmap != null) {
                    momBitmap!!.recycle()
                }
                momBitmap = null
            }
        }
    }

    /**
     * Any key press marks the current detection run as interrupted; the event still goes to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        keyPressed.set(true)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Both picker flags are cleared whenever this activity stops, which includes when an opened
     * picker screen covers it.
     */
    override fun onStop() {
        super.onStop()
        momPickerOpen = false
        dadPickerOpen = false
    }

    companion object {
        /**
         * Static, so every instance of the activity shares them.
         */
        private var dadPickerOpen = false
        private var momPickerOpen = false

        /**
         * s becomes the notification extra that startResult checks and forwards.
         */
        fun start(activity: Activity, s: String?) {
            val intent = Intent(activity, PredictBabyActivity::class.java)
            intent.putExtra("notification", s)
            activity.startActivity(intent)
        }
    }
}
