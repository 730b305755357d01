/*
 * Keeps a clip height that tracks the layout height except while either animator runs. Child
 * drawing is clipped to that height whenever it differs from the actual height. Both animators are
 * cancelled on detach.
 */
package com.syneno.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClipAnimationRelativeLayout extends RelativeLayout {

  private int clipHeight;
  private Rect clipRect = new Rect();
  private ValueAnimator primaryAnimator, secondaryAnimator;

  public ClipAnimationRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ClipAnimationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Returns true if either animator exists and is running.
   */
  private boolean isAnimating() {
    return (primaryAnimator != null && primaryAnimator.isRunning())
        || (secondaryAnimator != null && secondaryAnimator.isRunning());
  }

  private void cancelAnimations() {
    if (primaryAnimator != null && primaryAnimator.isRunning()) {
      primaryAnimator.cancel();
    }
    if (secondaryAnimator != null && secondaryAnimator.isRunning()) {
      secondaryAnimator.cancel();
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // When the heights match, no clip is applied. Otherwise the rect's bottom is set to the frozen
    // clip height before clipping.
    if (clipHeight != getHeight()) {
      clipRect.bottom = clipHeight;
      canvas.clipRect(clipRect);
    }
    super.dispatchDraw(canvas);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops any running animator once the view leaves the window.
    cancelAnimations();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Ignore the size change of animating operations.
    if (!isAnimating()) {
      clipHeight = h;
    }
  }
}
