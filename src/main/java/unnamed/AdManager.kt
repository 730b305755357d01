package unnamed

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's ad entry: at start it registers the ad networks of the configuration and starts the
 * remote config of the configuration's server; it holds the crash callbacks that the ad code reports to; an instance keeps the scene (a number) an editor asks an interstitial for.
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
     * No ad unit is named for a scene, so no interstitial is requested or shown here; the caller's
     * action goes on.
     */
    fun show() {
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
            // Once a process: the networks' types can be registered only once.
            if (config != null) return
            config = adConfig
            provider = configProvider
            // Each network of the config gets its app key and prepares its SDK; its ad types are
            // mapped for the placements' loaders.
            AdUnitLoader.getCreatorRegistry().initialize(adConfig.getAdProviders() ?: emptyArray(),
                    adConfig.getThirdpartyNames(), true)
            RemoteConfigManager.getInstance().init(true, adConfig.getServerUrl(), context.packageName,
                    adConfig.getPlatform(), 0, null)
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
