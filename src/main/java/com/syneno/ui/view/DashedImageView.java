package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.absbase.utils.DeviceUtils;

/**
 * An ImageView that draws its image and then, while showBound is true, outlines its clip bounds
 * with a dashed white stroke.
 */
public class DashedImageView extends ImageView {

    private Paint dashPaint;
    private boolean showBound = true;

    public DashedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DashedImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // Clearing the will-not-draw flag makes sure onDraw runs, so the border is painted.
        setWillNotDraw(false);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The pattern is 8 px dashes with 8 px gaps, starting 1 px into the pattern.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8, 8}, 1);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.parseColor("#ffffffff"));
        dashPaint.setPathEffect(dashPathEffect);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(DeviceUtils.dpToPxInt(getContext(), 1.f));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (showBound) {
            canvas.drawRect(canvas.getClipBounds(), dashPaint);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Redraws so the border matches the new size.
        this.postInvalidate();
    }

    public void setShowBoundEnable(boolean showBound) {
        // No redraw is requested here, so the change appears the next time the view draws.
        this.showBound = showBound;
    }
}
