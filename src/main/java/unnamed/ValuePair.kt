package unnamed

/**
 * A value and its companion (the advertising id and the error met reading it).
 */
typealias ValuePair<A, B> = Pair<A, B>
