package com.syneno.function.camera

import android.app.Activity
import android.provider.Settings
import android.view.WindowManager

object BrightnessHelper {
    /**
     * Get the system screen brightness, or 0 if the setting is missing.
     *
     * @see [Settings.System.SCREEN_BRIGHTNESS]
     */
    fun getScreenBrightness(activity: Activity): Int {
        var brightness = 0
        try {
            brightness = Settings.System.getInt(activity.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            // A missing setting is logged and 0 is returned.
            e.printStackTrace()
        }
        return brightness
    }

    /**
     * Set the current window's brightness from a value out of 255;
     * -1 restores the system brightness.
     */
    fun setScreenBrightness(activity: Activity, brightness: Int) {
        val win = activity.window
        val lp = win.attributes
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            // Maps 0..255 to 0..1; 128 gives about 0.50. Zero and negatives other than -1 become
            // 1/255.
            lp.screenBrightness = (if (brightness <= 0) 1 else brightness) / 255f
        }
        // The attributes must be assigned back to the window for the change to apply.
        win.attributes = lp
    }
}
