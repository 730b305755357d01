package unnamed

import com.android.remoteconfig.thirdpart.firebase.FirebaseRemoteConfigImpl

/**
 * Holds the one remote config client of the process; created on first use.
 */
object RemoteConfigClientHolder {
    private val remoteConfig by lazy { FirebaseRemoteConfigImpl() }

    @JvmStatic
    fun getClient(): FirebaseRemoteConfigImpl = remoteConfig
}
