package unnamed

/**
 * The statistics server's reporting config: type 1 reports at once, type 2 every interval seconds.
 */
class ConfigResponse {
    @JsonNode(node = "type")
    var type: Int = 0

    @JsonNode(node = "interval")
    var interval: Int = 0
}
