/*
 * Adds a touch-following ripple to a button: the constructor reads styled attributes and builds a
 * RippleEffect from them. After that the view forwards its size, touch position and drawable state
 * to the effect, and the effect asks for redraws through onEffectInvalidate. dispatchDraw paints
 * the ripple inside an optional rounded-corner clip, before the superclass content.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.kooky.R;

/**
 * A {@link Button} with ripple effect
 */
public class RippleButton extends Button implements RippleEffect.RippleEffectListener {
    /**
     * When false, drawing, touch tracking and state forwarding skip the effect, but bounds and
     * invalidation still reach it; nothing is redrawn until the next invalidate.
     */
    private boolean effectEnabled = true;
    private RippleEffect effect;
    /**
     * onSizeChanged builds this to cover the whole view; clipToRoundRect needs it to exist before
     * it runs with a positive radius.
     */
    private RectF roundRect;
    /**
     * Holds -1 when the attribute is absent, and only positive values clip, so by default there is
     * no rounding.
     */
    private int roundRadius;
    private boolean buttonCircle;
    private int rippleColor;

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initEffect, which hands buttonCircle and rippleColor to the effect.
        readAttributes(context, attrs);
        initEffect();
    }

    private void initEffect() {
        effect = new RippleEffect(getContext());
        effect.setListener(this);
        effect.setCircle(buttonCircle);
        effect.setColor(rippleColor);
        // The superclass constructor can apply a background while effect is still null, so the
        // mask is copied here as well.
        if (getBackground() != null) {
            effect.setMask(getBackground());
        }
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void clipToRoundRect(Canvas canvas) {
        if (roundRadius > 0) {
            Path path = new Path();
            // Both corner radii are equal; for example, a 200x80 view with radius 16 clips to the
            // rectangle (0,0)-(200,80) with 16px corners.
            path.addRoundRect(roundRect, roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipPath(path);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleEffect);
        buttonCircle = a.getBoolean(R.styleable.RippleEffect_buttonCircle, false);
        rippleColor = a.getColor(R.styleable.RippleEffect_rippleColor, 0x263E5061);
        roundRadius = a.getDimensionPixelSize(R.styleable.RippleEffect_rippleRoundRadius, -1);
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is set before anything is drawn, so it bounds both the ripple and the
        // superclass content, and that content paints over the ripple.
        clipToRoundRect(canvas);
        if (effect != null && effectEnabled) {
            effect.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Get rippleEffect instance
     */
    public RippleEffect getEffect() {
        return effect;
    }

    /**
     * Implement RippleEffectListener
     * @param effect
     */
    @Override
    public void onEffectInvalidate(RippleEffect effect) {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (effect != null) {
            effect.setBounds(0, 0, w, h);
        }

        roundRect = new RectF(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass result is returned unchanged, so the ripple never decides whether the
        // event is consumed.
        boolean result = super.onTouchEvent(ev);
        int action = ev.getAction();
        // Only DOWN and MOVE update the ripple origin; UP, CANCEL and every other action leave it
        // where it was.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (effect != null && effectEnabled) {
                    effect.setTouchPosition(ev.getX(), ev.getY());
                }
                break;
        }
        return result;
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        if (effect != null && effectEnabled) {
            effect.setState(getDrawableState());
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);

        // A null background leaves the previous mask on the effect.
        if (this.getBackground() != null) {
            if (effect != null) {
                effect.setMask(this.getBackground());
            }
        }
    }

    public void setColor(int color) {
        effect.setColor(color);
    }

    public void setEffectEnabled(boolean effectEnabled) {
        this.effectEnabled = effectEnabled;
    }

    public void setMask(int resId) {
        effect.setMask(getContext().getResources().getDrawable(resId));
    }

    public void setMask(Drawable mask) {
        effect.setMask(mask);
    }
}
