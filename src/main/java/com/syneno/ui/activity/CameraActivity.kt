/*
 * Hosts the camera screen. onCreate reads the launch options from the intent, and onStart checks
 * for camera, audio and storage access. Only after that does it add one tagged CameraFragment,
 * which receives those options as arguments. When access is missing, it asks through
 * PermissionManager, and the registered broadcast receiver then either shows the fragment or
 * closes the screen. Key presses and activity results are passed to the fragment, and
 * ShareContinueEvent posts decide whether to close the screen, open the account page or adjust the
 * fragment.
 */
package com.syneno.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.ResourceUtils
import com.android.account.LoginActivity
import com.android.permissions.compat.PermissionBean
import com.android.permissions.compat.PermissionManager
import com.syneno.app.Base2Activity
import com.syneno.function.ar.ui.HoroscopeInfoActivity
import com.syneno.function.ar.ui.PredictBabyActivity
import com.syneno.function.cutout.OpenCvInitializer
import com.syneno.function.store.StoreManager
import com.syneno.ui.fragment.CameraFragment
import com.syneno.utils.AccountLauncher
import com.syneno.utils.NotchHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import unnamed.Analytics
import unnamed.AppHelper
import unnamed.ShareContinueEvent
import java.io.File

class CameraActivity : Base2Activity() {


    /**
     * Implemented by the hosted fragment so it sees hardware keys first; returning true consumes
     * the key, and the activity then skips its default handling.
     */
    interface OnKeyDownListener {

        fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean

    }


    /**
     * The same helper both checks the permissions in hasCameraPermissions and requests them in
     * onStart.
     */
    private val permissionHelper = PermissionManager.instance.helper

    private var rootView: ViewGroup? = null

    private val cameraPermission = Manifest.permission.CAMERA

    /**
     * These entry flags are set from the intent in onCreate and copied unchanged into the
     * fragment's arguments; each defaults to false when its extra is absent.
     */
    private var enterAgeCamera: Boolean = false

    private var enterFutureCamera: Boolean = false

    private var enterPersonReportCamera: Boolean = false

    private var enterScene: String = ""

    /**
     * Falls back to CameraFragment's default mode when the launcher omitted the mode_key extra.
     */
    private var cameraMode: Int = CameraFragment.getDefaultMode()

    /**
     * Stays -1 when no request code was passed; a value of 0 or 1 makes showCameraFragment add the
     * from_predict_baby flag.
     */
    private var requestCode: Int = -1

    /**
     * All three must be granted for hasCameraPermissions to pass, and onStart asks for the same
     * three.
     */
    private val requiredPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /**
     * Receives the status that onResume derives from OpenCVLoader.initDebug; any status other than
     * SUCCESS goes to the base callback's default handling.
     */
    private val openCvCallback = object : BaseLoaderCallback(this) {

        override fun onManagerConnected(status: Int) {
            when (status) {
                LoaderCallbackInterface.SUCCESS -> {

                }
                else -> {
                    super.onManagerConnected(status)
                }
            }
        }

    }

    /**
     * Both conditions must hold: the runtime permissions must be granted and the external storage
     * root must actually be readable.
     */
    private fun hasCameraPermissions(): Boolean = permissionHelper.hasPermissions(this, *requiredPermissions) && canReadExternalStorage()

    /**
     * Looks the fragment up by its tag first, so a call made after the fragment is attached adds
     * nothing new.
     */
    private fun showCameraFragment() {
        val fragmentManager = supportFragmentManager
        var cameraFragment: Fragment? = fragmentManager.findFragmentByTag("camera_tag")
        if (cameraFragment == null) {
            cameraFragment = CameraFragment()
            val bundle = Bundle()
            bundle.putBoolean("enter_age_camera", enterAgeCamera)
            bundle.putString("enter_age_camera_secene", enterScene)
            bundle.putBoolean("enter_future_camera", enterFutureCamera)
            bundle.putBoolean("enter_person_report_camera", enterPersonReportCamera)
            bundle.putInt("camera_mode", cameraMode)
            // Only request codes 0 and 1 set from_predict_baby; any other value, including the
            // default -1, leaves the key out of the bundle.
            if (requestCode == 0 || requestCode == 1) {
                bundle.putBoolean("from_predict_baby", true)
            }
            cameraFragment.arguments = bundle
            fragmentManager.beginTransaction()
                    .add(com.kooky.R.id.content, cameraFragment, "camera_tag")
                    .commit()
        }
    }

    private fun findCameraFragment(): Fragment? {
        val fragmentManager = supportFragmentManager
        return fragmentManager.findFragmentByTag("camera_tag")
    }

