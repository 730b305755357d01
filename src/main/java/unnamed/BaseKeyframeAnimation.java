package unnamed;

import java.util.List;

/**
 * A keyframe animation whose value has the keyframes' own type.
 */
public abstract class BaseKeyframeAnimation<T> extends KeyframeAnimation<T, T> {

    BaseKeyframeAnimation(List<Keyframe<T>> keyframes) {
        super(keyframes);
    }

    @Override
    T getPoint(Keyframe<T> keyframe, float keyframeProgress) {
        return getValue(keyframe, keyframeProgress);
    }

    abstract T getValue(Keyframe<T> keyframe, float keyframeProgress);
}
