package unnamed

/**
 * Runs ConfigStore.initChannel again with the original arguments when a delayed retry fires.
 */
internal class InitChannelTask(
    private val defaultChannel: String?,
    private val useCountry: Boolean
) : Runnable {

    override fun run() {
        ConfigStore.initChannel(defaultChannel, useCountry)
    }
}
