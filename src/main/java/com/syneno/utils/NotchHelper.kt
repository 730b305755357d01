/*
 * Detects whether the display has a notch and how tall it is, and changes window flags for the
 * system bars. updateNotchForWindow first resets hasNotch. On P and above it enables short-edge
 * cutout mode and posts a NotchSizeUpdater that fills hasNotch and notchHeight once insets exist;
 * on O and O_MR1 it probes brand-specific properties, features and reflected classes instead.
 * setLightStatusBar reads the shared hasNotch, so it only acts after a detection has set it. The
 * window helpers leave a null window untouched.
 */
package com.syneno.utils

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.android.absbase.utils.DeviceUtils
import unnamed.AppHelper as App

object NotchHelper {
    // Flag handed to Huawei's LayoutParamsEx.addHwFlags
    private val notchFlag = 0x00010000
    private const val notchStatusKey = "display_notch_status"
    /**
     * Read once when the object initialises. A missing setting or a failed read gives 0, and 0 is
     * the only value that lets the matching branch in updateNotchForWindow set hasNotch.
     */
    private val notchStatusSetting: Int = try {
        Settings.Secure.getInt(
            App.getContext().contentResolver,
            notchStatusKey,
            0
        )
    } catch (ignore: Exception) {
        0
    }
    /**
     * hasNotch and notchHeight are public mutable state, written by the apply methods, by
     * updateNotchForWindow and by NotchSizeUpdater.
     */
    var hasNotch = false
    var notchHeight: Int = 0

    /**
     * Calls the static getNotchSize by reflection. Any failure, or a result that is not an
     * IntArray, falls back to intArrayOf(0, 0).
     */
    private fun getHuaweiNotchSize(context: Context) = try {
        val cl = context.classLoader
        val hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
        val get = hwNotchSizeUtil.getMethod("getNotchSize")
        get.invoke(hwNotchSizeUtil) as? IntArray
    } catch (e: Throwable) {
        null
    } ?: intArrayOf(0, 0)

    /**
     * Unlike the paths in applyOppoNotch and applyVivoNotch, this method and applyXiaomiNotch only
     * add window flags and leave hasNotch and notchHeight unchanged.
     */
    private fun applyHuaweiNotch(window: Window?) {
        if (hasHuaweiNotch(App.getContext())) {
            addHwNotchFlags(window)
        }
    }

    private fun applyOppoNotch() {
        if (hasOppoNotch(App.getContext())) {
            hasNotch = true
            // The height here is the fixed value 80 and is not read from the device.
            notchHeight = 80
        }
    }

    private fun applyXiaomiNotch(window: Window?) {
        // The property is read with a default of 0, so a device without it gets no extra flags.
        if (SystemPropertyUtils.getIntProperty("ro.miui.notch", 0) == 1) {
            addExtraNotchFlags(window)
        }
    }

    private fun addExtraNotchFlags(window: Window?) {
        if (window == null) return
        try {
            // addExtraFlags is found by reflection, so on a Window that lacks it the exception is
            // swallowed and the window stays as it was.
            val params = Window::class.java.getMethod("addExtraFlags", Int::class.java)
            params.invoke(window, 0x00000100 or 0x00000400 or 0x00000200)
        } catch (ignore: Exception) {
        }
    }

    private fun hasOppoNotch(context: Context): Boolean {
        var ret = false
        try {
            ret = context.packageManager
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        } catch (ignore: Exception) {
        }

        return ret
    }

