/*
 * Reports device facts (ids, country codes, root status, screen size and density) and converts sp
 * and dp to pixels. Parameterless members get a Context from AppHelper.getContext() and pass it to
 * the Context overloads, which read the live resource DisplayMetrics. screenWidth and screenHeight
 * are instead captured once in init, so AppHelper.getContext() must already work when DeviceUtils
 * is first touched. The stored id is read from private shared preferences and, when missing,
 * filled from the telephony device id and written back. Country lookup prefers the SIM country and
 * falls back to the configuration locale.
 */
package com.android.absbase.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import unnamed.AppHelper
import java.io.File

object DeviceUtils {

    // Screen size captured once when the object is initialized
    @JvmStatic
    var screenWidth: Int = 0
        private set
    @JvmStatic
    var screenHeight: Int = 0
        private set
    private var screenDensity: Float = 0.toFloat()

    /**
     * requires permission: android.permission.READ_PHONE_STATE
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getDeviceId(context: Context): String? {
        // Any exception, such as a SecurityException without the permission, yields null instead
        // of propagating.
        return try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            manager.deviceId
        } catch (e: Exception) {
            null
        }

    }

    @JvmStatic
    fun getCountryCode(context: Context): String {
        val locale = context.resources.configuration.locale
        // Kotlin's uppercase() is locale-invariant, so the device language cannot alter the code's
        // letters.
        return locale.country.uppercase()
    }

    /**
     * The getter JvmName avoids a JVM clash with the function getScreenWidth2() declared below.
     */
    @JvmStatic
    @get:JvmName("screenWidth2")
    val screenWidth2: Int
        get() = getScreenWidth(AppHelper.getContext())

    /** screenWidth2 in the call form other callers use. */
    @JvmStatic
    fun getScreenWidth2(): Int = screenWidth2

