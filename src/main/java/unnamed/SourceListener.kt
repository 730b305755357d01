package unnamed

/**
 * Told when the install source of the user (attribution) is known or changes.
 */
interface SourceListener {
    fun onSourceUpdated(source: String, sourceType: Int)
}