    private fun applyVivoNotch() {
        if (isVivoNotchSupported(App.getContext())) {
            hasNotch = true
            // The height is 27 passed through DeviceUtils.dpToPxInt and is not measured from the
            // device.
            notchHeight = DeviceUtils.dpToPxInt(27f)
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun addHwNotchFlags(window: Window?) {
        if (window == null) return
        try {
            // The class is loaded by name, so where it does not exist the exception is caught and
            // the window is not changed.
            val layoutParamsExCls =
                Class.forName("com.huawei.android.view.LayoutParamsEx")
            val con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams::class.java)
            val layoutParamsExObj = con.newInstance(window.attributes)
            val method = layoutParamsExCls.getMethod("addHwFlags", Int::class.java)
            method.invoke(layoutParamsExObj, notchFlag)
        } catch (ignore: Exception) {
        }
    }

    private fun getNotchHeightFromResources(): Int {
        // getIdentifier returns 0 when the platform has no notch_height dimen, and that gives a
        // height of 0.
        val resId = App.getContext().resources.getIdentifier("notch_height", "dimen", "android")
        return if (resId > 0) App.getContext().resources.getDimensionPixelSize(resId) else 0
    }

    private fun hasHuaweiNotch(context: Context): Boolean {
        // A missing class, a missing method, or a null or non-Boolean result all end in the catch
        // and return false.
        return try {
            val cl = context.classLoader
            val hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = hwNotchSizeUtil.getMethod("hasNotchInScreen")
            get.invoke(hwNotchSizeUtil) as Boolean
        } catch (ignore: Exception) {
            false
        }
    }

    private fun isVivoNotchSupported(context: Context) = try {
        val cl = context.classLoader
        val featureClass = cl.loadClass("android.util.FtFeature")
        val method = featureClass.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
        // The same reflective pattern as hasHuaweiNotch: any failure or cast error returns false.
        method.invoke(featureClass, 0x00000020) as Boolean
    } catch (ignore: Exception) {
        false
    }


    fun applyNotchForBrand(window: Window?) {
        // The brand is compared case-insensitively, so "huaWei" matches any casing. Unmatched
        // brands do nothing, and hasNotch is not reset here.
        val brand = Build.BRAND
        when {
            brand.equals("xiaomi", true) -> applyXiaomiNotch(window)

            brand.equals("oppo", true) -> applyOppoNotch()

            brand.equals("vivo", true) -> applyVivoNotch()

            brand.equals("huaWei", true) || brand.equals("honor", true) ->
                applyHuaweiNotch(window)
        }
    }

    /**
     * On Oreo and above, when a notch is present, leave fullscreen mode and give the
     * status bar of #window light or dark contents and a transparent background.
     */
    fun setLightStatusBar(window: Window?, light: Boolean) {
        if (window == null) return
        // Below O, or before a detection has set hasNotch, the method returns without touching the
        // window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !hasNotch) {
            return
        }

        // Clearing fullscreen keeps the status bar shown so its content colour can apply, and
        // LAYOUT_IN_SCREEN lets content lay out beneath it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        val decorView = window.decorView
        // This is a plain assignment, so any other systemUiVisibility bits already on the decor
        // view are replaced.
        decorView.systemUiVisibility =
            if (light) View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /** The object itself, for callers that reach it as NotchHelper.instance. */
    val instance: NotchHelper
        get() = this

    /** Height of the status bar in px, from the platform's status_bar_height dimen (0 if absent). */
    fun getStatusBarHeight(): Int {
        val res = App.getContext().resources
        val resId = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) res.getDimensionPixelSize(resId) else 0
    }

    /** Hides the status bar, so a guide video covers the whole screen. */
    fun enterFullScreen(window: Window?) {
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Shows the status bar again after [enterFullScreen]. */
    fun exitFullScreen(window: Window?) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Hides the status and navigation bars until the user swipes them back. */
    fun hideSystemBars(window: Window?) {
        window ?: return
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // This replaces earlier visibility bits. IMMERSIVE_STICKY lets a swipe show the bars for a
        // while before they hide again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /** Shows the bars hidden by [hideSystemBars]. */
    fun showSystemBars(window: Window?) {
        window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every visibility flag, including ones set by
        // other code.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    fun setTranslucentBars(window: Window?) {
        // Below O nothing is changed.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.P)
    fun enableCutoutMode(window: Window?) {
        if (window == null) return
        // Only layoutInDisplayCutoutMode is modified. Assigning the attributes back is what makes
        // the window apply the change. updateNotchForWindow calls this only on P and above.
        val wp = window.attributes?.apply {
            // Android 9上 刘海屏全屏显示FLAG
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.attributes = wp
    }


    fun clearTranslucentBars(window: Window?) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
    }

    fun updateNotchForWindow(window: Window?) {
        // hasNotch is reset first so a result from an earlier window does not carry over.
        hasNotch = false
        val sdkVersion = Build.VERSION.SDK_INT
        when {
            // rootWindowInsets is null until the view is attached, so the reading is posted to the
            // decor view. hasNotch stays false until that runnable runs.
            sdkVersion >= Build.VERSION_CODES.P -> {
                enableCutoutMode(window)
                val decorView = window?.decorView
                decorView?.post(
                    NotchSizeUpdater(
                        decorView
                    )
                )

            }

            // This range covers API 26 and 27 only. Below O nothing is probed and hasNotch stays
            // false.
            sdkVersion in Build.VERSION_CODES.O..Build.VERSION_CODES.O_MR1 -> {
                val brand = Build.BRAND
                when {
                    brand.equals("xiaomi", true) -> {
                        try {
                            // A notch counts only when the property is 1 and the global
                            // force_black setting is not 1. A failed settings read leaves hasNotch
                            // false.
                            if (SystemPropertyUtils.getIntProperty("ro.miui.notch", 0) == 1 &&
                                Settings.Global.getInt(
                                    App.getContext().contentResolver,
                                    "force_black",
                                    0
                                ) != 1
                            ) {
                                hasNotch = true
                                notchHeight = getNotchHeightFromResources()
                            }
                        } catch (ignore: Exception) {
                        }
                    }

                    brand.equals("oppo", true) -> applyOppoNotch()

                    brand.equals("vivo", true) -> applyVivoNotch()

                    (brand.equals("huawei", true) || brand.equals("honor", true)) -> {
                        // notchStatusSetting was read at init, so later changes to it are not seen
                        // here. If the size lookup fails, the fallback pair gives a height of 0
                        // while hasNotch is still true.
                        if (hasHuaweiNotch(App.getContext()) && notchStatusSetting == 0) {
                            this.hasNotch = true
                            val gs = getHuaweiNotchSize(App.getContext())
                            notchHeight = gs[1]
                        }
                    }
                }
            }
        }
    }
}
