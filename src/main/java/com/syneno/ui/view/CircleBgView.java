/*
 * Draws one anti-aliased circle whose colour follows a checked flag, as a ring by default or as a
 * filled disc after setFillStyle(true). The paint is built on attach or on the first setFillStyle
 * call, whichever comes first, and draw then recolours it on every pass. The stroke width comes
 * from the static CustomRadioButton.strokeWidth.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppHelper;

public class CircleBgView extends View {

  private Paint paint;
  private boolean checked;
  private int uncheckedColor;
  private int checkedColor;

  public CircleBgView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CircleBgView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Builds the paint only once, so a fill style chosen by setFillStyle before attach is kept when
   * onAttachedToWindow calls this again.
   */
  private void initPaint() {
    if (paint != null) {
      return;
    }
    paint = new Paint();
    paint.setColor(uncheckedColor);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeWidth(CustomRadioButton.strokeWidth);
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
  }

  /**
   * Both arguments are colour resource IDs, resolved through the app context. Nothing is
   * invalidated here, so new colours show on the next redraw.
   */
  public void setColors(int uncheckedColor, int checkedColor) {
    this.uncheckedColor = AppHelper.getContext().getResources().getColor(uncheckedColor);
    this.checkedColor = AppHelper.getContext().getResources().getColor(checkedColor);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    // The colour is picked on each draw, so setChecked only needs to invalidate.
    if (checked) {
      paint.setColor(checkedColor);
    } else {
      paint.setColor(uncheckedColor);
    }

    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    // The radius is half the width minus half the stroke minus 0.5. For example, with width 40 and
    // stroke 4 the radius is 17.5, so the stroke's outer edge sits half a pixel inside the view.
    canvas.drawCircle(getWidth() / 2,
            getHeight() / 2,
            getWidth() / 2 - CustomRadioButton.strokeWidth / 2 - 0.5f,
            paint);
  }

  @Override
  protected void onAttachedToWindow() {
    // Requests a hardware layer for this view before the superclass attach work and paint
    // creation.
    setLayerType(View.LAYER_TYPE_HARDWARE, null);
    super.onAttachedToWindow();
    initPaint();
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
    invalidate();
  }

  public void setFillStyle(boolean fill) {
    initPaint();
    if (fill) {
      paint.setStyle(Paint.Style.FILL);
    } else {
      paint.setStyle(Paint.Style.STROKE);
    }
    invalidate();
  }
}
