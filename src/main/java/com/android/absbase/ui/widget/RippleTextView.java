/*
 * Adds a touch-following ripple to a text view. Only the circle flag is read from styled
 * attributes, so the effect keeps its own color unless the caller changes it through getEffect.
 * The view forwards size, touch position and drawable state to the effect, redraws on
 * onEffectInvalidate, and paints the ripple in dispatchDraw before the superclass content.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.kooky.R;

/**
 * A {@link TextView} with ripple effect
 *
 */
public class RippleTextView extends TextView implements RippleEffect.RippleEffectListener {
    /**
     * When false, drawing, touch tracking and state forwarding bypass the effect; the view is not
     * invalidated when this changes.
     */
    private boolean effectEnabled = true;
    private RippleEffect effect;
    private boolean buttonCircle;

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must precede initEffect, which passes buttonCircle to the effect.
        readAttributes(context, attrs);
        initEffect();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleEffect);
        // Defaults to false when the attribute is absent.
        buttonCircle = a.getBoolean(R.styleable.RippleEffect_buttonCircle, false);
        a.recycle();
    }

    private void initEffect() {
        effect = new RippleEffect(getContext());
        effect.setListener(this);
        effect.setCircle(buttonCircle);
        // The superclass constructor may set a background while effect is null, so it becomes the
        // mask here.
        if (getBackground() != null) {
            effect.setMask(getBackground());
        }
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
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
        // The bounds always span the full view, from (0,0) to (w,h).
        if (effect != null) {
            effect.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass result is returned unchanged, so the ripple never consumes touches
        // itself.
        boolean result = super.onTouchEvent(ev);
        int action = ev.getAction();
        // Only DOWN and MOVE update the ripple origin; other actions keep it.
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

        // A null background leaves the previous mask in effect.
        if (this.getBackground() != null) {
            if (effect != null) {
                effect.setMask(this.getBackground());
            }
        }
    }


    /**
     * Takes effect on the next draw, touch or state refresh.
     */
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
