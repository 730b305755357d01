/*
 * Float keyframe animation that first lets a value callback supply the value and otherwise
 * interpolates between the keyframe's start and end values.
 */
package unnamed;

import java.util.List;

public class FloatKeyframeAnimation extends BaseKeyframeAnimation<Float> {
	public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
		super(keyframes);
	}
	
	@Override Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
		// The check runs before the callback, so a keyframe missing either value throws even when
		// a callback is set.
		if (keyframe.startValue == null || keyframe.endValue == null) {
			throw new IllegalStateException("Missing values for keyframe.");
		}
		
		if (valueCallback != null) {
			Float value = valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, keyframe.startValue, keyframe.endValue, keyframeProgress, getLinearCurrentKeyframeProgress(), getProgress());
			// A null from the callback falls through to the plain interpolation.
			if (value != null) {
				return value;
			}
		}
		
		return GeometryUtils.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
	}
}
