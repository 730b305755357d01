/*
 * Gathers app and device facts for reporting: the app version from PackageManager, build
 * properties, CPU ABIs, the Android ID, screen size, a root check and a coarse network type.
 * getDeviceInfo calls the other helpers and packs their results into one map with short keys. It
 * replaces a null Android ID or a null network type with "unknown". Each method reads live system
 * state on every call, and nothing is cached or shared between calls.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import org.json.JSONException
import java.io.File
import java.util.HashMap
import java.util.TimeZone

object DeviceInfo {

    /**
     * Returns an empty string both when the package is not found and when versionName is null, so
     * callers always get a non-null value.
     */
    fun getVersionName(context: Context): String {
        val pm = context.packageManager
        return try {
            val packageInfo: PackageInfo = pm.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * On API 21+ this joins the whole supported list, e.g. "arm64-v8a,armeabi-v7a,armeabi". Older
     * devices give the primary and secondary ABI, and the comma stays even when the second one is
     * empty.
     */
    fun getAbis(): String {
        return if (Build.VERSION.SDK_INT >= 21)
            Build.SUPPORTED_ABIS.joinToString(",")
        else
            "${Build.CPU_ABI},${Build.CPU_ABI2}"
    }

    /**
     * NameNotFoundException is not caught here, so it reaches the caller, unlike in
     * getVersionName.
     */
    fun getVersionCode(context: Context): Int {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }

    /**
     * Values are Strings except "root", which is a Boolean. sdk_int is stored as text, e.g. "30".
     * A new map is built on each call.
     */
    fun getDeviceInfo(context: Context): HashMap<String, Any?> {
        val android_id = getAndroidId(context)
        val m = hashMapOf<String, Any?>()
        // getAndroidId returns null only when its lookup threw, and that case is stored as
        // "unknown".
        android_id?.let { m["aid"] = it } ?: run { m["aid"] = "unknown" }
        m["board"] = Build.BOARD
        m["brand"] = Build.BRAND
        m["device"] = Build.DEVICE
        m["display"] = Build.DISPLAY
        m["fingerprint"] = Build.FINGERPRINT
        m["hardware"] = Build.HARDWARE
        m["manufacturer"] = Build.MANUFACTURER
        m["model"] = Build.MODEL
        m["product"] = Build.PRODUCT
        m["release"] = Build.VERSION.RELEASE
        m["sdk_int"] = Build.VERSION.SDK_INT.toString()
        // getNetworkType returns null only when it threw, which becomes "unknown" here, while its
        // own "NO" result is stored unchanged.
        getNetworkType(context)?.let { m["network_type"] = it } ?: kotlin.run { m["network_type"] = "unknown" }
        m["root"] = isRooted()
        m["sp"] = getScreenSize(context)
        m["abis"] = getAbis()
        m["timeZone"] = TimeZone.getDefault().id
        return m
    }

    /**
     * Returns null only when the lookup throws; otherwise it returns whatever the setting holds.
     */
    fun getAndroidId(context: Context): String? {
        var android_id: String?
        try {
            android_id = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return android_id
    }

    /**
     * Fills a fresh DisplayMetrics from the default display and formats width and height in
     * pixels, e.g. "1080x2340".
     */
    fun getScreenSize(context: Context): String {
        return try {
            val wind = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            wind.defaultDisplay.getMetrics(dm)
            "${dm.widthPixels}x${dm.heightPixels}"
        } catch (e: JSONException) {
            e.printStackTrace()
            "0x0"
        }
    }

    /**
     * Reports rooted when any directory listed in PATH contains an entry named exactly "su". Any
     * exception during the scan ends in false.
     */
    fun isRooted(): Boolean {
        try {
            val PATH = System.getenv("PATH")
            if (!TextUtils.isEmpty(PATH)) {
                // is file exist in PATH?
                for (p in PATH.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                    // Splitting "/sbin:/system/bin:" yields "/sbin" and "/system/bin", because
                    // dropLastWhile strips only trailing empty segments. Missing paths,
                    // non-directories and a null listFiles() result are all skipped.
                    val files = File(p)
                    if (files.exists() && files.isDirectory) {
                        files.listFiles()?.forEach {
                            if (TextUtils.equals(it.name, "su")) {
                                return true
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Returns "WIFI", "2G", "3G", "4G", "MOBILE" or "NO", and returns null only when an exception
     * is thrown.
     */
    fun getNetworkType(context: Context): String? {
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            // With no active network, or one that is not available, the result is "NO".
            if (info != null && info.isAvailable) {
                // Wi-Fi that is connected or connecting wins over mobile, even when mobile is also
                // up.
                val wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (wifiInfo != null) {
                    val state = wifiInfo.state
                    if (state != null) {
                        if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING
                        ) {
                            return "WIFI"
                        }
                    }
                }

                // mobile case
                val networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                if (networkInfo != null) {
                    val state = networkInfo.state
                    val strSubTypeName = networkInfo.subtypeName
                    if (state != null) {
                        // mobile network
                        if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING
                        ) {
                            // The generation comes from the active network's subtype, while the
                            // connected test above uses the TYPE_MOBILE entry.
                            when (info.subtype) {
                                TelephonyManager.NETWORK_TYPE_1xRTT,
                                TelephonyManager.NETWORK_TYPE_CDMA,
                                TelephonyManager.NETWORK_TYPE_EDGE,
                                TelephonyManager.NETWORK_TYPE_IDEN,
                                TelephonyManager.NETWORK_TYPE_GPRS -> {
                                    return "2G"
                                }
                                TelephonyManager.NETWORK_TYPE_UMTS,
                                TelephonyManager.NETWORK_TYPE_EVDO_0,
                                TelephonyManager.NETWORK_TYPE_HSDPA,
                                TelephonyManager.NETWORK_TYPE_EVDO_A,
                                TelephonyManager.NETWORK_TYPE_HSPA,
                                TelephonyManager.NETWORK_TYPE_HSUPA,
                                TelephonyManager.NETWORK_TYPE_EHRPD,
                                TelephonyManager.NETWORK_TYPE_HSPAP,
                                TelephonyManager.NETWORK_TYPE_EVDO_B -> {
                                    return "3G"
                                }
                                TelephonyManager.NETWORK_TYPE_LTE -> {
                                    return "4G"
                                }
                                else -> {
                                    // maybe 3G
                                    return when {
                                        // Subtypes not listed above fall back to the subtype name.
                                        // For example, "wcdma" matches case-insensitively and
                                        // gives "3G", while a null name gives "MOBILE".
                                        strSubTypeName.equals("TD-SCDMA", ignoreCase = true)
                                                || strSubTypeName.equals("WCDMA", ignoreCase = true)
                                                || strSubTypeName.equals("CDMA2000", ignoreCase = true) -> "3G"
                                        else -> "MOBILE"
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                return "NO"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // Reached when the mobile info or its state is missing, or when mobile is neither
        // connected nor connecting.
        return "NO"
    }
}
