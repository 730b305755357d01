/*
 * Sets up the application process in two stages. attachBaseContext stores the singleton, installs
 * multidex, clears legacy preference files and installs deep links. onCreate then sets up image
 * libraries and analytics, and adds crash handling in debug builds or when FeatureGate is on. When
 * the network is available, onCreate also starts remote config, ads, storage settings and billing;
 * otherwise it only installs CrashInterceptor with the CrashFilter delegate. Activity start and
 * stop callbacks share activityStartTimes to add each activity's visible seconds to default shared
 * preferences, and the memory callbacks release ad requests and image caches.
 */
package com.syneno.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.StrictMode
import android.os.SystemClock
import android.webkit.WebView

import androidx.camera.core.CameraXConfig

import butterknife.ButterKnife

import com.android.absbase.daemon.AdditionalInterface
import com.android.absbase.ui.BaseApplication
import com.android.absbase.utils.AppUtils
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ProcessUtils
import com.android.absbase.utils.SharedPrefs
import com.android.storage.StorageManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.syneno.function.AppFunctions
import com.syneno.function.billing.Billing
import com.syneno.function.gallery.alumbprivate.ExtraFunConfig
import com.syneno.function.gallery.alumbprivate.PersonalSpaceConfig
import com.syneno.function.gallery.alumbprivate.PrivateAlbum
import com.syneno.function.store.StoreManager
import com.syneno.glide.ImageLoader
import com.syneno.ui.RippleHelper
import com.syneno.ui.ThemeManager
import unnamed.ExecutorProvider
import com.squareup.leakcanary.LeakCanary

import java.io.File
import java.util.HashMap
import java.util.concurrent.Executor

import me.xiaopan.sketch.Sketch

import unnamed.AdConfigHolder
import unnamed.AdManager
import unnamed.AdRequestCache
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsHelper
import unnamed.AppConfigProvider
import unnamed.AppHelper
import unnamed.BackgroundExecutor
import unnamed.BuyUserManager
import unnamed.CameraXConfigProvider
import unnamed.CrashInterceptor
import unnamed.CrashReporter
import unnamed.CrashHandler
import unnamed.DebugMonitor
import unnamed.DebugSwitch
import unnamed.DeepLinkInstaller
import unnamed.ErrorLogger
import unnamed.FirebaseAnalyticsProxy
import unnamed.FeatureGate
import unnamed.InstallTracker
import unnamed.RemoteConfigManager
import unnamed.FirebaseRemoteConfigManager
import unnamed.ResourceRegistry
import unnamed.SaveCounter
import unnamed.SharedPrefsManager
import unnamed.StorageDirs
import unnamed.TagRegistry
import unnamed.TutorialGuides
import unnamed.FileNameUtil
import me.xiaopan.sketch.cache.LruMemoryCache

/**
 * Passes itself to AdManager.init as the config provider, and supplies the CameraX configuration
 * through CameraXConfigProvider.
 */
class AppApplication : BaseApplication(), AppConfigProvider, CameraXConfigProvider {

    /**
     * Installed only in onCreate's offline branch, with crashFilter as its delegate.
     */
    private val lifecycleHelper = CrashInterceptor()
    /**
     * Keyed by activity class name, holding the wall-clock milliseconds of the last start; entries
     * are overwritten on each start and never removed.
     */
    private val activityStartTimes = HashMap<String, Long>()
    /**
     * The same instance is registered as an AdManager callback in initAnalytics and as the
     * CrashInterceptor delegate when offline.
     */
    private val crashFilter = CrashFilter()
    /**
     * The bitmap handed from a result screen to the share screen; also readable as a property.
     */
    var cachedBitmap: Bitmap? = null
        /**
         * The renamed JVM accessors keep the generated getter and setter from clashing with the
         * explicit getCachedBitmap and setCachedBitmap methods below.
         */
        @JvmName("cachedBitmapValue") get
        @JvmName("cachedBitmapSet") set

