package unnamed

/**
 * Names the JSON member that JsonMapper reads into the field; an empty name means the field's own
 * name.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNode(val node: String = "")
