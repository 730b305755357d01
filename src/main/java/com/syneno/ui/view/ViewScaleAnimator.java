package com.syneno.ui.view;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * A ValueAnimator that runs 500 ms by default and sets the target view's scaleX and scaleY to each
 * animated value. start does nothing until a target is set.
 */
public class ViewScaleAnimator extends ValueAnimator {
    private View target;

    public ViewScaleAnimator(float... values) {
        super();
        setFloatValues(values);
        setDuration(500);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (target != null) {
                    final float value = (Float) animation.getAnimatedValue();
                    target.setScaleX(value);
                    target.setScaleY(value);
                }
            }
        });
    }

    /**
     * This takes a View, so it overloads rather than overrides Animator.setTarget(Object), and
     * only calls with a View-typed argument reach it.
     */
    public ViewScaleAnimator setTarget(View target) {
        this.target = target;
        return this;
    }

    @Override
    public void start() {
        if (target == null) {
            return;
        }
        super.start();
    }
}