    companion object {
        private val className = AppApplication::class.java.name

        private const val DELAY_MS = 2000L
        private const val NO_VALUE = -1
        private const val FLAG_ONE = 1
        private const val FLAG_TWO = 2

        private const val daemonProcessName = "daemon"
        private const val leakCanaryProcessName = "leakcanary"

        /**
         * Assigned in attachBaseContext before super is called; all three companion accessors
         * return it, so they give null only before that point.
         */
        private var instance: AppApplication? = null

        @JvmStatic
        fun getInstance(): AppApplication? {
            return instance
        }

        @JvmStatic
        fun getAppInstance(): AppApplication? = instance

        val sInstance: AppApplication?
            get() = instance
    }

    private fun configureImageCache() {
        try {
            val w = DeviceUtils.screenWidth2
            val h = DeviceUtils.realScreenHeight
            // Four bytes per pixel for two full screens, e.g. 1080 x 1920 gives 1080*1920*4*2 =
            // 16,588,800, passed as the size to LruMemoryCache.
            val maxSize = (w * h * 4 * 2)
            val configuration = Sketch.with(AppHelper.getContext()).configuration
            // This is the last step in the try, so any earlier failure leaves the Sketch
            // configuration untouched and the exception is only printed.
            configuration.setMemoryCache(LruMemoryCache(AppHelper.getContext(), maxSize))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setupStrictMode() {
        try {
            val vmPolicyBuilder = StrictMode.VmPolicy.Builder()
            // The policy is built before detectFileUriExposure() is called, so file URI exposure is not detected.
            StrictMode.setVmPolicy(vmPolicyBuilder.build())
            vmPolicyBuilder.detectFileUriExposure()
        } catch (e: Exception) {
            // Failures are logged only in debug builds or when FeatureGate is enabled.
            if (FeatureGate.isEnabled() || DebugUtils.isDebug()) {
                ErrorLogger.log(e)
            }
        }

    }

    // Deletes old preference files once, when version 15 was installed and no later version before the current one.
    private fun cleanupLegacyPrefs() {
        // attachBaseContext runs in every process, but the files are removed only from the main
        // process.
        if (!ProcessUtils.isMainProcess(this)) return
        // A return of -1 is treated as "never installed", so users who never had version 15 skip
        // the cleanup entirely.
        if (InstallTracker.INSTANCE.getInstallTimeForVersion(15) == -1L) return

        val currentVersionCode = AppHelper.getVersionCode()
        // Defaults to true, so the cleanup is attempted on each start until the flag is saved as
        // false.
        var shouldCleanup = SharedPrefsManager.getBoolean("handlerV15issue", true)
        if (!shouldCleanup) return

        // For current version 18 this checks 16 and 17; for 16 or lower the range is empty and the
        // cleanup proceeds.
        for (version in 16 until currentVersionCode) {
            if (InstallTracker.INSTANCE.getInstallTimeForVersion(version) != -1L) {
                shouldCleanup = false
                break
            }
        }

        if (shouldCleanup) {
            val prefsDir = File(filesDir, "sp")
            val prefsNames = arrayOf("koov", "kosp", "ko.tr", "ko.dt.pt", "initPrefs", "attributionPref", packageName, "$packageName.v2.playerprefs")
            for (name in prefsNames) {
                try {
                    val prefsFile = File(prefsDir, name)
                    if (prefsFile.exists()) prefsFile.delete()
                    val crcFile = File(prefsDir, "$name.crc")
                    // Each name's matching .crc file is deleted too; an exception for one name is
                    // swallowed so the remaining names are still processed.
                    if (crcFile.exists()) crcFile.delete()
                } catch (_: Exception) {}
            }
            // Saved only after a cleanup ran; if a later install was found the flag stays true and
            // the check repeats on the next start.
            SharedPrefsManager.saveBoolean("handlerV15issue", false)
        }
    }

    private fun prepareBaseInit() {}

    /**
     * Called only from onCreate when the build is debug or FeatureGate is on; start() is called
     * before the callback is attached.
     */
    private fun initCrashHandling() {
        DebugMonitor.getInstance().init(this)
        CrashHandler.getInstance(this).start()
        CrashHandler.getInstance(this).setHandler(ThreadExceptionHandler())
    }

    private fun initStorageAndServices() {
        ThemeManager.init(this, 2, 0, null)

        val s = StorageManager
        // The two settings differ only in the third SettingBean argument.
        s.putSetting("PERSONAL_SPACE", StorageManager.SettingBean("PERSONAL_SPACE", true, false))
        s.putSetting("EXTRA_SPACE", StorageManager.SettingBean("EXTRA_SPACE", true, true))
        s.registerConfigType("privatealumb", PrivateAlbum.loader)
        s.registerConfigType("personalspace", PersonalSpaceConfig.parser)
        s.registerConfigType("extrafun", ExtraFunConfig.loader)

        SaveCounter.flush()

        try {
            // Directory creation failures are ignored here; StartupTask calls
            // StorageDirs.getInstance() again later.
            StorageDirs.getInstance().createDirs()
        } catch (_: Exception) {}
        // StartupTask is deferred by DELAY_MS (2000 ms) on BackgroundExecutor.
        BackgroundExecutor.execute(StartupTask, DELAY_MS)
    }

    /**
     * Runs only in onCreate's online branch, before initStorageAndServices.
     */
    private fun initAnalytics() {
        AppFunctions.init(this)
        AdManager.init(this, AdConfigHolder.getConfig(), this)
        AdManager.getInstance().addCallback(crashFilter)
        RemoteConfigManager.getInstance().refresh(false)
        updateUserGroup()
        clearPendingInit()
    }

    /**
     * Returns unless some version from 1 to 9 has a positive install time. It then sets the source
     * only when the current version is 10, or above 10 with no install recorded from 10 up to the
     * current version. Example: an install at 5 and current 12 with none at 10 or 11 sets it; an
     * install at 11 skips it. An empty source becomes "olduser", and non-buy users get type 99.
     */
    private fun updateUserGroup() {
        val current = AppHelper.getVersionCode()
        val oldInstall = (1 until 10).map { v -> InstallTracker.INSTANCE.getInstallTimeForVersion(v) }
            .filter { it > 0L }
        val currentInstall = (10 until current).map { v -> InstallTracker.INSTANCE.getInstallTimeForVersion(v) }
            .filter { it > 0L }
        if (oldInstall.isEmpty()) return

        val name = BuyUserManager.getInstance().source
        val type = BuyUserManager.getInstance().sourceType
        if (current == 10 || (current > 10 && currentInstall.isEmpty())) {
            val userName = if (name.isNullOrEmpty()) "olduser" else name
            val userType = if (!BuyUserManager.getInstance().isBuyUser()) 99 else type
            BuyUserManager.getInstance().setSource(userName, userType, "ko")
        }
    }

    private fun initImageLibraries() {
        try {
            // If reading the version code throws, every step below is skipped.
            AppUtils.getVersionCode(AppHelper.getContext())
        } catch (e: RuntimeException) {
            return
        }

        // From API 28, WebView cannot share one data directory across processes, so each non-main
        // process uses its process name as the suffix.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                val processName = ProcessUtils.getProcessName(this)
                if (!processName.isNullOrEmpty() && !ProcessUtils.isMainProcess(this)) {
                    WebView.setDataDirectorySuffix(processName)
                }
            } catch (_: Exception) {}
        }

        try {
            // setDefaultExecutor is reached by reflection and invoked on AsyncTask; on failure the
            // trace is printed and the previous default executor stays.
            val asyncTaskClass = Class.forName("android.os.AsyncTask")
            val setDefaultExecutorMethod = asyncTaskClass.getMethod("setDefaultExecutor", Executor::class.java)
            setDefaultExecutorMethod.invoke(AsyncTask::class.java, ExecutorProvider.provideExecutor())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        configureImageCache()

        try {
            val config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build()
            Fresco.initialize(this, config)
        } catch (e: Exception) {
            // Debug builds rethrow so a Fresco setup failure crashes at startup; release builds
            // print it and continue without Fresco.
            if (DebugUtils.isDebug()) throw e
            else e.printStackTrace()
        }
    }

    /**
     * The order matters. instance is set first so getInstance works during super and the later
     * steps, and MultiDex is installed before the remaining calls load further classes.
     */
    override fun attachBaseContext(base: Context) {
        instance = this
        super.attachBaseContext(base)
        androidx.multidex.MultiDex.install(this)
        prepareBaseInit()
        cleanupLegacyPrefs()
        try {
            // AdditionalCallbacks is passed by class name, not as an instance; failures are
            // printed and startup continues.
            DeepLinkInstaller.install(base, packageName, AdditionalCallbacks::class.java.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getCameraXConfig(): CameraXConfig {
        // Uses the CameraXConfigProvider interface implementation explicitly.
        return super<CameraXConfigProvider>.getCameraXConfig()
    }

    private fun clearPendingInit() {}

    override fun onConfigChanged(key: String?, value: Int?) {
        clearPendingInit()
    }

    /**
     * Adds whole seconds since the recorded start to a per-class counter. A start at 10,000 ms and
     * a stop at 14,700 ms adds 4. A missing or zero start time adds nothing. Image memory is
     * cleared only once AppHelper is initialized.
     */
    override fun dispatchActivityStopped(activity: Activity) {
        super.dispatchActivityStopped(activity)
        val key = activity.javaClass.name
        val startTime = activityStartTimes[key]
        if (startTime != null && startTime != 0L) {
            val duration = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            val sp = SharedPrefs.createDefault()
            val current = sp.getInt(activity.javaClass.name, 0)
            SharedPrefs.createDefault().putInt2(activity.javaClass.name, current + duration)
        }
        if (AppHelper.isInitialized) {
            ImageLoader.clearMemory()
        }
    }

    override fun dispatchActivityStarted(activity: Activity) {
        super.dispatchActivityStarted(activity)
        activityStartTimes[activity.javaClass.name] = System.currentTimeMillis()
    }

    /**
     * Returns the same field as the property; these explicit methods exist alongside the renamed
     * property accessors.
     */
    fun getCachedBitmap(): Bitmap? = cachedBitmap

    fun setCachedBitmap(bitmap: Bitmap?) {
        cachedBitmap = bitmap
    }

    /**
     * Drops the application's reference to the shared bitmap.
     */
    fun clearCachedBitmap() {
        cachedBitmap = null
    }

    override fun onCreate() {
        super.onCreate()
        // AppHelper is initialized before the LeakCanary check, so its context is set even in the
        // analyzer process, which returns right after.
        AppHelper.init(this)
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        LeakCanary.install(this)

        initImageLibraries()

        // This one flag drives crash handling, the analytics switch, the proxy options and
        // ButterKnife debug mode.
        val isDebugOrNoAd = DebugUtils.isDebug() || FeatureGate.isEnabled()
        if (isDebugOrNoAd) {
            DebugSwitch.enable(true)
            initCrashHandling()
        }

        AnalyticsDispatcher.setEnabled(isDebugOrNoAd)
        AnalyticsDispatcher.AnalyticsProxy.ProxyOptions(isDebugOrNoAd).apply {
            setEnabled(true)
        }.let { options ->
            AnalyticsDispatcher.init(this, FirebaseAnalyticsProxy(options))
        }

        // Online, remote config and analytics logging come first, then initAnalytics before
        // initStorageAndServices, the settings flags, billing and ripple setup. Offline, none of
        // these run in this launch.
        if (AppHelper.isNetworkAvailable) {
            FirebaseRemoteConfigManager.initialize()
            ButterKnife.setDebug(isDebugOrNoAd)
            AnalyticsHelper.setLogEnabled(DebugUtils.isDebug())
            AnalyticsHelper.setTrackingEnabled(DebugUtils.isDebug())
            AnalyticsHelper.logEvent(this, "gp")

            initAnalytics()
            initStorageAndServices()
            AppSettings.setSbFlag(false)
            AppSettings.setNewUser(false)
            Billing.initialize()
            RippleHelper.setup()
        } else {
            lifecycleHelper.setDelegate(crashFilter)
            lifecycleHelper.install()
        }
        // Runs last, in both the online and offline branches.
        setupStrictMode()
    }

    /**
     * Starting an activity from the application context requires NEW_TASK; ad activity intents
     * also get the extra flag below. Launch failures are printed rather than thrown to the caller.
     */
    override fun startActivity(intent: Intent?) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val component = intent.component
            if (component != null && "com.google.android.gms.ads.AdActivity" == component.className) {
                intent.addFlags(0x4000000)
            }
        }
        try {
            super.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The Fresco step is guarded because Fresco may not have been initialized when
     * initImageLibraries returned early or failed.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        AdRequestCache.getInstance().destroyAll()
        ImageLoader.clearAll()
        try {
            val pipeline = ImagePipelineFactory.getInstance().imagePipeline
            pipeline.clearMemoryCaches()
        } catch (_: Exception) {}
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        ImageLoader.onTrimMemory(level)
        // Only trim levels at or above this threshold also clear Fresco's memory caches; lower
        // levels go to ImageLoader alone.
        if (level >= 0x3c) {
            try {
                val pipeline = ImagePipelineFactory.getInstance().imagePipeline
                pipeline.clearMemoryCaches()
            } catch (_: Exception) {}
        }
    }

    /**
     * Never ignores a crash. When handling one, it resets TagRegistry and waits 500 ms before
     * returning false.
     */
    class ThreadExceptionHandler : CrashHandler.Callback {
        override fun shouldIgnoreCrash(t: Thread, ex: Throwable): Boolean = false
        override fun handleCrash(t: Thread, ex: Throwable): Boolean {
            ex.message
            TagRegistry.reset()
            SystemClock.sleep(500)
            return false
        }
    }

    /**
     * Queued by initStorageAndServices. The first exception silently skips all remaining steps, so
     * their order decides what still runs after a failure.
     */
    object StartupTask : Runnable {
        override fun run() {
            try {
                TutorialGuides.register()
                StoreManager.getInstance().refresh()
                StorageDirs.getInstance()
                FileNameUtil.init(AppHelper.getContext())
                ResourceRegistry.register()
            } catch (_: Exception) {}
        }
    }

    /**
     * shouldIgnore returns true to suppress a crash. In release builds with FeatureGate off, every
     * throwable is logged to AnalyticsDispatcher and reported as ignored. Otherwise only
     * NullPointerExceptions can be ignored. That happens when the first trace string names the
     * listed ad view class and onPrepared, or when an indexed trace string before the first empty
     * one names the listed web view class.
     */
    class CrashFilter : CrashReporter.Callback {
        override fun onCrash(thread: Thread, throwable: Throwable) {}
        override fun shouldIgnore(thread: Thread, throwable: Throwable): Boolean {
            val doIgnore = !DebugUtils.isDebug() && !FeatureGate.isEnabled()
            if (doIgnore) {
                AnalyticsDispatcher.logError(throwable)
            } else if (throwable is NullPointerException) {
                val msg = CrashReporter.getThrowableStackTrace(throwable, 0)
                if (msg.contains("com.applovin.impl.adview.k") && msg.contains(".onPrepared")) {
                    return true
                }
                val count = throwable.stackTrace.size
                for (i in 0 until count) {
                    val line = CrashReporter.getThrowableStackTrace(throwable, i)
                    if (line.isNullOrEmpty()) {
                        return doIgnore
                    }
                    if (line.contains("com.smaato.soma.internal.views.CustomWebView")) {
                        return true
                    }
                }
                return doIgnore
            }
            return doIgnore
        }

    }

    /**
     * Only its class name is handed to DeepLinkInstaller in attachBaseContext.
     */
    class AdditionalCallbacks : AdditionalInterface {
        override fun additional(context: Context) {}
        override fun checkAdditional(context: Context) {}
    }

}
