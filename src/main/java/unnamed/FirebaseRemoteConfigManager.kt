/*
 * Wraps the remote config client: initialize attaches this object as its listener, installs the
 * defaults and starts it, after which values are read by key. Events from the client are forwarded
 * to Analytics with the buyer source and country appended.
 */
package unnamed

import com.android.absbase.utils.AppEnv

object FirebaseRemoteConfigManager : BaseRemoteConfig.EventListener {

    private val remoteConfig = RemoteConfigClientHolder.getClient()
    private val CLASS_NAME = RemoteConfigClientHolder::class.java.name

    fun getRemoteValue(key: String): BaseRemoteConfig.RemoteConfigValue = remoteConfig.getValue(key)

    fun initialize() {
        remoteConfig.attach(this, AppEnv.get());
        remoteConfig.setDefaults(defaults)
        remoteConfig.start()
    }

    private val defaults: Map<String, Any> = mapOf(
        "splash_back" to true,
        "splash_video" to "{\"switch\":true,\"ab\":100}",
        "billing_splash_show" to ""
    )

    /**
     * Parses the value for the key into the given object and returns that same object.
     */
    fun applyRemoteValue(key: String, remoteValue: RemoteJsonConfig): RemoteJsonConfig {
        remoteValue.parseResponse(getRemoteValue(key))
        return remoteValue
    }

    /**
     * For example, params ("a", "b") are logged as ("a", "b", "buyusersource", source, "country",
     * country), with "unknown" used for a missing source or country.
     */
    override fun onEvent(event: String, vararg params: String) {
        val list = params.toMutableList()
        list.add("buyusersource")
        list.add(BuyUserManager.getInstance().source ?: "unknown")
        list.add("country")
        list.add(CountryProvider.getCountry() ?: "unknown")
        Analytics.logEvent(event, *list.toTypedArray())
    }

    override fun onText(text: String?) {}

    fun getBoolean(key: String): Boolean {
        return remoteConfig.getBoolean(key)
    }
}
