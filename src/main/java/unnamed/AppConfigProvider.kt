package unnamed

/**
 * Told when a configuration value that the ads read changes.
 */
interface AppConfigProvider {
    fun onConfigChanged(key: String?, value: Int?)
}
