/*
 * Clips dispatched drawing to the largest circle centred in the view, then hands off to the ripple
 * text view's dispatchDraw.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.absbase.ui.widget.RippleTextView;

/**
 * A text view that will clip its content to round shape and supports ripple.
 */
public final class CircularRippleTextView extends RippleTextView {

  public CircularRippleTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    Path clipPath = new Path();

    float halfWidth = getWidth() / 2.f;
    float halfHeight = getHeight() / 2.f;
    // The radius is the smaller half-dimension. For example, a 50x90 view gets a radius of 25,
    // centred at (25, 45).
    clipPath.addCircle(halfWidth, halfHeight,
        halfWidth < halfHeight ? halfWidth : halfHeight, Path.Direction.CW);

    // A null canvas skips the clip, but the superclass call still runs.
    if (canvas != null) {
      canvas.clipPath(clipPath);
    }

    super.dispatchDraw(canvas);
  }
}
