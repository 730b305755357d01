package com.syneno.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.view.Surface
import android.view.TextureView
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.kooky.R
import com.syneno.bean.ThumbnailBean
import com.syneno.db.bean.FilterBean
import com.syneno.function.ExpiringCache
import com.syneno.function.ar.ui.HoroscopeReportActivity
import com.syneno.function.ar.ui.PersonReportInfoActivity
import com.syneno.function.ar.ui.PredictBabyActivity
import com.syneno.function.ar.ui.PredictFutureActivity
import com.syneno.function.ar.ui.HoroscopeNetworkErrorView
import com.syneno.function.camera.PhotoCaptureHelper
import com.syneno.function.camera.widget.ARLayout
import com.syneno.function.camera.widget.CameraFilterView
import com.syneno.function.camera.widget.TemporaryStorageView
import com.syneno.function.edit.ui.PlaceSignsActivity
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.http.bean.ConstellationBean
import com.syneno.function.location.HoroscopeHelper
import com.syneno.function.location.DateFormatter
import com.syneno.function.store.StoreManager
import com.syneno.ui.activity.CameraActivity
import com.syneno.ui.activity.ChangeBackgroundActivity
import com.syneno.ui.view.camera.CustomGestureFrameLayout
import com.syneno.ui.view.camera.EffectContainerLayout
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import unnamed.ConstellationApi
import unnamed.EmojiPage
import unnamed.ErrorMessage
import unnamed.FaceStasmTracker
import unnamed.FilterPackageIds
import unnamed.ImageSource
import unnamed.ResponseCallback
import unnamed.StickerManager
import unnamed.ValueListHolder
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The camera screen: a CameraX preview bound by [CameraBindTask], the AR and filter bars, the
 * shutter, the lens switch and the album. A taken or picked photo is handed on by the mode the
 * activity was opened with: the aging marks screen, the future predictor, the person report, the
 * horoscope report, the baby screen, the account background, back to the baby screen, or back
 * to the caller (the editor for code 3).
 */
