/*
 * Animates a point by giving separate x and y float animations the same progress and combining
 * their values into one reused PointF. It has no keyframes of its own.
 */
package unnamed;

import android.graphics.PointF;

import java.util.Collections;

public class PointFAnimator extends KeyframeAnimation<PointF, PointF> {

    /**
     * The same PointF is returned for every value, so a caller that keeps it sees it change on the
     * next setProgress.
     */
    private final PointF point = new PointF();
    private final KeyframeAnimation<Float, Float> xAnimator;
    private final KeyframeAnimation<Float, Float> yAnimator;

    public PointFAnimator(KeyframeAnimation<Float, Float> xAnimator, KeyframeAnimation<Float, Float> yAnimator) {
        super(Collections.<Keyframe<PointF>>emptyList());
        this.xAnimator = xAnimator;
        this.yAnimator = yAnimator;

        // This runs once in the constructor so the point holds the child animations' current
        // values straight away.
        setProgress(getProgress());
    }

    @Override
    public PointF getValue() {
        return getPoint(null, 0f);
    }

    @Override
    public void setProgress(float progress) {
        xAnimator.setProgress(progress);
        yAnimator.setProgress(progress);
        point.set(xAnimator.getValue(), yAnimator.getValue());
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    PointF getPoint(Keyframe<PointF> keyframe, float keyframeProgress) {
        return point;
    }

}
