/*
 * Starts photo capture through either the in-app CameraX screen or an external camera app, and
 * remembers where the last photo should be saved. openCamera picks the route. The external route
 * finds a suitable camera app in launchCameraApp, then builds the ACTION_IMAGE_CAPTURE intent in
 * startCameraIntent, which stores lastPhotoUri and lastPhotoPath. These two fields are shared
 * state that the getters expose to result handling and that notifyMedia reads when scanning. Each
 * new capture overwrites them.
 */
package com.syneno.function.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.syneno.app.AppSettings
import com.syneno.ui.activity.CameraActivity
import com.syneno.ui.fragment.CameraFragment
import com.syneno.utils.MediaStoreHelper
import unnamed.AppHelper
import java.io.File

object PhotoCaptureHelper {
    /**
     * This authority must match a FileProvider declared by the app, or FileProvider.getUriForFile
     * throws.
     */
    private val authority = AppHelper.packageName + ".fileprovider"
    private val photoDirectory = File(
        Environment.getExternalStorageDirectory(),
        "PhotoEditor/${Environment.DIRECTORY_PICTURES}"
    )

    private val contentUri = Uri.parse("content://$authority")
    private var lastPhotoUri: Uri? = null
    private var lastPhotoPath: String? = null

    /**
     * Runs once, on first use of the object. A failed mkdirs is ignored, so callers can't assume
     * the directory exists.
     */
    init {
        if (!photoDirectory.exists()) {
            try {
                photoDirectory.mkdirs()
            } catch (e: Exception) {
                // ignore.
            }
        }
    }

    /**
     * Asks the media scanner to index the given photo.
     *
     * @param context Context
     */
    fun notifyMedia(context: Context, photoPath: Uri) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = photoPath
        context.sendBroadcast(intent)
        // If photoPath equals the URI last recorded, the stored file path is scanned instead,
        // because a content URI's path is not a file path. Otherwise the URI's path is scanned, or
        // its full string if it has no path.
        val scanPath = lastPhotoPath.takeIf { photoPath == lastPhotoUri }
                ?: photoPath.path ?: photoPath.toString()
        MediaScannerConnection.scanFile(AppHelper.getContext(), arrayOf(scanPath),
                null, NoOpScanListener)
    }

    private object NoOpScanListener : MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String?, uri: Uri?) {

        }

    }

    fun startCamera(
        context: Context, requestCode: Int, applyCamera2IfPossible: Boolean,
        overrideFeatures: Boolean, enterScene: String
    ) {
        openCamera(context, requestCode, applyCamera2IfPossible, overrideFeatures, entrance = enterScene)
    }

    /**
     * Does nothing if no activity can handle image capture. A null file sends no output URI and
     * clears both last-photo fields.
     */
    fun startCameraIntent(context: Context, packageName: String?, requestCode: Int, file: File?) {
        // create intent
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // check compatible
        if (intent.resolveActivity(context.packageManager) == null) {
            // non-compatible
            return
        }
        // if has extra photo path, put it
        val outputUri: Uri? = if (file != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                FileProvider.getUriForFile(context, authority, file)
            } else {
                Uri.fromFile(file)
            }.also {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, it)
            }
        } else null
        // update last uri & path
        lastPhotoUri = outputUri
        lastPhotoPath = file?.absolutePath
        // if pkg setted, set package
        packageName?.let { intent.setPackage(it) }
        // Only an Activity can receive the result, so requestCode has no effect for other
        // contexts.
        if (context is Activity) {
            // if context is Activity, start for result.
            context.startActivityForResult(intent, requestCode)
        } else {
            // if not, launch it directly.
            context.startActivity(intent)
        }
    }

    /**
     * Launches the first resolved camera app whose package starts with one of the three listed
     * prefixes, passing its package to startCameraIntent. If none matches, nothing is started.
     */
    fun launchCameraApp(context: Context, requestCode: Int, file: File?) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val activities: MutableList<ResolveInfo> = context.packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                ?: return
        val cameraApp = activities.find {
            val packageName = it.activityInfo.packageName
            packageName.startsWith("com.android.") ||
                    packageName.startsWith("com.google.") ||
                    packageName.startsWith("com.huawei.camera")
        }

        cameraApp?.let {
            startCameraIntent(context, it.activityInfo.packageName, requestCode, file)
        }
    }

    fun getContentUri(): Uri = contentUri

    fun getLastPhotoUri(): Uri? = lastPhotoUri

    fun getLastPhotoPath(): String? = lastPhotoPath

    /**
     * Records a photo taken by the in-app camera as the last photo, the way startCameraIntent does
     * for the system camera app, so the caller's result handling finds it.
     */
    fun setLastPhoto(file: File) {
        lastPhotoUri = Uri.fromFile(file)
        lastPhotoPath = file.absolutePath
    }

    fun openCamera(context: Context, requestCode: Int, applyCamera2IfPossible: Boolean = false,
                   overrideFeatures: Boolean = false,
                   forceUseCamera2: Boolean = false,
                   mode: Int = CameraFragment.defaultMode(),
                   entrance: String,
                   imageCapture: Boolean = false) {
        // CameraActivity is used only on Lollipop or later, and only when AppSettings allows
        // CameraX. Otherwise an external camera app writes to a new file from MediaStoreHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppSettings.isSupportCameraX()) {
            CameraActivity.start(context, requestCode, applyCamera2IfPossible,
                    overrideFeatures, forceUseCamera2, mode, entrance, imageCapture)
        } else {
            launchCameraApp(context, requestCode, MediaStoreHelper.createMediaFile(context, 1, false))
        }
    }
}
