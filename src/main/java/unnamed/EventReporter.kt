package unnamed

/**
 * Events of the remote data loader, sent under their area (first argument).
 */
object EventReporter {
    @JvmStatic
    fun report(category: String, event: String, vararg keyValues: String?) {
        AnalyticsSingleton.log(category, event, *keyValues)
    }
}
