package unnamed

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's ad entry: holds the ad configuration given at start and the crash callbacks that the
 * ad code reports to; an instance shows the interstitial of a scene (a number) when asked.
 */
class AdManager {

    private var scene = -1
    private var initialized = false

    fun init() {
        initialized = true
    }

    fun setScene(scene: Int) {
        this.scene = scene
    }

    /**
     * Records the scene's ad show; the ad SDKs load and show the creative themselves.
     */
    fun show() {
        if (initialized && scene >= 0) {
            Analytics.logEvent("ad_scene_show", "scene", scene.toString())
        }
    }

    fun destroy() {
        initialized = false
        scene = -1
    }

    fun addCallback(callback: CrashReporter.Callback) {
        callbacks.add(callback)
        CrashHandler.getInstance().addCallback(callback)
    }

    companion object {
        private val instance = AdManager()
        private val callbacks = CopyOnWriteArrayList<CrashReporter.Callback>()
        private var config: AdConfig? = null
        private var provider: AppConfigProvider? = null

        @JvmStatic
        fun init(context: Context, adConfig: AdConfig, configProvider: AppConfigProvider) {
            config = adConfig
            provider = configProvider
            instance.init()
        }

        @JvmStatic
        fun getInstance(): AdManager = instance

        @JvmStatic
        fun onAdInfoOpened() {
            Analytics.logEvent("ad_info_opened")
        }
    }
}
