/*
 * Rounds an image view's corners by installing a RoundCornerProcessor through setImageProcessor.
 * Until setRadius is called, each size change sets the radius to half the width; calling either
 * setRadius overload turns that off for good.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ImageProcessor;
import unnamed.RoundCornerProcessor;

/**
 * An image view with rounded corners
 */
public class RoundImageView extends ExtendImageView {
    private ImageProcessor processor;
    /**
     * Cleared by either setRadius overload and never set back.
     */
    private boolean autoRadius = true;

    public RoundImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void setRadiusInner(int radius) {
        // Zero or negative removes rounding by passing null to setImageProcessor; an existing
        // RoundCornerProcessor is updated in place rather than replaced.
        if (radius <= 0) {
            processor = null;
        } else if (processor != null && processor instanceof RoundCornerProcessor){
            ((RoundCornerProcessor)processor).setRadius(radius);
        } else {
            processor = new RoundCornerProcessor(radius);
        }
        setImageProcessor(processor);
    }

    private void setRadiusInner(float[] radii) {
        // Per-corner radii always create a new processor.
        processor = new RoundCornerProcessor(radii);
        setImageProcessor(processor);
    }

    private void init() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 120px-wide view gets radius 60, and integer division rounds odd widths
        // down, so 121 also gives 60.
        if (autoRadius) {
            // radius defaults to half the width
            setRadiusInner(w / 2);
        }
    }


    public void setRadius(int radius) {
        autoRadius = false;
        setRadiusInner(radius);
    }

    public void setRadius(float[] radii) {
        autoRadius = false;
        setRadiusInner(radii);
    }
}
