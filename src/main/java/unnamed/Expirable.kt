package unnamed

/**
 * A remote config source that can be asked for config ids ahead of time, says when its cached
 * data is too old, and writes its request into a builder. Each source implements one side of each
 * pair (prefetch/addAppIds, deliverTo/writeResponse).
 */
interface Expirable {

    fun prefetch(vararg funIds: Int) {
        addAppIds(*funIds)
    }

    fun addAppIds(vararg ids: Int) {}

    fun deliverTo(cfg: RemoteConfigCache.RequestBuilder) {
        writeResponse(cfg)
    }

    fun writeResponse(cfg: RemoteConfigCache.RequestBuilder) {}

    /**
     * Data fetched at time (ms) is stale after an hour.
     */
    fun isStale(time: Long): Boolean = System.currentTimeMillis() - time > 60 * 60 * 1000L
}
