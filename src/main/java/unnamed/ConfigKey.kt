package unnamed

/** The JSON key a config field is read from (see NodeParser). */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ConfigKey(val node: String)
