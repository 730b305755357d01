/*
 * Wraps package-manager, activity-manager and intent calls to query installed apps, versions and
 * the foreground app, and to open store pages and URLs. The methods keep no state; most take a
 * Context, while the store openers start activities through AppHelper.getContext(). Most failures
 * become a fallback value (an empty list, false, "0.0", "" or 0) or are ignored. openUrl and
 * getTopActivity let their exceptions reach the caller.
 */
package com.android.absbase.utils

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import java.io.File
import java.io.FilenameFilter
import java.util.Arrays
import java.util.regex.Pattern
import unnamed.AppHelper

@Suppress("unused", "MemberVisibilityCanPrivate", "SpellCheckingInspection")
object AppUtils {

    private val digitsFilter = DigitsFilter()

    private val SMALL_LIMIT = 10000

    private val LARGE_LIMIT = 100000

    private var packageSet = emptySet<String>()

    @JvmStatic
    fun getInstalledPackages(context: Context): List<PackageInfo> =
            try {
                // Any Throwable is printed and turned into an empty list, so callers never get
                // null.
                context.packageManager.getInstalledPackages(0)
            } catch (tr: Throwable) {
                tr.printStackTrace()
                null
            } ?: mutableListOf()

    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        if (context == null || packageName == null) return false
        return try {
            // An absent package throws NameNotFoundException, which gives false; the returned info
            // is discarded.
            context.packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SHARED_LIBRARY_FILES)
            true
        } catch (_: Exception) {
            false
        }
    }

    @JvmStatic
    fun isAppForeground(context: Context, packageName: String): Boolean {
        if (TextUtils.isEmpty(packageName))
            return false

        var isForeground = false
        when {
            // From API 21 the running processes are scanned; before that, the top task's package
            // is compared.
            isLollipopOrLater() -> {
                try {
                    val manager = context.getSystemService(Context.ACTIVITY_SERVICE)
                            as ActivityManager
                    // A null process list returns false, and an exception while scanning is
                    // printed and leaves the result false.
                    val processes = manager.runningAppProcesses
                            ?: return false

                    for (process in processes) {
                        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            // A foreground process matches by its own name or by any package
                            // loaded into it, so "com.a:remote" matches "com.a" only if its
                            // pkgList holds it.
                            if (process.processName == packageName ||
                                    Arrays.asList(*process.pkgList)
                                            .contains(packageName)) {
                                isForeground = true
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                isForeground = getTopPackageName(context) == packageName
            }
        }
        return isForeground
    }

    @JvmStatic
    fun containsPackage(context: Context, packageName: String?): Boolean {
        if (packageName != null && !TextUtils.isEmpty(packageName)) {
            // A linear scan over every installed package; a null or empty name returns false
            // before any lookup.
            return getInstalledPackages(context).any { packageName == it.packageName }
        }
        return false
    }

    @JvmStatic
    fun getPackageVersionName(context: Context, packageName: String?): String {
        if (packageName != null) {
            try {
                // Gives "0.0" for a null name, an unknown package, or a null version name.
                return context.packageManager.getPackageInfo(packageName, 0).versionName ?: "0.0"
            } catch (_: PackageManager.NameNotFoundException) {
            }
        }
        return "0.0"
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun getTopPackageName(context: Context): String {
        // Gives "" when no task is running; on API 21 and later the IllegalStateException from
        // getTopActivity passes through.
        return getTopActivity(context)?.packageName ?: ""
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun getTopActivity(context: Context): ComponentName? {
        if (isLollipopOrLater()) {
            throw IllegalStateException("getTopActivity() has no mean for above LOLLIPOP!")
        } else {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)
                    as ActivityManager
            // Asks for at most one task, the most recent, and takes its top activity.
            val list = activityManager.getRunningTasks(1)
            return if (list == null || list.isEmpty()) {
                null
            } else list[0].topActivity
        }
    }

    @JvmStatic
    fun isLollipopOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    @JvmStatic
    fun getVersionName(context: Context): String {
        return try {
            val packageManager = context.packageManager
            // Looks up the app's own package; a missing package or a null versionName gives "".
            val packageInfo = packageManager.getPackageInfo(context.packageName,
                    PackageManager.GET_CONFIGURATIONS)
            packageInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun openMarket(packageName: String) {
        var intent = Intent()
        try {
            intent.action = Intent.ACTION_VIEW
            // The market URI goes only to the store package; only ActivityNotFoundException falls
            // back to the https page, and a SecurityException at either step is dropped, so
            // nothing may open.
            intent.data = Uri.parse("market://details?id=$packageName")
            intent.setPackage("com.android.vending")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppHelper.getContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                AppHelper.getContext().startActivity(intent)
            } catch (e1: ActivityNotFoundException) {
            } catch (se: SecurityException) {
            }
        } catch (se: SecurityException) {
        }
    }

    @JvmStatic
    fun getVersionCode(context: Context): Int {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName,
                    PackageManager.GET_CONFIGURATIONS)
            // Falls back to 0 when the app's own package cannot be found.
            packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }

    }

    fun openStoreOrWeb(packageName: String, storePackageName: String, orWeb: String) {
        var intent = Intent()
        try {
            intent.action = Intent.ACTION_VIEW
            // Unlike openMarket, any Exception switches to the orWeb URL, and a failure there is
            // ignored.
            intent.data = Uri.parse("market://details?id=$packageName")
            intent.setPackage(storePackageName)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppHelper.getContext().startActivity(intent)
        } catch (e: Exception) {
            intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(orWeb)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                AppHelper.getContext().startActivity(intent)
            } catch (e2: Exception) {
            }
        }
    }

    /** newTask starts the page in a task of its own, as a context outside an activity needs. */
    @JvmOverloads
    fun openUrl(context: Context, uri: String, targetPackage: String? = null,
                chooser: Boolean = false, newTask: Boolean = true) {
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        if (chooser) {
            // A chooser picks no browser, so targetPackage has no effect here.
            intent = Intent.createChooser(intent, "Select")
        } else {
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // On API 23 and later MATCH_ALL also lists non-default handlers; the first handler
            // matching targetPackage, or the first at all when it is null, is used, and with no
            // match the intent stays implicit.
            val resolveInfos = context.packageManager.queryIntentActivities(intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PackageManager.MATCH_ALL
                    else PackageManager.MATCH_DEFAULT_ONLY).filter {
                targetPackage == null || targetPackage == it.activityInfo.packageName
            }.getOrNull(0)

            resolveInfos?.activityInfo?.let { info ->
                // 显式指定包名和 Activity 使 Intent 对象转向指定浏览器
                intent.setClassName(info.packageName, info.name)
            }
        }
        // Added after the chooser wrap, so the flag is on whichever intent is started;
        // startActivity failures are not caught.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun openUrlNoHistory(context: Context, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Before API 21 the page is cleared when its task is reset; later it opens as its own
        // document task. Failures to start are ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Accepts names made only of ASCII digits, at least one: "1234" passes, while "12a" and "" do
     * not.
     */
    class DigitsFilter : FilenameFilter {
        private val pattern = Pattern.compile("^[0-9]+$")
        override fun accept(dir: File, filename: String): Boolean {
            return pattern.matcher(filename)
                    .matches()
        }

    }
}
