/*
 * Adds a ripple to a frame layout without reading any styled attributes, so the effect keeps its
 * own color and shape and has no mask until setMask is called. Size, touch position and drawable
 * state are forwarded to it, and it requests redraws through onEffectInvalidate. dispatchDraw
 * paints it before the children, so they appear on top.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} with ripple effect
 */
public class RippleFrameLayout extends FrameLayout implements RippleEffect.RippleEffectListener {
    /**
     * When false, the effect is neither drawn nor given touch positions or state, though it still
     * receives bounds.
     */
    private boolean effectEnabled = true;
    private RippleEffect effect;

    public RippleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect();
    }

    private void initEffect() {
        effect = new RippleEffect(getContext());
        effect.setListener(this);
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
        if (effect != null) {
            effect.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The layout's own touch result is returned unchanged, so the ripple never affects which
        // view consumes the event.
        boolean result = super.onTouchEvent(ev);
        int action = ev.getAction();
        // Only DOWN and MOVE move the ripple origin.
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

    public void setEffectEnabled(boolean effectEnabled) {
        this.effectEnabled = effectEnabled;
    }

    public void setMask(int resId) {
        // Relies on the effect created in the constructor; an unknown resource id makes
        // getDrawable throw.
        effect.setMask(getContext().getResources().getDrawable(resId));
    }
}
