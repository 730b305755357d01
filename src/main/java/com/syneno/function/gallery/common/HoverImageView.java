package com.syneno.function.gallery.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image clipped to a shape that subclasses build, with an optional border and a dark veil while
 * hovered (pressed, or set by setHover).
 */
public abstract class HoverImageView extends ImageView {

    private final Path clipPath = new Path();
    private final Path borderPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float borderWidth = 0;
    private boolean hover;

    public HoverImageView(Context context) {
        super(context);
        init();
    }

    public HoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        hoverPaint.setColor(0x66000000);
    }

    public abstract void buildClipPath(Path path);

    public abstract void buildBorderPath(Path path);

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setHover(boolean hover) {
        this.hover = hover;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        buildClipPath(clipPath);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (hover || isPressed()) {
            canvas.drawPath(clipPath, hoverPaint);
        }
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            buildBorderPath(borderPath);
            canvas.drawPath(borderPath, borderPaint);
        }
    }
}
