/*
 * Loads the OpenCV native libraries and copies four Haar cascade XML files from raw resources into
 * a private app directory as files on disk. initOpenCv hands off to loadOpenCv, which reports the
 * load status to a Loader callback and returns whether loading worked. copyCascadeFiles copies
 * each resource through copyRawResource. The two public entry points share no state and neither
 * depends on the other having run.
 */
package com.syneno.function.cutout

import android.content.Context
import com.kooky.R
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import unnamed.AppHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object OpenCvInitializer {
    /**
     * Built once with the object. It receives the status that loadOpenCv reports; SUCCESS is
     * ignored and any other status goes to BaseLoaderCallback's own handling.
     */
    private val loaderCallback = Loader()

    /**
     * initDebug tries the bundled native libraries first. If that fails, loaderCallback hears
     * INIT_FAILED and the result is false; otherwise it hears SUCCESS and the result is true.
     */
    private fun loadOpenCv() = if (!OpenCVLoader.initDebug()) {
        loaderCallback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED).let { false }
    } else {
    	loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
        true
    }

    private fun copyRawResource(context: Context, rawResourceId: Int, outputFile: File) {
        try {
            context.resources.openRawResource(rawResourceId).use { inputStream ->
                FileOutputStream(outputFile).use { fos ->
                    val buffer = ByteArray(4096)
                    var read: Int
                    // apply stores the byte count in read before the comparison. The loop
                    // therefore stops at end of stream (-1) and writes only the bytes actually
                    // read, for example 4096, 4096, then a final 1200.
                    while (inputStream.read(buffer).apply { read = this } != -1) {
                        fos.write(buffer, 0, read)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // A failed copy deletes the partial file. The exists() checks in copyCascadeFiles then
            // see it as missing and copy it again on the next call.
            outputFile.delete()
        }

    }

    fun initOpenCv() = loadOpenCv()

    fun copyCascadeFiles(context: Context) {
        try {
            val cascadeDir = context.getDir("stasm", Context.MODE_PRIVATE)
            val cascadeFile = File(cascadeDir, "haarcascade_frontalface_alt2.xml")
            val leftEyeCascadeFile = File(cascadeDir, "haarcascade_mcs_lefteye.xml")
            val rightEyeCascadeFile = File(cascadeDir, "haarcascade_mcs_righteye.xml")
            val mouthCascadeFile = File(cascadeDir, "haarcascade_mcs_mounth.xml")
            // If any one of the four files is missing, all four are copied again, overwriting
            // those already present.
            if (!cascadeFile.exists() || !leftEyeCascadeFile.exists() || !rightEyeCascadeFile.exists() || !mouthCascadeFile.exists()) {
                copyRawResource(context, R.raw.haarcascade_frontalface_alt2, cascadeFile)
                copyRawResource(context, R.raw.haarcascade_mcs_lefteye, leftEyeCascadeFile)
                copyRawResource(context, R.raw.haarcascade_mcs_righteye, rightEyeCascadeFile)
                copyRawResource(context, R.raw.haarcascade_mcs_mouth, mouthCascadeFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private class Loader : BaseLoaderCallback(AppHelper.getContext()) {

        /**
         * SUCCESS returns Unit without calling super; every other status is passed to the base
         * implementation.
         */
        override fun onManagerConnected(status: Int) = when (status) {
            LoaderCallbackInterface.SUCCESS -> Unit
            else -> super.onManagerConnected(status)
        }

    }
}