    /**
     * Hands each result to every attached fragment, so the fragment that started the request can
     * handle it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments = supportFragmentManager.fragments
        if (fragments != null && !fragments.isEmpty()) {
            for (fragment in fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NotchHelper.setTranslucentBars(window)
        // Both registrations are undone in onDestroy, and the unregister call must receive the
        // same receiver instance.
        EventBus.getDefault().register(this)
        PermissionManager.instance.registerReceiver(this, permissionReceiver)

        // Each extra falls back to a default when missing: false for the flags, an empty scene,
        // the fragment's default mode and -1 for the request code.
        enterAgeCamera = intent?.getBooleanExtra("enter_age_camera", false) ?: false
        enterScene = intent?.getStringExtra("enter_scene") ?: ""
        enterFutureCamera = intent?.getBooleanExtra("enter_future_camera", false) ?: false
        enterPersonReportCamera = intent?.getBooleanExtra("enter_person_report_camera", false) ?: false
        cameraMode = intent?.getIntExtra("mode_key", CameraFragment.getDefaultMode()) ?: CameraFragment.getDefaultMode()

        requestCode = intent?.getIntExtra("request_code", -1) ?: -1
        setContentView(com.kooky.R.layout.activity_camera)
        rootView = findViewById(com.kooky.R.id.content)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        PermissionManager.instance.unregisterReceiver(this, permissionReceiver)
    }

    /**
     * The fragment gets the key first only if it implements OnKeyDownListener; when it declines or
     * is absent, the activity's default key handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val cameraFragment = findCameraFragment()
        val keyDownListener = cameraFragment as? OnKeyDownListener
        if (keyDownListener != null) {
            val use = keyDownListener.onKeyDown(keyCode, event)
            if (use) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Runs on every resume. initDebug succeeds when the native libraries are bundled; otherwise
     * openCvCallback hears INIT_FAILED (OpenCV 4.9 has no async manager any more).
     */
    override fun onResume() {
        super.onResume()
        OpenCvInitializer.initOpenCv()
        if (OpenCVLoader.initDebug()) {
            openCvCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
        } else {
            openCvCallback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED)
        }
    }

    /**
     * Any exception thrown while resolving or reading the storage root is treated as no access.
     */
    private fun canReadExternalStorage(): Boolean = try {
        val file = File(Environment.getExternalStorageDirectory().absolutePath)
        file.canRead()
    } catch (e: Throwable) {
        false
    }

    /**
     * Delivered on the main thread. The checks run in order and the first match returns: the close
     * action, the gallery target, the login target, the horoscope target, then the baby prediction
     * target. Any other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareContinueEvent(event: ShareContinueEvent) {
        if ("KEY_CLOSE_CAMERA_ACTIVITY_qeqw" == event.action) {
            finish()
            return
        }
        val isGallery = event.targetClass == MainActivity::class.java
        if (isGallery) {
            finish()
            return
        }
        val isLogin = event.targetClass == LoginActivity::class.java
        if (isLogin) {
            // Only the two edit sources open the account page after finishing; the person report
            // source just closes the screen, and any other source leaves it open.
            when (event.source) {
                "camera_take_picture_edit",
                "camera_take_video_edit" -> {
                    finish()
                    AccountLauncher.launchAccountPage(this)
                }
                "KEY_PERSON_REPORT_CODE_aws" -> {
                    finish()
                }
            }
            return
        }
        val isHoroscope =  event.targetClass == HoroscopeInfoActivity::class.java
        if(isHoroscope){
            (findCameraFragment() as? CameraFragment)?.setVideoMode(true)
            return
        }
        val isPredictBaby = event.targetClass == PredictBabyActivity::class.java
        if (isPredictBaby) {
            (findCameraFragment() as? CameraFragment)?.resetState()
            return
        }

    }

    /**
     * Runs on every start, so returning with access granted shows the fragment. When access is
     * missing, the request uses code 1 and its outcome arrives through permissionReceiver.
     */
    override fun onStart() {
        super.onStart()
        if (hasCameraPermissions()) {
            StoreManager.getInstance().preload()
            showCameraFragment()
        } else {
            val permissionBeans = arrayOf(
                    PermissionBean(com.kooky.R.drawable.icon_dailog_camrea, permisson = Manifest.permission.CAMERA),
                    PermissionBean(com.kooky.R.drawable.icon_dailog_microphone, permisson = Manifest.permission.RECORD_AUDIO),
                    PermissionBean(com.kooky.R.drawable.icon_dailog_album, permisson = Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionHelper.requestPermissions(this,
                    1,
                    ResourceUtils.getString(com.kooky.R.string.dialog_title),
                    ResourceUtils.getString(com.kooky.R.string.dialog_desp),
                    com.kooky.R.layout.activity_permission,
                    com.kooky.R.layout.activity_permission_list_item,
                    *permissionBeans)
        }
    }

    /**
     * Both branches post with zero delay so their work runs after the broadcast callback returns.
     * A result that is neither fully granted nor cancelled changes nothing.
     */
    private val permissionReceiver = object : PermissionManager.PermissionBroadcastReceiver() {
        override fun onPermissionResult(context: Context, intent: Intent) {
            val title = intent.getStringExtra("action_permission_title")
            val gotAll = intent.getBooleanExtra("action_permission_got_all", false)
            val cancel = intent.getBooleanExtra("action_permission_cancel", false)
            if (gotAll) {
                AdaptiveRunnable.postDelayed({
                    StoreManager.getInstance().preload()
                    showCameraFragment()
                }, 0)
            } else if (cancel) {
                AdaptiveRunnable.postDelayed( {
                    finish()
                }, 0)
            }


        }
    }
    companion object {

        /**
         * Copies the cascade files and logs the entry scene before launching. An Application
         * context gets NEW_TASK because it has no task of its own. A result is requested only when
         * the context is an Activity and requestCode is non-null; otherwise this is a plain start.
         */
        fun start(context: Context, requestCode: Int?, enterAgeCamera: Boolean, enterFutureCamera: Boolean, enterPersonReportCamera: Boolean, cameraMode: Int, enterScene: String, clearTop: Boolean) {
            OpenCvInitializer.copyCascadeFiles(AppHelper.getContext());
            Analytics.AnalyticsSingleton.logEvent("enterCamera", enterScene,"enterScene")
            val intent = Intent(context, CameraActivity::class.java)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }


            intent.putExtra("enter_age_camera", enterAgeCamera)
            intent.putExtra("enter_future_camera", enterFutureCamera)
            intent.putExtra("enter_person_report_camera", enterPersonReportCamera)
            intent.putExtra("enter_scene", enterScene)
            intent.putExtra("mode_key", cameraMode)
            intent.putExtra("request_code", requestCode)

            if (context is Activity && requestCode != null) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }

    }
}
