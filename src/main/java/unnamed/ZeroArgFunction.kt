package unnamed

/** The callers' name for Kotlin's no-argument function type (Function0 to Java callers). */
typealias ZeroArgFunction<R> = () -> R
