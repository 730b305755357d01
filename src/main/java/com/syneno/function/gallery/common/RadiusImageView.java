package com.syneno.function.gallery.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.kooky.R;

public class RadiusImageView extends HoverImageView {

    /**
     * Kept at 10 by the single-argument constructor, which skips setup.
     */
    private float radius = 10;

    public RadiusImageView(Context context) {
        super(context);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    @Override
    public void buildClipPath(Path path) {
        path.reset();
        int width = getWidth();
        int height = getHeight();
        // Limits the radius to half the shorter side; a 16 by 16 view turns 10 into 8. The clamped
        // value is written back to the field, so it stays lower until setRadius is called.
        radius = Math.min(radius, Math.min(width, height) * 0.5f);
        path.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
    }

    @Override
    public void buildBorderPath(Path path) {
        path.reset();
        // Insets the rectangle by half the border width so the stroke stays inside the view. A 4
        // px border gives the rect (2, 2, width - 2, height - 2).
        float half = getBorderWidth() * 0.5f;
        int width = getWidth();
        int height = getHeight();
        radius = Math.min(radius, Math.min(width, height) * 0.5f);
        path.addRoundRect(new RectF(half, half, width - half, height - half), radius, radius, Path.Direction.CW);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
    }

    protected void setup(AttributeSet attrs) {
        // Reads the styleable's entry at index 1 as a dimension and keeps the current radius when
        // it is absent. The TypedArray is recycled right after.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RadiusImageView);
        radius = a.getDimension(1, radius);
        a.recycle();
    }
}
