package unnamed

/**
 * An attribution network the app reports installs and events to.
 */
interface AttributionNetwork {
    fun getName(): String

    fun setAppToken(token: String?) {}
}
