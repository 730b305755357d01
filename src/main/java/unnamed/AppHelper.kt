/*
 * Process-wide holder for the application context, the resumed activity and a few package facts.
 * init stores the application context once and registers lifecycle callbacks that keep a weak
 * reference to the activity between resume and pause. getContext throws if no context was stored,
 * so callers need init first. The version and package-name getters call ensureContext, which can
 * recover the Application through reflection on ActivityThread. Debug state is computed once and
 * cached.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.android.absbase.ui.BaseApplication
import com.android.absbase.utils.NetworkUtils
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException

@SuppressLint("StaticFieldLeak")
object AppHelper {
    private var _context: Context? = null
    private var debuggable: Boolean? = null
    /**
     * Weak, so this object does not keep a resumed activity alive. It is cleared on every pause,
     * so it is null between activities.
     */
    private var currentActivity: WeakReference<Activity>? = null

    // Keeps a weak reference to the activity that is currently resumed
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity ?: return)
        }

        override fun onActivityPaused(activity: Activity) {
            // Cleared whichever activity pauses. When A pauses before B resumes, B then sets it
            // again.
            currentActivity = null
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    @JvmStatic
    fun getContext(): Context {
        // Throws NullPointerException when neither init nor ensureContext has stored a context.
        return _context!!
    }

    fun getCurrentActivity(): WeakReference<Activity>? {
        return currentActivity
    }

    @JvmStatic
    fun isDebuggable(): Boolean {
        // Computed from FLAG_DEBUGGABLE on the first call and cached, so later calls never check
        // again.
        if (null == debuggable) {
            val ai = getContext().applicationInfo
            debuggable = ai != null && (ai.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }
        return debuggable!!
    }

    @JvmStatic
    val isNetworkAvailable: Boolean
        get() = NetworkUtils.isNetworkAvailable(getContext())

    @SuppressLint("PrivateApi")
    private fun getApplicationByReflection(): Application? {
        try {
            val activityThread = Class.forName("android.app.ActivityThread")
            // Calls the static method with a null receiver to get the current thread object, then
            // asks it for its Application. Any exception caught below yields null.
            val thread = activityThread.getMethod("currentActivityThread").invoke(null)
            val app = activityThread.getMethod("getApplication").invoke(thread)
            return app as Application
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun init(context: Context) {
        // Only the first call has an effect; later calls return early even when given a different
        // context.
        if (_context != null) {
            return
        }
        setContext(context)
        val app: Application = if (context is Application) {
            context
        } else context.applicationContext as? Application ?: return
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun setContext(context: Context?) {
        // Other contexts are reduced to their applicationContext, so an activity passed in is not
        // itself stored.
        _context = if (context is Application) {
            context
        } else {
            context?.applicationContext
        }
    }

    private fun ensureContext() {
        if (_context == null) {
            // setContext(null) leaves _context null, so getContext still throws afterwards.
            setContext(getApplicationByReflection())
        }
    }

    /**
     * @return The version name of this app, or "unknown" if it cannot be read
     */
    @JvmStatic
    fun getVersionName(): String {
        ensureContext()
        // A missing context makes getContext throw inside the try, which also ends in "unknown".
        try {
            val context = getContext()
            val pi = context.packageManager.getPackageInfo(getContext().packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                // A null versionName falls back to "unknown".
                return pi.versionName ?: "unknown"
            }
        } catch (ignored: Exception) {
        }
        return "unknown"
    }

    @JvmStatic
    fun getVersionCode(): Int {
        ensureContext()
        // Any exception, including a missing context, gives 0.
        try {
            val context = getContext()
            val pi = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            return pi?.versionCode ?: 0
        } catch (ignored: Exception) {
        }
        return 0
    }

    @JvmStatic
    val packageName: String
        get() {
            ensureContext()
            // Unlike the version getters, a missing context throws here instead of falling back.
            return getContext().packageName
        }

    @JvmStatic
    val isInitialized: Boolean
        get() = BaseApplication.isInitialized()
}
