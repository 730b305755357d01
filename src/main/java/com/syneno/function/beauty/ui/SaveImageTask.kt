package com.syneno.function.beauty.ui

import android.graphics.Bitmap
import android.widget.Toast
import com.kooky.R
import com.syneno.utils.AsyncTask
import unnamed.BitmapUtils
import unnamed.SaveCounter

internal class SaveImageTask(
        val activity: Beauty2Activity,
        val bitmap: Bitmap) : AsyncTask<Any, Int, Boolean>() {

    override fun onPreExecute() {
        activity.showLoadingState()
    }

    /**
     * Expects params[0] as file name and params[1] as folder name; other types throw
     * ClassCastException.
     */
    override fun doInBackground3(vararg params: Any): Boolean? {
        val fileName = params[0] as String
        val folderName = params[1] as String
        return BitmapUtils.saveBitmap(activity, bitmap, fileName, folderName, SaveImageCallback(this@SaveImageTask))
    }

    /**
     * A null result counts as failure. Success bumps the save count; failure also closes the
     * activity.
     */
    override fun onPostExecute(result: Boolean?) {
        activity.hideLoadingOf()
        if (result == true) {
            SaveCounter.setSaveCount(SaveCounter.getSaveCount() + 1)
            Toast.makeText(activity.applicationContext,
                    activity.resources.getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity.applicationContext,
                    activity.resources.getString(R.string.image_edit_save_fail), Toast.LENGTH_SHORT).show()
            activity.finish()
        }
    }
}
