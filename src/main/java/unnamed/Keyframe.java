/*
 * Describes one animation segment: a start and end value, an optional interpolator and a frame
 * range. The frame range is turned lazily into a fraction of the composition's length and cached.
 * containsProgress uses it to decide whether an overall progress value falls inside this segment.
 */
package unnamed;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
    private final LottieComposition composition;
    public Float endFrame;
    /**
     * Float.MIN_VALUE marks a cached progress as not yet computed.
     */
    private float cachedEndProgress;
    private float cachedStartProgress;
    public PointF controlPoint1;
    public PointF controlPoint2;
    public final T endValue;
    public final Interpolator interpolator;
    public final float startFrame;
    public final T startValue;

    /**
     * Builds a single fixed value. Start equals end and there is no interpolator, so isStatic is
     * true. With no composition, it covers progress 0 to 1.
     */
    public Keyframe(T startValue) {
        super();
        this.cachedStartProgress = Float.MIN_VALUE;
        this.cachedEndProgress = Float.MIN_VALUE;
        this.controlPoint1 = null;
        this.controlPoint2 = null;
        this.composition = null;
        this.startValue = startValue;
        this.endValue = startValue;
        this.interpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        super();
        this.cachedStartProgress = Float.MIN_VALUE;
        this.cachedEndProgress = Float.MIN_VALUE;
        this.controlPoint1 = null;
        this.controlPoint2 = null;
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * The range is half-open: the start is included and the end excluded, so a progress exactly on
     * the boundary of two adjacent keyframes belongs to the later one.
     */
    public boolean containsProgress(float progress) {
        boolean containsProgress = progress >= this.getStartProgress() && progress < this.getEndProgress() ? true : false;
        return containsProgress;
    }

    public float getEndProgress() {
        if(this.composition == null) {
            return 1.0f;
        }

        // Computed only once, and endFrame is public, so endFrame must be set before the first
        // call. A null endFrame means the segment runs to the end. With a composition start frame
        // of 0 and 60 frames, a keyframe from 15 to 30 gives 0.25 + 15/60 = 0.5.
        if(this.cachedEndProgress == Float.MIN_VALUE) {
            if(this.endFrame == null) {
                this.cachedEndProgress = 1.0f;
            }
            else {
                this.cachedEndProgress = this.getStartProgress() + (this.endFrame - this.startFrame) / this.composition.getDurationFrames();
            }
        }

        return this.cachedEndProgress;
    }

    public float getStartProgress() {
        if(this.composition == null) {
            return 0f;
        }

        if(this.cachedStartProgress == Float.MIN_VALUE) {
            // The offset from the composition's first frame, divided by its length. For the
            // example above this is (15 - 0) / 60 = 0.25.
            this.cachedStartProgress = (this.startFrame - this.composition.getStartFrame()) / this.composition.getDurationFrames();
        }

        return this.cachedStartProgress;
    }

    public boolean isStatic() {
        boolean isStatic;
        if (this.interpolator == null) {
            isStatic = true;
        }
        else {
            isStatic = false;
        }

        return isStatic;
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
