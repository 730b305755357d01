package unnamed

/**
 * Start values of the gallery's page-scroll tracking.
 */
object ScrollDefaults {
    /**
     * Previous offset for a pager that starts out moving back: larger than any pixel offset, so the
     * first scroll event reads as a move to the left.
     */
    const val INITIAL_OFFSET = Int.MAX_VALUE
}
