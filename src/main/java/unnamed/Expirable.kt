package unnamed

/**
 * A source of remote config data that RemoteConfigManager asks for rules: it is told which function
 * ids to fetch, says whether it holds data newer than a time, and answers a request.
 */
interface Expirable {
    fun prefetch(vararg funIds: Int)

    fun isStale(time: Long): Boolean

    fun deliverTo(cfg: RemoteConfigCache.RequestBuilder)
}
