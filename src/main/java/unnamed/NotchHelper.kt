/*
 * Detects a display notch and sets window flags so content can draw into the cutout area.
 * applyNotch clears hasNotch, then on API 28+ sets short-edges cutout mode and posts a runnable
 * that reads the top safe inset once the view is laid out. On API 26–27 it runs brand probes
 * chosen by Build.BRAND. Results live in the shared hasNotch and notchHeight fields, so on API 28+
 * they hold only after the posted runnable has run. applyNotchForBrand instead adds vendor window
 * flags, and all vendor probes use reflection and fall back to false or defaults on any Throwable.
 */
package unnamed

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager

object NotchHelper {

    /**
     * Passed as given to addHwFlags on the wrapped layout params.
     */
    private var notchFlag = 65536

    private var notchSettingKey = "display_notch_status"
    /**
     * Written by applyNotch, the brand checks and NotchInsetsRunnable. The brand checks only ever
     * set it to true and never clear it.
     */
    var hasNotch = false
    /**
     * Depending on the path, this is the safe top inset, the fixed 80, the framework notch_height
     * dimension or index 1 of the size array. It is not reset by applyNotch.
     */
    var notchHeight = 0

    /**
     * Calls the hidden SystemProperties.getInt through reflection. If the class or method is
     * missing or the call fails, defValue is returned, so an absent ro.miui.notch reads as 0.
     */
    private fun getSystemPropertyInt(key: String, defValue: Int): Int {
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("getInt", String::class.java, Int::class.java)
            method.invoke(null, key, defValue) as Int
        } catch (t: Throwable) {
            defValue
        }
    }

    /**
     * Invokes the static isFeatureSupport with the fixed argument 32. Any failure, such as the
     * class not existing, gives false.
     */
    private fun hasFtNotch(context: Context): Boolean {
        return try {
            val clazz = context.classLoader.loadClass("android.util.FtFeature")
            clazz.getMethod("isFeatureSupport", Int::class.java).invoke(clazz, 32) as Boolean
        } catch (t: Throwable) {
            false
        }
    }

    private fun applyHuaweiNotchIfPresent(win: Window?, context: Context) {
        if (hasHuaweiNotchInScreen(context)) {
            addHuaweiFlags(win)
        }
    }

    /**
     * Invokes the hidden Window.addExtraFlags with a fixed value. Exceptions are swallowed, so the
     * window is left unchanged where the method is absent.
     */
    private fun addMiuiExtraFlags(win: Window?) {
        try {
            val addExtraFlags = Window::class.java.getMethod("addExtraFlags", Int::class.java);
            addExtraFlags.invoke(win, 1792)
        } catch (e: Exception) {

        }
    }

    private fun skipNotchSetup() {
    }

    /**
     * Relies only on the system feature check and records a fixed height of 80 when it is present.
     */
    private fun checkOppoNotch(context: Context) {
        if (hasOppoFeature(context)) {
            hasNotch = true
            notchHeight = 80
        }
    }

    private fun hasHuaweiNotchInScreen(context: Context): Boolean {
        return try {
            val clazz = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            clazz.getMethod("hasNotchInScreen").invoke(clazz) as Boolean
        } catch (t: Throwable) {
            false
        }
    }

    private fun checkVivoNotch(context: Context) {
        if (hasFtNotch(context)) {
            hasNotch = true
            notchHeight = 80
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun addHuaweiFlags(win: Window?) {
        if (win == null) {
            return
        }
        val lp = win.attributes
        try {
            // Wraps the current window attributes in LayoutParamsEx and calls addHwFlags with
            // notchFlag. Any reflection failure is ignored.
            val layoutParamsExClass = Class.forName("com.huawei.android.view.LayoutParamsEx")
            val con =
                layoutParamsExClass.getConstructor(WindowManager.LayoutParams::class.java)
            val layoutParamsExObj = con.newInstance(lp)
            val method = layoutParamsExClass.getMethod("addHwFlags", Int::class.java)
            method.invoke(layoutParamsExObj, notchFlag)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the getNotchSize array, or {0, 0} if the call fails. applyNotch reads index 1 as the
     * height.
     */
    private fun getHuaweiNotchSize(context: Context): IntArray {
        val ret = intArrayOf(0, 0)
        return try {
            val clazz =
                context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            clazz.getMethod("getNotchSize").invoke(clazz) as IntArray
        } catch (t: Throwable) {
            ret
        }
    }

    /**
     * Does the cutout-mode step of applyNotch without any detection. The attributes are assigned
     * back because changing the copy alone does not update the window.
     */
    @TargetApi(Build.VERSION_CODES.P)
    fun enableCutoutMode(win: Window?) {
        win ?: return
        val attribs = win.attributes
        attribs.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        win.attributes = attribs
    }

    /**
     * Matches the lowercased brand by substring, and the first matching branch wins. No API level
     * is checked. Two branches add window flags, while the other two only record hasNotch and
     * notchHeight.
     */
    fun applyNotchForBrand(win: Window?, context: Context) {
        val brand = Build.BRAND.lowercase()
        when {
            brand.contains("xiaomi") -> applyMiuiNotch(win, context)
            brand.contains("oppo") -> checkOppoNotch(context)
            brand.contains("vivo") -> checkVivoNotch(context)
            brand.contains("huawei") || brand.contains("honor") -> applyHuaweiNotchIfPresent(
                win,
                context
            )

            else -> skipNotchSetup()
        }
    }

    fun applyNotch(win: Window?, context: Context) {
        // Cleared first so a true left from an earlier call does not persist when nothing is
        // detected this time.
        hasNotch = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (win == null) {
                return
            }
            val attribs = win.attributes
            attribs.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            win.attributes = attribs
            val decorView = win.decorView
            // Posted so the insets are read after the decor view is attached. Until then
            // rootWindowInsets can be null.
            decorView.post(NotchInsetsRunnable(decorView))
        } else if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.O_MR1) {
            val brand = Build.BRAND.lowercase()
            when {
                brand.contains("xiaomi") -> {
                    // Counts a notch only when the property is 1 and the global force_black
                    // setting is not 1, with a missing setting read as 0.
                    if (getSystemPropertyInt("ro.miui.notch", 0) == 1 &&
                        Settings.Global.getInt(context.contentResolver, "force_black", 0) != 1
                    ) {
                        this.hasNotch = true
                        notchHeight = getNotchHeightRes(context)
                    }
                }

                brand.contains("oppo") -> checkOppoNotch(context)
                brand.contains("vivo") -> checkVivoNotch(context)
                brand.contains("huawei") || brand.contains("honor") -> {
                    if (hasHuaweiNotchInScreen(context)) {
                        // A secure setting of 0, or a missing setting, counts as the notch being
                        // shown.
                        if (Settings.Secure.getInt(
                                context.contentResolver,
                                notchSettingKey,
                                0
                            ) == 0
                        ) {
                            hasNotch = true
                            notchHeight = getHuaweiNotchSize(context)[1]
                        }
                    }
                }

                else -> skipNotchSetup()
            }
        }
    }

    /**
     * Looks up the framework dimension notch_height and returns 0 when no id is found.
     */
    private fun getNotchHeightRes(context: Context): Int {
        val resourceId: Int =
            context.resources.getIdentifier("notch_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    private fun applyMiuiNotch(window: Window?, context: Context) {
        if (getSystemPropertyInt("ro.miui.notch", 0) == 1) {
            addMiuiExtraFlags(window)
        }
    }

    private fun hasOppoFeature(context: Context) =
        context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")

    /**
     * With null insets both fields stay unchanged. Otherwise notchHeight takes safeInsetTop, or 0
     * with no cutout, and hasNotch becomes true only when that height is nonzero; for example an
     * inset of 96 gives notchHeight 96 and hasNotch true.
     */
    private class NotchInsetsRunnable(private val view: View) : Runnable {
        override fun run() {
            val windowInsets = view.rootWindowInsets
            if (windowInsets != null) {
                val cutout = windowInsets.displayCutout
                notchHeight = cutout?.safeInsetTop ?: 0
                if (notchHeight != 0) {
                    hasNotch = true
                }
            }
        }

    }
}