class CameraFragment : Fragment(), CameraActivity.OnKeyDownListener, View.OnClickListener,
        CameraFilterView.CameraFilterBarListener, ARLayout.ArItemClickListener, EffectContainerLayout.AssistDrawListener {

    companion object {
        const val MODE_PHOTO = 0
        const val MODE_VIDEO = 1
        private const val REQUEST_PICK_IMAGE = 0x71
        private const val REQUEST_SYSTEM_CAMERA = 0x72

        @JvmStatic
        fun getDefaultMode(): Int = MODE_PHOTO

        @JvmStatic
        fun defaultMode(): Int = MODE_PHOTO

        @JvmStatic
        fun primaryCaptureMode(): Int = MODE_PHOTO

        @JvmStatic
        fun secondaryCaptureMode(): Int = MODE_VIDEO
    }

    // CameraX state, filled by CameraBindTask
    var processCameraProvider: ProcessCameraProvider? = null
    var preview: Preview? = null
    var imageCapture: ImageCapture? = null
    lateinit var imageAnalysis: ImageAnalysis
    var camera: Camera? = null
    var cameraManager: CameraManager? = null
    var cameraId: String? = null
    /** The sensor's pixel array size of [cameraId]. */
    var pixelArraySize: Size? = null
    var zoomScale: Float = 4.0f
    var zoomRatio: Float = 1f
    var zoomLevel: Float = 1f
    var scaleFactor: Float = 1f
    var sensorRotation: Int = 0

    /** 1 is the back lens, anything else the front one. */
    var lensFacing: Int = 1
    val isFrontCamera: Boolean
        get() = lensFacing != 1
    var previewBitmap: Bitmap? = null

    // Face search on the analysed frames
    val faceFound = AtomicBoolean(false)
    var isBusy: Boolean = true
    var searchedFrames: Int = 0
    /** How many frames are searched for a face before the count starts again. */
    var maxSearchFrames: Int = 30

    /** Runs the frame analyser off the main thread. */
    val analysisExecutor: Executor = Executors.newSingleThreadExecutor()
    var handler: Handler? = Handler(Looper.getMainLooper())

    lateinit var viewFinder: TextureView
    lateinit var gpuImageView: GPUImageView
    lateinit var gestureLayout: CustomGestureFrameLayout
    /** The layer over the preview on which the picked mask is drawn. */
    lateinit var effectContainer: EffectContainerLayout
    lateinit var temporaryStorageView: TemporaryStorageView
    lateinit var loadingView: View
    var faceHint: View? = null
    private var arLayout: ARLayout? = null
    /** The AR mask picked in the AR bar for the preview; null for the original. */
    var arEffect: EmojiPage? = null
    /** The pictures of [arEffect]'s parts, in item order, from its pack. */
    private var arParts: List<Bitmap?> = emptyList()
    private var filterView: CameraFilterView? = null
    private var networkErrorView: HoroscopeNetworkErrorView? = null

    val shutterController = ShutterState()
    val screenWidth: Int
        get() = resources.displayMetrics.widthPixels

    private var captureMode = MODE_PHOTO
    private var enterAgeCamera = false
    private var enterFutureCamera = false
    private var enterPersonReportCamera = false
    private var fromPredictBaby = false
    private var enterScene = ""
    private var requestCode = -1
    private var flashMode = ImageCapture.FLASH_MODE_OFF

    /** Paths of the photo being handed on: the picked original, a saved copy and its scale. */
    class ShutterState {
        var originalPath: String? = null
            private set
        var savedPath: String? = null
            private set
        var scale: Float = 1f
            private set

        fun setOriginalPath(path: String?) {
            originalPath = path
            savedPath = null
            scale = 1f
        }

        fun setSavedPath(path: String?) {
            savedPath = path
        }

        fun setScale(value: Float) {
            scale = value
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let {
            enterAgeCamera = it.getBoolean("enter_age_camera", false)
            enterScene = it.getString("enter_age_camera_secene") ?: ""
            enterFutureCamera = it.getBoolean("enter_future_camera", false)
            enterPersonReportCamera = it.getBoolean("enter_person_report_camera", false)
            captureMode = it.getInt("camera_mode", MODE_PHOTO)
            fromPredictBaby = it.getBoolean("from_predict_baby", false)
        }
        requestCode = activity?.intent?.getIntExtra("request_code", -1) ?: -1
        val root = inflater.inflate(R.layout.fragment_camera, container, false)
        viewFinder = root.findViewById(R.id.camera_view_finder)
        gpuImageView = root.findViewById(R.id.camera_gpu_image)
        gestureLayout = root.findViewById(R.id.camera_gesture_layout)
        effectContainer = gestureLayout.getChildAt(0) as EffectContainerLayout
        effectContainer.onAssistDrawListener = this
        temporaryStorageView = root.findViewById(R.id.camera_temporary_storage)
        loadingView = root.findViewById(R.id.loading_view)
        faceHint = root.findViewById(R.id.camera_face_hint)
        arLayout = root.findViewById(R.id.camera_ar_layout)
        filterView = root.findViewById(R.id.camera_filter_view)
        networkErrorView = root.findViewById(R.id.camera_network_error)
        filterView?.setCameraFilterBarOperationListener(this)
        arLayout?.setOnARItemClickListener(this)
        arrayOf(R.id.camera_take_picture, R.id.ll_switch, R.id.ll_album, R.id.ll_back).forEach {
            root.findViewById<View>(it).setOnClickListener(this)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewFinder.post { bindCamera() }
        // The AR bar's item page loads the store's AR packs when it gets a data list: once the
        // store has read its catalogue, now or when it is told.
        val store = StoreManager.getInstance()
        store.addReadyListener { handler?.post { if (getView() != null) arLayout?.setARDataList(emptyList()) } }
        view.post { if (store.backgroundEffects.isNotEmpty()) arLayout?.setARDataList(emptyList()) }
    }

    /** Binds preview, capture and analysis for the current lens; without a camera it does nothing. */
    fun bindCamera() {
        val context = context ?: return
        try {
            val future = ProcessCameraProvider.getInstance(context)
            val selector = if (lensFacing == 1) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
            val rotation = viewFinder.display?.rotation ?: Surface.ROTATION_0
            val task = CameraBindTask(this, future, rotation, AspectRatio.RATIO_16_9, selector)
            // Without a camera the provider fails; the shutter then falls back to the camera app.
            future.addListener({
                try {
                    task.run()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, ContextCompat.getMainExecutor(context))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /** Applies the chosen flash mode to the capture use case. */
    fun refreshFlash() {
        imageCapture?.flashMode = flashMode
    }

    /** Photo or video capture; video is not recorded by this camera, the shutter takes a photo. */
    fun setVideoMode(video: Boolean) {
        captureMode = if (video) MODE_VIDEO else MODE_PHOTO
        resetState()
    }

    /** Back to the live preview after a photo was handed on. */
    fun resetState() {
        isBusy = true
        searchedFrames = 0
        faceFound.set(false)
        loadingView.visibility = View.GONE
        temporaryStorageView.visibility = View.GONE
        networkErrorView?.visibility = View.GONE
    }

    fun setImage(source: ImageSource) {
        isBusy = false
        shutterController.setOriginalPath(source.getFilePath())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.camera_take_picture -> takePicture()
            R.id.ll_switch -> {
                lensFacing = if (lensFacing == 1) 0 else 1
                bindCamera()
            }
            R.id.ll_album -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                startActivityForResult(intent, REQUEST_PICK_IMAGE)
            }
            R.id.ll_back -> activity?.finish()
        }
    }

    /** The chosen filter is shown on the preview; the original (or none) clears it. */
    override fun onFilterItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long, filterBean: FilterBean?) {
        val context = context ?: return
        val filter = if (filterBean == null || filterBean.name == FilterPackageIds.DEFAULT_NAME) null
                else FilterPackageIds.createFilter(context, filterBean)
        // The bar's strength slider adjusts the picked filter and hands it back through onFilterSet.
        filterView?.mCurrentFilter = filter
        onFilterSet(filter)
    }

    override fun onFilterSet(filter: GPUImageFilter?) {
        gpuImageView.filter = filter ?: GPUImageFilter()
    }

    override fun onFilterApplied() {
        gpuImageView.requestRender()
    }

    override fun onIntensityChanged(intensity: Int) {
        gpuImageView.requestRender()
    }

    override fun onFilterNameChanged(name: String?) {
    }

    /** The mask tapped in the AR bar (which shows it selected) is the preview's: its parts are drawn on the face found. */
    override fun onItemClick(position: Int, bean: EmojiPage, typeFace: Resources?) {
        arEffect = bean
        val pack = StickerManager.getInstance().getEffect(bean.title)
        arParts = bean.items?.map { pack?.decodeBitmap(it.key) } ?: emptyList()
        effectContainer.invalidate()
    }

    override fun onOriginalClick() {
        arEffect = null
        effectContainer.invalidate()
    }

    override fun drawOverContent(canvas: Canvas?, width: Int, height: Int, container: Any) {
    }

    /**
     * Each part of the picked mask at its face points (found on the analysed frame, in the view
     * finder's pixels): sized to the face by its share of the face's width, moved by its offsets
     * (in pixels of its base face width) and turned with the face.
     */
    override fun drawOverChildren(canvas: Canvas?, width: Int, height: Int, container: Any) {
        val items = arEffect?.items ?: return
        val faceWidth = FaceStasmTracker.getEyeSpan().toFloat()
        if (canvas == null || !FaceStasmTracker.isFaceFound || faceWidth <= 0) return
        val layer = container as View
        items.forEachIndexed { i, part ->
            val bitmap = arParts.getOrNull(i) ?: return@forEachIndexed
            val anchor = FaceStasmTracker.centerOf(part.pointIds!!.toIntArray()) ?: return@forEachIndexed
            val scale = faceWidth / part.width!!
            val w = faceWidth * part.scale!!
            val h = w * bitmap.height / bitmap.width
            canvas.save()
            canvas.translate(anchor.x.toFloat() - layer.left, anchor.y.toFloat() - layer.top)
            canvas.rotate(FaceStasmTracker.rollAngle)
            canvas.translate(part.color!! * scale, part.alpha!! * scale)
            canvas.drawBitmap(bitmap, null, RectF(-w / 2, -h / 2, w / 2, h / 2), null)
            canvas.restore()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back while a photo is being handed on only returns to the preview.
        if (keyCode == KeyEvent.KEYCODE_BACK && loadingView.visibility == View.VISIBLE) {
            resetState()
            return true
        }
        return false
    }

    private fun takePicture() {
        val capture = imageCapture
        val context = context ?: return
        if (capture == null) {
            // No camera is bound: the system camera app takes the photo instead.
            PhotoCaptureHelper.launchCameraApp(activity ?: context, REQUEST_SYSTEM_CAMERA, newPhotoFile())
            return
        }
        val file = newPhotoFile()
        loadingView.visibility = View.VISIBLE
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), analysisExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        activity?.runOnUiThread { handlePickedImage(file.absolutePath) }
                    }

                    override fun onError(exception: ImageCaptureException) {
                        activity?.runOnUiThread { loadingView.visibility = View.GONE }
                    }
                })
    }

    private fun newPhotoFile(): File {
        val dir = File(requireContext().getExternalFilesDir(null) ?: requireContext().filesDir, "camera")
        dir.mkdirs()
        return File(dir, "IMG_${System.currentTimeMillis()}.jpg")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_SYSTEM_CAMERA) {
            PhotoCaptureHelper.getLastPhotoPath()?.let { handlePickedImage(it) }
            return
        }
        if (requestCode != REQUEST_PICK_IMAGE) return
        val uri = data?.data ?: return
        val path = copyToFile(uri) ?: return
        val thumbnail = ThumbnailBean()
        thumbnail.path = path
        loadingView.visibility = View.VISIBLE
        handler?.post(PickImageTask(this, ImageSource(path), true, thumbnail))
    }

    private fun copyToFile(uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        return try {
            val file = newPhotoFile()
            requireContext().contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return null
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    /** Hands the photo at path on by the mode this camera was opened with. */
    fun handlePickedImage(path: String) {
        val activity = activity ?: return
        val source = shutterController.originalPath ?: path
        val scale = if (shutterController.savedPath != null) shutterController.scale else 0f
        val bean = FaceDetectBean(source, shutterController.savedPath ?: path, scale, null)
        val key = "key_detect_face_" + System.currentTimeMillis()
        when {
            fromPredictBaby -> {
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("images", path))
                activity.finish()
            }
            enterAgeCamera -> {
                PlaceSignsActivity.startFromPhoto(activity, path)
                activity.finish()
            }
            enterFutureCamera -> {
                ExpiringCache.put(key, bean)
                PredictFutureActivity.start(activity, key, enterScene)
                loadingView.visibility = View.GONE
            }
            enterPersonReportCamera -> {
                ExpiringCache.put(key, bean)
                PersonReportInfoActivity.start(activity, key, enterScene)
                loadingView.visibility = View.GONE
            }
            requestCode == 8 -> openHoroscope(key, bean)
            // The baby card's camera stays under the parents' screen, which resets it on back.
            requestCode == 6 -> {
                PredictBabyActivity.start(activity, null)
                loadingView.visibility = View.GONE
            }
            // The account page's background: the camera stays open until the new background is
            // saved (ChangeBackgroundActivity then closes it).
            requestCode == 291 -> ChangeBackgroundActivity.start(activity, "from_camera", path)
            else -> {
                PhotoCaptureHelper.setLastPhoto(File(path))
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("images", path))
                activity.finish()
            }
        }
    }

    /** Fetches today's horoscope of the stored birthday's sign, then opens the report. */
    private fun openHoroscope(key: String, bean: FaceDetectBean) {
        loadingView.visibility = View.VISIBLE
        val birthday = CloudManager.getBirthday() ?: ""
        val sign = HoroscopeHelper.findConstellation(birthday)
        ConstellationApi.fetchConstellation(sign.type, "1,2,3,4,5",
                date = DateFormatter.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"),
                callback = object : ResponseCallback<ConstellationBean> {
                    override fun onSuccess(result: ValueListHolder<ConstellationBean>) {
                        val beans = ArrayList<ConstellationBean>()
                        result.items?.let { beans.addAll(it) }
                        result.value?.let { if (beans.isEmpty()) beans.add(it) }
                        handler?.post {
                            val beansKey = key + "_beans"
                            ExpiringCache.put(key, bean)
                            ExpiringCache.put(beansKey, beans)
                            loadingView.visibility = View.GONE
                            HoroscopeReportActivity.start(activity, key, beansKey, enterScene)
                        }
                    }

                    override fun onError(error: ErrorMessage?) {
                        handler?.post {
                            loadingView.visibility = View.GONE
                            networkErrorView?.visibility = View.VISIBLE
                        }
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler?.removeCallbacksAndMessages(null)
        processCameraProvider?.unbindAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        (analysisExecutor as? ExecutorService)?.shutdown()
    }
}
