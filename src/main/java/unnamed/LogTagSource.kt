package unnamed

import com.android.remoteconfig.thirdpart.firebase.FirebaseRemoteConfigImpl

/**
 * Hands out the remote-config client the config managers read through.
 */
object LogTagSource {
    fun getClient(): BaseAdAdapter = FirebaseRemoteConfigImpl()
}
