/*
 * Builds a PointF keyframe animation. The no-argument form holds one keyframe at (0, 0).
 * createAnimation picks the static variant when the first keyframe reports isStatic, otherwise the
 * path variant, and an empty list fails at get(0).
 */
package unnamed;

import android.graphics.PointF;

import java.util.Collections;
import java.util.List;

public class PathAnimatableValue implements AnimatableValue<PointF, PointF> {
	private final List<Keyframe<PointF>> keyframes;

	public PathAnimatableValue() {
		this.keyframes = Collections.singletonList(new Keyframe<>(new PointF(0.0F, 0.0F)));
	}

	public PathAnimatableValue(List<Keyframe<PointF>> keyframes) {
		this.keyframes = keyframes;
	}

	@Override
	public KeyframeAnimation<PointF, PointF> createAnimation() {
		return this.keyframes.get(0).isStatic() ? new StaticPathKeyframeAnimation(this.keyframes) : new PathKeyframeAnimation(this.keyframes);
	}
}
