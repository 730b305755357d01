package unnamed

/**
 * Names the JSON member that JsonMapper reads into the field; an empty name means the field's own
 * name. The separator splits a nested key path.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNode(val node: String = "", val separator: String = "/")
