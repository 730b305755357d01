package unnamed

/**
 * Repeats ConfigStore.persistChannel for the same channel after a failed save.
 */
internal class SaveChannelTask(private val channelName: String) : Runnable {

    override fun run() {
        ConfigStore.persistChannel(channelName)
    }
}
