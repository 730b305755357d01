package unnamed;

import android.graphics.PointF;

import java.util.List;

/**
 * A point that does not move: each keyframe gives its start value.
 */
public class StaticPathKeyframeAnimation extends BaseKeyframeAnimation<PointF> {
    public StaticPathKeyframeAnimation(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        return keyframe.startValue;
    }
}
