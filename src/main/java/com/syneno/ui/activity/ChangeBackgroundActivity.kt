/*
 * Shows a cut-out image, loaded either from a file path in the intent or from a parcelled
 * BitmapBean. Tapping Done saves what is on screen as the new background. Saving draws the image
 * view into a bitmap, crops it to the frame view's size and writes it as a JPEG after a one-second
 * delay while a ring spins. It then stores that path in shared preferences and queues it for cloud
 * upload. Finally it closes this screen and posts the close action, so CameraActivity finishes as
 * well.
 */
package com.syneno.ui.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.android.absbase.utils.AdaptiveRunnable
import com.syneno.app.Base2Activity
import com.syneno.bean.BitmapBean
import com.syneno.function.di.widget.ZoomImageView
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.media.BitmapSaver
import org.greenrobot.eventbus.EventBus
import unnamed.FileNameUtil
import unnamed.SharedPrefsManager
import unnamed.ShareContinueEvent

class ChangeBackgroundActivity : Base2Activity(), View.OnClickListener {


    private var savePath: String? = null

    private var imageBean: BitmapBean? = null

    private lateinit var markerImage: ZoomImageView

    private lateinit var backButton: ImageView

    private lateinit var doneText: TextView

    private lateinit var frameImage: ImageView

    private lateinit var ringView: View

    private var rotateAnimator: ObjectAnimator? = null


    private var cutoutBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.kooky.R.layout.activity_change_background)
        initViews()
        loadBitmap()
    }

    /**
     * Only the from_camera scene reads BITMAP_PATH. Any other scene needs an images BitmapBean,
     * whose caption is the file path when sortOrder is 1 and whose displayName is the path
     * otherwise.
     */
    private fun loadBitmap() {
        savePath = FileNameUtil.generatePath("", ".jpg")
        val enterScene = intent.getStringExtra("enter_scene")
        if (enterScene != "from_camera") {
            val extras = intent.extras
            if (extras != null) {
                imageBean = extras.getParcelable("images")
            }
            if (imageBean == null) {
                finish()
            } else {
                val path = if (imageBean!!.sortOrder == 1) imageBean!!.caption else imageBean!!.displayName
                cutoutBitmap = BitmapFactory.decodeFile(path)
            }
        } else {
            val bitmapPath = intent.getStringExtra("BITMAP_PATH")
            cutoutBitmap = BitmapFactory.decodeFile(bitmapPath)
        }
        if (cutoutBitmap == null) {
            finish()
        }
        markerImage.setImageBitmap(cutoutBitmap)
    }

    override fun onDestroy() {
        super.onDestroy()
        rotateAnimator?.cancel()
        rotateAnimator = null
    }

    private fun initViews() {
        markerImage = findViewById(com.kooky.R.id.iv_background)
        backButton = findViewById(com.kooky.R.id.iv_back)
        doneText = findViewById(com.kooky.R.id.tv_done)
        frameImage = findViewById(com.kooky.R.id.iv_frame)
        ringView = findViewById(com.kooky.R.id.ring_view)
        markerImage.setOnClickListener(this)
        backButton.setOnClickListener(this)
        doneText.setOnClickListener(this)
    }

    /**
     * Draws the image view at its own size, then keeps the top-left region matching the frame
     * view's width and height. Both views need non-zero laid-out sizes, because createBitmap
     * rejects a zero width or height.
     */
    private fun captureComposite(markerImage: ImageView, frameImage: ImageView): Bitmap? {
        val bitmap = Bitmap.createBitmap(markerImage.width, markerImage.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        markerImage.draw(canvas)
       return Bitmap.createBitmap(bitmap, 0, 0, frameImage.width, frameImage.height)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            com.kooky.R.id.iv_back -> finish()
            com.kooky.R.id.tv_done -> {
                // Disabling Done stops a second tap from starting another save while the delayed
                // save is still pending.
                doneText.isEnabled = false
                ringView.visibility = View.VISIBLE
                // The animator is built once and reused: one full turn every 800 ms, linear, and
                // repeating until it is cancelled in the delayed block or in onDestroy.
                if (rotateAnimator == null) {
                    rotateAnimator = ObjectAnimator.ofFloat(ringView, "rotation", 360f)
                        .setDuration(800)
                    rotateAnimator?.interpolator = LinearInterpolator()
                    rotateAnimator?.repeatCount = ValueAnimator.INFINITE
                }
                rotateAnimator?.start()
                // The capture happens now, on the UI thread, so the saved image matches the screen
                // at the moment of the tap; only the writing waits for the delay.
                val composite = captureComposite(markerImage, frameImage)
                AdaptiveRunnable.postDelayed({
                    BitmapSaver.save(composite, savePath, 100)
                    // Stores an empty string when no path was generated, and the upload below is
                    // skipped in that case.
                    SharedPrefsManager.saveString("background_bitmap_path", savePath ?: "")
                    savePath?.let {   CloudManager.enqueueUpload(it, isBackground = true) }
                    rotateAnimator?.cancel()
                    ringView.visibility = View.GONE
                    finish()
                    // Posted after finish so that CameraActivity receives the close action and
                    // finishes too.
                    EventBus.getDefault().post(ShareContinueEvent("KEY_CLOSE_CAMERA_ACTIVITY_qeqw"))
                }, 1000)
            }
        }
    }

    companion object {
        /**
         * No images parcel is added here, so any enterScene other than from_camera makes
         * loadBitmap close the screen.
         */
        fun start(context: Context, enterScene: String, bitmapPath: String) {
            val intent = Intent(context, ChangeBackgroundActivity::class.java)
            intent.putExtra("enter_scene", enterScene)
            intent.putExtra("BITMAP_PATH", bitmapPath)
            context.startActivity(intent)
        }
    }
}
