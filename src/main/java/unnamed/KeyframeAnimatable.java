package unnamed;

/**
 * A value made of keyframes of type V, animated as values of type O.
 */
interface KeyframeAnimatable<V, O> {
}
