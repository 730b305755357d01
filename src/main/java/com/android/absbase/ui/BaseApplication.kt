/*
 * Serves as the app's Application class. Activities and fragments report lifecycle steps through
 * the open dispatch methods, which copy the callback lists and call each listener outside the
 * lock. Starts and stops also maintain a process-wide list of activity class names in the
 * companion, which answers the top-activity and empty checks. In attachBaseContext the instance is
 * published, helpers are set up and SharedPrefsManager is configured, and then a one-time
 * migration moves old preference files into it. Later getSharedPreferences calls are answered by
 * that manager, which is handed the platform lookup as a provider.
 */
package com.android.absbase.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import java.io.File
import unnamed.AppHelper
import unnamed.MmkvPrefsHolder
import unnamed.SharedPrefsManager

/**
 * Base application that forwards activity and fragment lifecycle events to
 * callbacks, tracks started activities and routes shared preferences through
 * [SharedPrefsManager].
 */
open class BaseApplication : Application() {

  companion object {
    /**
     * Lives in the companion, so it is shared by the whole process rather than per instance, and
     * the newest start is last. Only dispatchActivityStarted adds to it and only
     * dispatchActivityStopped removes from it.
     */
    private val activityNames = ArrayList<String>()

    fun isActivityStackEmpty(): Boolean = activityNames.size == 0

    /**
     * Reads the last entry, the most recent start not yet matched by a stop. With no entries it
     * returns an empty string instead of indexing out of range.
     */
    fun getTopActivityName(): String =
      if (activityNames.size > 0) activityNames[activityNames.size - 1]
      else ""

    /**
     * Private and assigned only in attachBaseContext, so it is null for code that runs earlier and
     * is never cleared afterwards.
     */
    private var instance: BaseApplication? = null

    /** The running application, once attachBaseContext has run. */
    @JvmStatic
    fun getInstance(): BaseApplication? = instance

    @JvmStatic
    fun isInitialized(): Boolean = instance != null

    /** The started-activity list, read as BaseApplication.tasks. */
    val tasks: Companion
      get() = this

    /** Enabled while any activity of the app is started. */
    fun isEnabled(): Boolean = !isActivityStackEmpty()
  }

  /**
   * Each list is guarded by synchronizing on the list itself, and dispatch reads it only through
   * the snapshot methods.
   */
  private val activityCallbacks = ArrayList<ActivityLifecycleCallbacks>()
  private val fragmentCallbacks = ArrayList<FragmentLifecycleCallbacks>()

