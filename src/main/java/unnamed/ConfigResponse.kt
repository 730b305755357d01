package unnamed

/**
 * The statistics server's reporting config: type 1 reports at once, type 2 every interval seconds.
 */
class ConfigResponse {
    var type: Int? = null
    var interval: Long = 0
}
