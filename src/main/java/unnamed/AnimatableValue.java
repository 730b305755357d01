package unnamed;

/**
 * A value given by keyframes of type K that can be animated as values of type A.
 */
public interface AnimatableValue<K, A> {
    KeyframeAnimation<K, A> createAnimation();
}
