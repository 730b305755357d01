package unnamed

/** The scale of an avatar part for each size choice: large (0), medium (1) and small (2). */
class SizeConfig {
    @ConfigKey(node = "large")
    var large: Float = 1.2f
        private set

    @ConfigKey(node = "medium")
    var medium: Float = 1.0f
        private set

    @ConfigKey(node = "small")
    var small: Float = 0.8f
        private set

    fun valueAt(index: Int): Float = when (index) {
        0 -> large
        2 -> small
        else -> medium
    }

    fun copy(): SizeConfig = SizeConfig().also {
        it.large = large
        it.medium = medium
        it.small = small
    }
}
