package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.syneno.ui.view.CustomNumSeekBar;

/**
 * The number seek bar of the editing bars, with its own colours for the track, the filled part
 * and the number bubble, and an optional label drawn at its start.
 */
public class CollageSeekBar extends CustomNumSeekBar {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label;
    private Drawable progressDrawable;
    private Drawable progressBgDrawable;
    private Drawable numBgDrawable;

    public CollageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(context.getResources().getDisplayMetrics().density * 12f);
        labelPaint.setColor(0xFFFFFFFF);
    }

    public void setProgressTumb(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    public void setProgressBgTumb(Drawable drawable) {
        progressBgDrawable = drawable;
        invalidate();
    }

    public void setNumBgTumb(Drawable drawable) {
        numBgDrawable = drawable;
        invalidate();
    }

    public void setText(String text) {
        label = text;
        invalidate();
    }

    public void setTextColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight();
        int trackHeight = Math.max(2, h / 10);
        int top = (h - trackHeight) / 2;
        int left = getPaddingLeft();
        if (progressBgDrawable != null) {
            progressBgDrawable.setBounds(left, top, left + w, top + trackHeight);
            progressBgDrawable.draw(canvas);
        }
        if (progressDrawable != null) {
            int filled = (int) (w * Math.max(0, Math.min(100, getProgress())) / 100f);
            progressDrawable.setBounds(left, top, left + filled, top + trackHeight);
            progressDrawable.draw(canvas);
            if (numBgDrawable != null) {
                int r = h / 4;
                numBgDrawable.setBounds(left + filled - r, h / 2 - r, left + filled + r, h / 2 + r);
                numBgDrawable.draw(canvas);
            }
        }
        super.onDraw(canvas);
        if (label != null) {
            canvas.drawText(label, getPaddingLeft(), labelPaint.getTextSize(), labelPaint);
        }
    }
}
