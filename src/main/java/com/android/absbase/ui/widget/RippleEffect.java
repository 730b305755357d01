package com.android.absbase.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The ripple that the Ripple* widgets draw over themselves: while pressed, a circle grows from the
 * touch point (or from the centre, for a circular button) until it covers the bounds; on release
 * it fades out. With a mask, the ripple shows only where the mask is opaque.
 */
public class RippleEffect {
    private static final long GROW_DURATION = 300L;
    private static final long FADE_DURATION = 200L;

    public interface RippleEffectListener {
        void onEffectInvalidate(RippleEffect effect);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final Rect bounds = new Rect();
    private RippleEffectListener listener;
    private Drawable mask;
    private boolean circle;
    private int color = 0x263E5061;
    private float touchX = -1;
    private float touchY = -1;
    private boolean pressed;
    private float progress;
    private float fade = 1f;
    private ValueAnimator animator;

    public RippleEffect(Context context) {
        paint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setListener(RippleEffectListener listener) {
        this.listener = listener;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setMask(Drawable mask) {
        this.mask = mask;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    public void setTouchPosition(float x, float y) {
        touchX = x;
        touchY = y;
    }

    /** Pressed and enabled starts the ripple; leaving that state fades it out. */
    public void setState(int[] state) {
        boolean nowPressed = false;
        boolean enabled = false;
        if (state != null) {
            for (int s : state) {
                if (s == android.R.attr.state_pressed) nowPressed = true;
                if (s == android.R.attr.state_enabled) enabled = true;
            }
        }
        nowPressed = nowPressed && enabled;
        if (nowPressed == pressed) return;
        pressed = nowPressed;
        if (pressed) {
            fade = 1f;
            animate(progress, 1f, GROW_DURATION, false);
        } else {
            animate(1f, 0f, FADE_DURATION, true);
        }
    }

    private void animate(float from, float to, long duration, final boolean fading) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            if (fading) fade = value; else progress = value;
            invalidate();
        });
        if (fading) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!pressed) {
                        progress = 0f;
                        fade = 1f;
                        invalidate();
                    }
                }
            });
        }
        animator.start();
    }

    private void invalidate() {
        if (listener != null) listener.onEffectInvalidate(this);
    }

    public void draw(Canvas canvas) {
        if (progress <= 0f || fade <= 0f || bounds.isEmpty()) return;
        float cx;
        float cy;
        float maxRadius;
        if (circle || touchX < 0 || touchY < 0) {
            cx = bounds.exactCenterX();
            cy = bounds.exactCenterY();
            maxRadius = circle ? Math.min(bounds.width(), bounds.height()) / 2f
                    : (float) Math.hypot(bounds.width() / 2f, bounds.height() / 2f);
        } else {
            cx = touchX;
            cy = touchY;
            // The farthest corner from the touch point.
            float dx = Math.max(cx - bounds.left, bounds.right - cx);
            float dy = Math.max(cy - bounds.top, bounds.bottom - cy);
            maxRadius = (float) Math.hypot(dx, dy);
        }
        paint.setColor(color);
        paint.setAlpha((int) (Color.alpha(color) * fade));
        if (mask == null) {
            canvas.drawCircle(cx, cy, maxRadius * progress, paint);
            return;
        }
        RectF layer = new RectF(bounds);
        int saved = canvas.saveLayer(layer, null);
        canvas.drawCircle(cx, cy, maxRadius * progress, paint);
        canvas.saveLayer(layer, maskPaint);
        mask.setBounds(bounds);
        mask.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