  /**
   * Inside this class this nested interface shadows Application.ActivityLifecycleCallbacks and
   * also carries onActivityResult. Implementors are called only through the dispatch methods
   * below.
   */
  interface ActivityLifecycleCallbacks {
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)
    fun onActivityStarted(activity: Activity)
    fun onActivityResumed(activity: Activity)
    fun onActivityPaused(activity: Activity)
    fun onActivityStopped(activity: Activity)
    fun onActivityDestroyed(activity: Activity)
    fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?)
    fun onActivityPreDestroyed(activity: Activity)
    fun onActivityResult(
      activity: Activity,
      requestCode: Int,
      resultCode: Int,
      data: Intent?
    )
  }

  /**
   * Fragment counterpart to the activity interface; onFragmentAttached receives the host as an
   * Activity rather than a plain Context.
   */
  interface FragmentLifecycleCallbacks {
    fun onFragmentAttached(fragment: Fragment, context: Activity)
    fun onFragmentCreated(fragment: Fragment, savedInstanceState: Bundle?)
    fun onFragmentActivityCreated(fragment: Fragment, savedInstanceState: Bundle?)
    fun onFragmentViewCreated(fragment: Fragment, savedInstanceState: Bundle?)
    fun onFragmentStopped(fragment: Fragment)
    fun onFragmentResumed(fragment: Fragment)
    fun onFragmentPaused(fragment: Fragment)
    fun onFragmentHiddenChanged(fragment: Fragment, hidden: Boolean)
    fun onFragmentDetached(fragment: Fragment)
    fun onFragmentDestroyed(fragment: Fragment)
    fun onFragmentViewDestroyed(fragment: Fragment)
    fun onFragmentActivityResult(
      fragment: Fragment,
      requestCode: Int,
      resultCode: Int,
      data: Intent?
    )
  }

  // Copies the callbacks under the lock so they are invoked without holding it
  private fun snapshotActivityCallbacks(): Array<ActivityLifecycleCallbacks>? =
    synchronized(activityCallbacks) {
      // Returns null for an empty list, so callers skip the loop through ?. and no array is built.
      // Because of the copy, a listener that changes the list during dispatch cannot disturb the
      // loop.
      if (activityCallbacks.isNotEmpty()) activityCallbacks.toTypedArray() else null
    }

  /**
   * Same copy-and-release pattern as the activity snapshot.
   */
  private fun snapshotFragmentCallbacks(): Array<FragmentLifecycleCallbacks>? =
    synchronized(fragmentCallbacks) {
      if (fragmentCallbacks.isNotEmpty()) fragmentCallbacks.toTypedArray() else null
    }

  /**
   * Listeners run in list order on the calling thread, and an exception from one stops the rest.
   */
  open fun dispatchActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    snapshotActivityCallbacks()?.forEach {
      it.onActivityCreated(activity, savedInstanceState)
    }
  }

  open fun dispatchActivityStarted(activity: Activity) {
    // Every start appends the name, so each started instance has its own entry.
    // Example: [A, B], B starts gives [A, B, B]; A starts gives [A, B, A].
    val topActivity = activity.componentName.className
    // The name is recorded before listeners run, so a listener that calls getTopActivityName
    // already sees this activity.
    activityNames.add(topActivity)
    snapshotActivityCallbacks()?.forEach { it.onActivityStarted(activity) }
  }

  open fun dispatchActivityResumed(activity: Activity) {
    snapshotActivityCallbacks()?.forEach { it.onActivityResumed(activity) }
  }

  open fun dispatchActivityPaused(activity: Activity) {
    snapshotActivityCallbacks()?.forEach { it.onActivityPaused(activity) }
  }

  open fun dispatchActivityStopped(activity: Activity) {
    // Removes only the first entry equal to this class name, which is not necessarily the newest.
    // For example, [A, B, A] with A stopping gives [B, A], so the top is still A. A stop with no
    // matching entry leaves the list unchanged.
    activityNames.find {
      it == activity.componentName.className
    }?.apply {
      activityNames.remove(this)
    }
    // Listeners run after one matching entry is gone, so they see the reduced list.
    snapshotActivityCallbacks()?.forEach { it.onActivityStopped(activity) }
  }

  /** A hook for subclasses: BaseActivity reports the user leaving one of its screens. */
  open fun dispatchUserLeaveHint(activity: Activity) {}

  open fun dispatchActivityDestroyed(activity: Activity) {
    snapshotActivityCallbacks()?.forEach { it.onActivityDestroyed(activity) }
  }

  open fun dispatchActivityPreDestroyed(activity: Activity) {
    snapshotActivityCallbacks()?.forEach { it.onActivityPreDestroyed(activity) }
  }

  open fun dispatchActivitySaveInstanceState(
    activity: Activity,
    outState: Bundle?
  ) {
    snapshotActivityCallbacks()
      ?.forEach { it.onActivitySaveInstanceState(activity, outState) }
  }

  open fun dispatchActivityResult(
    activity: Activity,
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    snapshotActivityCallbacks()
      ?.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
  }

  /**
   * Fragment dispatches follow the activity pattern but never touch the activity name list.
   */
  open fun dispatchFragmentAttached(fragment: Fragment, context: Activity) {
    snapshotFragmentCallbacks()
      ?.forEach { it.onFragmentAttached(fragment, context) }
  }

  open fun dispatchFragmentCreated(fragment: Fragment, savedInstanceState: Bundle?) {
    snapshotFragmentCallbacks()
      ?.forEach { it.onFragmentCreated(fragment, savedInstanceState) }
  }

  open fun dispatchFragmentActivityCreated(
    fragment: Fragment,
    savedInstanceState: Bundle?
  ) {
    snapshotFragmentCallbacks()
      ?.forEach {
        it.onFragmentActivityCreated(
          fragment,
          savedInstanceState
        )
      }
  }

  open fun dispatchFragmentViewCreated(
    fragment: Fragment,
    savedInstanceState: Bundle?
  ) {
    snapshotFragmentCallbacks()
      ?.forEach { it.onFragmentViewCreated(fragment, savedInstanceState) }
  }

  open fun dispatchFragmentStopped(fragment: Fragment) {
    snapshotFragmentCallbacks()?.forEach { it.onFragmentStopped(fragment) }
  }

  open fun dispatchFragmentResumed(fragment: Fragment) {
    snapshotFragmentCallbacks()?.forEach { it.onFragmentResumed(fragment) }
  }

  open fun dispatchFragmentPaused(fragment: Fragment) {
    snapshotFragmentCallbacks()?.forEach { it.onFragmentPaused(fragment) }
  }

  open fun dispatchFragmentHiddenChanged(fragment: Fragment, hidden: Boolean) {
    snapshotFragmentCallbacks()
      ?.forEach { it.onFragmentHiddenChanged(fragment, hidden) }
  }

  open fun dispatchFragmentDetached(fragment: Fragment) {
    snapshotFragmentCallbacks()?.forEach { it.onFragmentDetached(fragment) }
  }

  open fun dispatchFragmentViewDestroyed(fragment: Fragment) {
    snapshotFragmentCallbacks()?.forEach { it.onFragmentViewDestroyed(fragment) }
  }

  open fun dispatchFragmentDestroyed(fragment: Fragment) {
    snapshotFragmentCallbacks()?.forEach { it.onFragmentDestroyed(fragment) }
  }

  /**
   * Like dispatchActivityResult, this reaches listeners only when some caller invokes it directly.
   */
  open fun dispatchFragmentActivityResult(
    fragment: Fragment,
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    snapshotFragmentCallbacks()
      ?.forEach {
        it.onFragmentActivityResult(
          fragment,
          requestCode,
          resultCode,
          data
        )
      }
  }

  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    // Published right after super, so getInstance and isInitialized already hold while
    // AppHelper.init and the preference setup below run.
    instance = this
    AppHelper.init(this)
    // Preference setup, including the migration, therefore finishes before onCreate runs.
    initPrefsConfig()
  }

  // One-time import of the legacy preference files into the preferences manager
  protected open fun migrateLegacyPrefs() {
    val meta = SharedPrefsManager.getProxy("sp_migrate")
    // The flag defaults to true when absent, so a first run migrates. It is cleared before the
    // work, so a crash midway is not retried on the next start.
    if (!meta.getBoolean("need_migrate", true)) return
    meta.putBoolean("need_migrate", false)

    val spDir = SharedPrefsManager.getRootDir()
    // listFiles returns null when the directory is missing or unreadable, and the method then
    // returns with the flag already cleared.
    val files = File(spDir).listFiles(SpFileFilter) ?: return

    for (file in files) {
      // For example, user...type becomes user, the name used for both the old holder and the new
      // proxy.
      val spName = file.name.removeSuffix("...type")
      val loaded = try {
        // Pairs the read values with a success flag, and a failed read yields null and false.
        MmkvPrefsHolder.forName(spName).all to true
      } catch (t: Throwable) {
        Log.e("BaseApplication", "$spName read error: ${t.message}", t)
        null to false
      }
      // The file and its .crc companion are deleted after a good read. They are also deleted after
      // a failed read unless the build is debuggable, in which case the unreadable file is kept.
      if (loaded.second || !AppHelper.isDebuggable()) {
        try {
          // Delete errors are swallowed so that one file cannot stop the loop.
          file.delete()
        } catch (e: Throwable) {
        }
        val crc = File(file.absolutePath + ".crc")
        try {
          crc.delete()
        } catch (e: Throwable) {
        }
      }
      // Only a non-null, non-empty read is imported, so failed or empty files cause no import.
      if (!loaded.first.isNullOrEmpty()) {
        SharedPrefsManager.getProxy(spName).importAll(loaded.first!!)
      }
    }
  }

  override fun onCreate() {
    super.onCreate()

  }

  override fun onTerminate() {
    super.onTerminate()
    // Shuts the preference manager down. The platform calls onTerminate only in emulated
    // processes, not on production devices.
    SharedPrefsManager.exit()
  }

  override fun startActivity(intent: Intent?) {
    // Starting an activity from the application context needs a new task, since there is no
    // calling activity task to join. A null intent is passed on untouched.
    intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    super.startActivity(intent)
  }

  override fun startActivity(intent: Intent?, options: Bundle?) {
    intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    super.startActivity(intent, options)
  }

  override fun getSharedPreferences(
    name: String?,
    mode: Int
  ): SharedPreferences {
    // Wraps the platform lookup without running it. Here super is the inherited ContextWrapper
    // method, so the lambda never re-enters this override.
    val provider = SharedPrefsProvider { super.getSharedPreferences(name, mode) }
    // A null name is passed as the string null so the manager always receives a key, and mode is
    // forwarded as given.
    return SharedPrefsManager.getSharedPreferences(
      name ?: "null",
      mode,
      provider = provider,
    )
  }

  protected open fun initPrefsConfig() {
    // debugMode follows the debuggable flag, and every other field is set to a fixed value.
    SharedPrefsManager.initialize(this, SharedPrefsManager.SpConfig().apply {
      debugMode = AppHelper.isDebuggable()
      useMmkv = true
      mmkvMode = 2
      recoverEnabled = true
      migrateEnabled = false
      strictMode = true
      logger = LogForwarder()
    })
    // Runs after initialize, so the migration's getProxy and getRootDir calls see the configured
    // manager.
    migrateLegacyPrefs()
  }
}
