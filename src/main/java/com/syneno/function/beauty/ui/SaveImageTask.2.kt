package com.syneno.function.beauty.ui

import android.graphics.Bitmap
import android.widget.Toast

import com.kooky.R
import com.syneno.utils.AsyncTask
import com.syneno.utils.EventTracker

import unnamed.BitmapUtils
import unnamed.SaveCounter

class SaveImageTask(val activity: MakeupActivity, val bitmap: Bitmap) : AsyncTask<Any, Int, Boolean>() {
    /**
     * Receives the save result: true bumps the save count and tracks the event; false or null
     * toasts failure and closes the screen.
     */
    override fun onCancelled(b: Boolean?) {
        MakeupActivity.hideLoadingOf(activity)
        if (b == true) {
            SaveCounter.setSaveCount(SaveCounter.getSaveCount() + 1)
            EventTracker.trackEventWithAttribute("makeup_save", null)
            Toast.makeText(activity.applicationContext, activity.resources.getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity.applicationContext, activity.resources.getString(R.string.image_edit_save_fail), Toast.LENGTH_SHORT).show()
            activity.finish()
        }
    }
    override fun onPreExecute() { MakeupActivity.showLoadingOf(activity) }
    /**
     * Expects two String arguments; fewer or other types throw.
     */
    override fun doInBackground2(vararg objects: Any): Boolean {
        val first = objects.get(0) as String
        val second = objects.get(1) as String
        return BitmapUtils.saveBitmap(activity, bitmap, first, second, SaveImageCallback(this))
    }
}