    /**
     * The JvmName avoids a JVM clash with getScreenWidth(), the static getter generated for
     * screenWidth.
     */
    @JvmStatic
    @JvmName("currentScreenWidth")
    fun getScreenWidth(): Int = getScreenWidth2()

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return getDisplayMetrics(context).widthPixels
    }

    @JvmStatic
    val realScreenHeight: Int
        get() = getRealScreenHeight(AppHelper.getContext())

    @JvmStatic
    @get:JvmName("screenHeight2")
    val screenHeight2: Int
        get() = getScreenHeight(AppHelper.getContext())

    @JvmStatic
    fun getScreenHeight2(): Int = screenHeight2

    @JvmStatic
    @JvmName("currentScreenHeight")
    fun getScreenHeight(): Int = getScreenHeight2()

    /**
     * @return 屏幕的真实高度(包含系统底部虚拟键), 无法获取时返回 [getScreenHeight] 的值
     * @see getScreenHeight
     */
    @JvmStatic
    fun getRealScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        var screenRealHeight: Int? = null
        // From API 17, getRealMetrics counts system decorations such as the navigation bar; on
        // older releases the value stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val metrics = DisplayMetrics()
            display.getRealMetrics(metrics)
            screenRealHeight = metrics.heightPixels
        }

        if (screenRealHeight == null) {
            try {
                // Older releases use a reflective Display.getRealHeight call; any failure is
                // swallowed and leaves the value null.
                val c = Class.forName("android.view.Display")
                val method = c.getMethod("getRealHeight")
                screenRealHeight = method.invoke(display) as Int
            } catch (e: Exception) {
            }

        }

        if (screenRealHeight == null) {
            // Last resort: the resource metrics height, which may exclude system bars.
            screenRealHeight = getScreenHeight(context)
        }

        return screenRealHeight
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        return getDisplayMetrics(context).heightPixels
    }

    @JvmStatic
    fun getScaledDensity(context: Context): Float {
        return getDisplayMetrics(context).scaledDensity
    }

    @JvmStatic
    fun getDensity(context: Context): Float {
        return getDisplayMetrics(context).density
    }

    @JvmStatic
    @get:JvmName("density")
    val density: Float
        get() = getDensity(AppHelper.getContext())

    @JvmStatic
    fun getDensity(): Float = density

    @JvmStatic
    fun isRooted(): Boolean {
        var isRooted = false
        try {
            val listPath = System.getenv("PATH")
            if (listPath?.isNotEmpty() == true) {
                // PATH is split on ':' with trailing empty entries dropped; each existing
                // directory is listed and checked for an entry named exactly "su".
                val paths = listPath.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (path in paths) {
                    val folder = File(path)
                    if (!folder.exists() || !folder.isDirectory) {
                        continue
                    }
                    folder.listFiles()?.let {
                        for (file: File in it) {
                            if (TextUtils.equals(file.name, "su")) {
                                isRooted = true
                                // This break leaves only the inner loop; the outer loop keeps
                                // scanning the remaining PATH entries, but the result stays true.
                                break
                            }
                            if (isRooted) {
                                break
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }

        // An exception during the scan leaves whatever was found before it.
        return isRooted
    }

    private val PREFS_NAME = "device_id"
    private val KEY_RANDOM_ID = "random_id"
    private val ZERO_ID = "0000000000000000"

    /**
     * Null comes back only without a context; with nothing stored, the ZERO_ID default is
     * returned, which getStoredDeviceId treats as missing.
     */
    private fun loadStoredId(context: Context?): String? {
        if (context == null) {
            return null
        }
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_RANDOM_ID, ZERO_ID)
    }

    @JvmStatic
    fun getStoredDeviceId(context: Context?): String? {
        var key = loadStoredId(context)
        // While no valid id is stored, each call queries telephony again; a null device id is not
        // saved, so the lookup repeats next time.
        if (context != null && (key == null || key == ZERO_ID)) {
            try {
                key = getDeviceId(context)
                saveStoredId(context, key)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return key
    }

    private fun saveStoredId(context: Context?, key: String?) {
        // Null or empty keys are never written, so a failed lookup cannot overwrite a stored id.
        if (context == null || key == null || key.isEmpty()) {
            return
        }
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_RANDOM_ID, key).apply()
    }

    @JvmStatic
    fun getAndroidId(context: Context?): String? {
        return if (context != null) { //  android id
            Settings.Secure.getString(context.contentResolver,
                    Settings.Secure.ANDROID_ID)
        } else null
    }

    @JvmStatic
    fun getSimCountryCode(context: Context): String? {
        var simCountryIso: String? = null
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Trimming by it <= ' ' strips spaces and control characters; any exception here
            // leaves the value null.
            simCountryIso = tm.simCountryIso.trim { it <= ' ' }

        } catch (e: Exception) {
        }

        if (simCountryIso.isNullOrEmpty()) {
            return null
        }

        // A comma-separated value returns the first non-empty of its first two entries, e.g. " us
        // , gb" gives "US".
        if (simCountryIso!!.contains(",")) {
            val split = simCountryIso!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (split.size > 1) {
                val s1 = split[0].trim { it <= ' ' }
                if (s1.isNotEmpty()) {
                    return s1.uppercase()
                }

                val s2 = split[1].trim { it <= ' ' }
                return if (s2.isNotEmpty()) {
                    s2.uppercase()
                } else null

            }
        }
        // Without a comma the trimmed code is uppercased, e.g. "fr" gives "FR".
        return simCountryIso!!.uppercase()
    }

    @JvmStatic
    fun getSimOrLocaleCountry(context: Context): String? {
        val simCountry = getSimCountryCode(context)
        // Falls back to the locale country when the SIM code is null or empty.
        return if (TextUtils.isEmpty(simCountry)) {
            getCountryCode(context)
        } else {
            simCountry
        }
    }

    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics {
        return context.resources.displayMetrics
    }

    /**
     * Runs once, on first access to the object.
     */
    init {
        val dm = AppHelper.getContext().resources.displayMetrics
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        screenDensity = dm.density
    }

    @JvmStatic
    fun spToPx(context: Context, sp: Float): Float {
        val fontScale = getScaledDensity(context)
        // The result keeps the 0.5 offset, so 14sp at scaledDensity 2.0 gives 28.5; callers that
        // truncate get rounding.
        return sp * fontScale + 0.5f
    }

    @JvmStatic
    fun spToPx(sp: Float): Float {
        return spToPx(AppHelper.getContext(), sp)
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float {
        val scale = getDensity(context)
        return dp * scale + 0.5f
    }

    @JvmStatic
    fun dpToPx(dp: Float): Float {
        return dpToPx(AppHelper.getContext(), dp)
    }

    @JvmStatic
    fun dpToPxInt(context: Context, dp: Float): Int {
        val scale = getDensity(context)
        // Adding 0.5 before truncation rounds to nearest: 3dp at density 2.625 is 7.875, plus 0.5
        // gives 8.375, so 8.
        return (dp * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun dp2px(dp: Float): Float = dpToPx(dp)

    /** Whole dp to whole pixels. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = dpToPxInt(dp.toFloat())

    @JvmStatic
    fun dpToPxInt(dp: Float): Int {
        return dpToPxInt(AppHelper.getContext(), dp)
    }
}
