package unnamed;

import com.airbnb.lottie.value.LottieValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates a value of type A through keyframes of type K as the progress (0 to 1) changes.
 * Listeners hear of every change of progress.
 */
public abstract class KeyframeAnimation<K, A> {

    public interface AnimationListener {
        void onValueChanged();
    }

    final List<AnimationListener> listeners = new ArrayList<>(1);
    private final List<? extends Keyframe<K>> keyframes;
    private float progress = 0f;
    LottieValueCallback<A> valueCallback;

    KeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void setValueCallback(LottieValueCallback<A> valueCallback) {
        this.valueCallback = valueCallback;
    }

    /**
     * Kept within the keyframes' range; listeners hear only of a real change.
     */
    public void setProgress(float progress) {
        if (!keyframes.isEmpty()) {
            progress = Math.max(keyframes.get(0).getStartProgress(),
                    Math.min(keyframes.get(keyframes.size() - 1).getEndProgress(), progress));
        }
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    public float getProgress() {
        return progress;
    }

    public A getValue() {
        return getPoint(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
    }

    /**
     * The keyframe that holds the progress; past the end, the last one.
     */
    Keyframe<K> getCurrentKeyframe() {
        for (int i = 0; i < keyframes.size(); i++) {
            if (keyframes.get(i).containsProgress(progress)) {
                return keyframes.get(i);
            }
        }
        return keyframes.get(keyframes.size() - 1);
    }

    /**
     * How far the progress is through the current keyframe, 0 to 1; 0 for a static keyframe.
     */
    float getLinearCurrentKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isStatic()) {
            return 0f;
        }
        float progressIntoFrame = progress - keyframe.getStartProgress();
        float keyframeLength = keyframe.getEndProgress() - keyframe.getStartProgress();
        return progressIntoFrame / keyframeLength;
    }

    float getInterpolatedCurrentKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isStatic()) {
            return 0f;
        }
        return keyframe.interpolator.getInterpolation(getLinearCurrentKeyframeProgress());
    }

    /**
     * The value at keyframeProgress (0 to 1) through the keyframe.
     */
    abstract A getPoint(Keyframe<K> keyframe, float keyframeProgress);
}
