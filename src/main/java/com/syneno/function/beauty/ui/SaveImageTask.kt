package com.syneno.function.beauty.ui

import android.graphics.Bitmap
import android.widget.Toast
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.utils.AsyncTask
import com.syneno.utils.EventTracker
import unnamed.BitmapUtils
import unnamed.SaveCounter

/**
 * Saves the edited bitmap for the retouch screen (Beauty2Activity) and the makeup screen
 * (MakeupActivity).
 */
internal class SaveImageTask(
        val activity: Base2Activity,
        val bitmap: Bitmap) : AsyncTask<Any, Int, Boolean>() {

    override fun onPreExecute() {
        if (activity is MakeupActivity) MakeupActivity.showLoadingOf(activity) else (activity as Beauty2Activity).showLoadingState()
    }

    /**
     * Expects params[0] as the folder and params[1] as the file name (as the screens pass them);
     * other types throw ClassCastException.
     */
    override fun doInBackground(vararg params: Any): Boolean? {
        val folderName = params[0] as String
        val fileName = params[1] as String
        return BitmapUtils.saveBitmap(activity, bitmap, folderName, fileName, SaveImageCallback(this@SaveImageTask))
    }

    /**
     * A null result counts as failure. Success bumps the save count (and, for makeup, tracks the
     * event); failure also closes the activity.
     */
    override fun onPostExecute(result: Boolean?) {
        if (activity is MakeupActivity) MakeupActivity.hideLoadingOf(activity) else (activity as Beauty2Activity).hideLoadingOf()
        if (result == true) {
            SaveCounter.setCount(SaveCounter.getCount() + 1)
            if (activity is MakeupActivity) EventTracker.trackEventWithAttribute("makeup_save", null)
            Toast.makeText(activity.applicationContext,
                    activity.resources.getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity.applicationContext,
                    activity.resources.getString(R.string.image_edit_save_fail), Toast.LENGTH_SHORT).show()
            activity.finish()
        }
    }
}
