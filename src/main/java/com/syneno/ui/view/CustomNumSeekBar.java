package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.absbase.utils.DeviceUtils;

/**
 * Horizontal seek bar that shows its value as a number above the thumb. Progress runs 0..max
 * (100 by default). With the vertical line shown, a mark is drawn at the track's middle, for
 * values centred on zero. The number, thumb, number background and progress track can be given
 * as drawables; otherwise they are painted in plain colours.
 */
public class CustomNumSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private float thumbRadius;
    private float trackHeight;
    private final float textGap;

    private int progress;
    private int max = 100;
    private boolean showVerticalLine;
    private String text;
    private Drawable progressThumb;
    private Drawable numBackground;
    private Drawable progressBackground;
    private boolean tracking;
    private OnNumSeekBarChangeListener listener;

    public CustomNumSeekBar(Context context) {
        this(context, null);
    }

    public CustomNumSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNumSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = DeviceUtils.dpToPx(context, 8f);
        trackHeight = DeviceUtils.dpToPx(context, 2f);
        textGap = DeviceUtils.dpToPx(context, 6f);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setColor(0xFFFF4A6E);
        thumbPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(DeviceUtils.spToPx(context, 12f));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSeekBarChangeListener(OnNumSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /** Clamped to 0..max; reports the change as not from the user. */
    public void setProgress(int value) {
        setProgressInternal(value, false);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        setProgressInternal(progress, false);
    }

    public void setShowVerticalLine(boolean show) {
        showVerticalLine = show;
        invalidate();
    }

    /** The text shown above the thumb instead of the number; null shows the number again. */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setProgressTumb(Drawable drawable) {
        progressThumb = drawable;
        invalidate();
    }

    public void setNumBgTumb(Drawable drawable) {
        numBackground = drawable;
        invalidate();
    }

    public void setProgressBgTumb(Drawable drawable) {
        progressBackground = drawable;
        invalidate();
    }

    /** Width of the thumb, which is also the reach of a touch on it. */
    public void setTouchWidth(int width) {
        thumbRadius = width / 2f;
        requestLayout();
        invalidate();
    }

    public void setProgressBarHeight(int height) {
        trackHeight = height;
        invalidate();
    }

    private void setProgressInternal(int value, boolean fromUser) {
        int clamped = Math.max(0, Math.min(max, value));
        if (clamped == progress) return;
        progress = clamped;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float trackY() {
        // The lower part holds the track; the number sits above it.
        return getHeight() - getPaddingBottom() - thumbRadius - 1;
    }

    private float thumbX() {
        return trackLeft() + (trackRight() - trackLeft()) * progress / max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int wanted = (int) (getPaddingTop() + getPaddingBottom() + thumbRadius * 2 + textGap
                + (fm.descent - fm.ascent) + 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float right = trackRight();
        float y = trackY();
        float x = thumbX();
        float half = trackHeight / 2;
        canvas.drawRect(left, y - half, right, y + half, trackPaint);
        float from = showVerticalLine ? (left + right) / 2 : left;
        if (progressBackground != null) {
            progressBackground.setBounds((int) Math.min(from, x), (int) (y - half), (int) Math.max(from, x), (int) (y + half));
            progressBackground.draw(canvas);
        } else {
            canvas.drawRect(Math.min(from, x), y - half, Math.max(from, x), y + half, progressPaint);
        }
        if (showVerticalLine) {
            canvas.drawRect(from - half, y - thumbRadius / 2, from + half, y + thumbRadius / 2, trackPaint);
        }
        if (progressThumb != null) {
            progressThumb.setBounds((int) (x - thumbRadius), (int) (y - thumbRadius), (int) (x + thumbRadius), (int) (y + thumbRadius));
            progressThumb.draw(canvas);
        } else {
            canvas.drawCircle(x, y, thumbRadius, thumbPaint);
        }
        String label = text != null ? text : String.valueOf(progress);
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        float baseline = y - thumbRadius - textGap;
        if (numBackground != null) {
            int pad = (int) textGap / 2;
            numBackground.setBounds((int) x - textBounds.width() / 2 - pad, (int) baseline + textBounds.top - pad,
                    (int) x + textBounds.width() / 2 + pad, (int) baseline + textBounds.bottom + pad);
            numBackground.draw(canvas);
        }
        canvas.drawText(label, x, baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    trackTo(event.getX());
                    tracking = false;
                    if (listener != null) listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTo(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) return;
        setProgressInternal(Math.round((x - trackLeft()) / width * max), true);
    }
}
