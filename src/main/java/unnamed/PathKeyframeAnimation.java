package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.List;

/**
 * A point moving along each keyframe's path: a cubic curve from the start to the end value when
 * the keyframe has control points (given relative to the start and end), else a straight line.
 */
public class PathKeyframeAnimation extends BaseKeyframeAnimation<PointF> {
    private final PointF point = new PointF();
    private final float[] pos = new float[2];
    private final Path path = new Path();
    private final PathMeasure pathMeasure = new PathMeasure();

    public PathKeyframeAnimation(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    /**
     * Returns the same PointF on every call; copy it to keep a value.
     */
    @Override
    PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        PointF start = keyframe.startValue;
        PointF end = keyframe.endValue;
        if (keyframe.controlPoint1 == null || keyframe.controlPoint2 == null) {
            point.set(GeometryUtils.lerp(start.x, end.x, keyframeProgress),
                    GeometryUtils.lerp(start.y, end.y, keyframeProgress));
            return point;
        }
        path.reset();
        path.moveTo(start.x, start.y);
        path.cubicTo(start.x + keyframe.controlPoint1.x, start.y + keyframe.controlPoint1.y,
                end.x + keyframe.controlPoint2.x, end.y + keyframe.controlPoint2.y, end.x, end.y);
        pathMeasure.setPath(path, false);
        pathMeasure.getPosTan(keyframeProgress * pathMeasure.getLength(), pos, null);
        point.set(pos[0], pos[1]);
        return point;
    }
}
