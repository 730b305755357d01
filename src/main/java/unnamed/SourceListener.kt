package unnamed

/**
 * Told the install source and its type each time BuyUserManager settles them.
 */
interface SourceListener {
    fun onSourceUpdated(source: String, type: Int)
}
