package unnamed

import com.android.absbase.utils.DebugUtils

/**
 * App-wide switches read from remote config: test mode (debug runs) and which ad types may load.
 */
object RemoteConfig {

    @JvmStatic
    val instance: RemoteConfig
        get() = this

    val isTestMode: Boolean
        get() = DebugUtils.isDebug()

    /**
     * An ad type loads unless remote config switches it off ("disable_ad_type_<type>").
     */
    @JvmStatic
    fun isTypeEnabled(type: Int): Boolean = !FirebaseRemoteConfigManager.getBoolean("disable_ad_type_$type")
}
