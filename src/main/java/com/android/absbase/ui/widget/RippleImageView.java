/*
 * Adds a touch-following ripple to an image view. The constructor reads the circle flag and ripple
 * color from styled attributes, then builds the RippleEffect and uses any current background as
 * its mask. Size changes, touch positions and drawable states are then forwarded to the effect,
 * which asks for redraws through onEffectInvalidate, and dispatchDraw paints the ripple before the
 * superclass content.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.kooky.R;

/**
 * A {@link ImageView} with ripple effect
 *
 */
public class RippleImageView extends ImageView implements RippleEffect.RippleEffectListener {
    /**
     * When false, drawing, touch tracking and state forwarding skip the effect; no invalidate is
     * issued, so the change shows only on the next redraw.
     */
    private boolean effectEnabled = true;
    private RippleEffect effect;
    private boolean buttonCircle;
    private int rippleColor;

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read first because initEffect passes them on to the effect.
        readAttributes(context, attrs);
        initEffect();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleEffect);
        buttonCircle = a.getBoolean(R.styleable.RippleEffect_buttonCircle, false);
        // Uses a fixed default color when the attribute is absent.
        rippleColor = a.getColor(R.styleable.RippleEffect_rippleColor, 0x263E5061);
        a.recycle();
    }

    private void initEffect() {
        effect = new RippleEffect(getContext());
        effect.setListener(this);
        effect.setCircle(buttonCircle);
        effect.setColor(rippleColor);
        // The superclass constructor may apply a background before effect exists, so the
        // background is picked up here.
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
        // The bounds always span the whole view, from (0,0) to (w,h).
        if (effect != null) {
            effect.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        int action = ev.getAction();
        // Only DOWN and MOVE update the ripple origin; other actions leave it unchanged.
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

        // A null background keeps the previous mask.
        if (this.getBackground() != null) {
            if (effect != null) {
                effect.setMask(this.getBackground());
            }
        }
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
